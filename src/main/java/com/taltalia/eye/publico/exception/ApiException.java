/*
 * Checked exception carrying only a message, so every caller must catch or declare it.
 */
package com.taltalia.eye.publico.exception;

/**
 * A request to the camera SDK or the cloud server failed.
 */
public class ApiException extends Exception {

    public ApiException(String message) {
        super(message);
    }
}
