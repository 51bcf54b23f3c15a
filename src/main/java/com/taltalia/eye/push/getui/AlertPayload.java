/*
 * Carries the title and body text of an alarm notification.
 */
package com.taltalia.eye.push.getui;

import java.io.Serializable;

public class AlertPayload implements Serializable {
    private static final long serialVersionUID = 338345599901643267L;
    public String title;
    public String body;
}
