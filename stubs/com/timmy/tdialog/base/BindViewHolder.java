package com.timmy.tdialog.base;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

/**
 * Stand-in for the dialog library com.timmy.tdialog (BindViewHolder): a list row holder that sets
 * its child views by id. Only the members the app calls.
 */
public class BindViewHolder extends RecyclerView.ViewHolder {

    public BindViewHolder(View itemView) {
        super(itemView);
    }

    public BindViewHolder setText(int viewId, String text) {
        ((TextView) itemView.findViewById(viewId)).setText(text);
        return this;
    }

    public BindViewHolder setVisibility(int viewId, int visibility) {
        itemView.findViewById(viewId).setVisibility(visibility);
        return this;
    }
}
