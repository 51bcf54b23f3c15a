package com.google.android.gms.tasks;

/**
 * Stand-in for the play-services tasks API (com.google.android.gms.tasks): told when a Task is done.
 */
public interface OnCompleteListener<TResult> {
    void onComplete(Task<TResult> task);
}
