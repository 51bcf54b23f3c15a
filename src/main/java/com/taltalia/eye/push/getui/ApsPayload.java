/*
 * Groups the alert text with sound and badge settings inside an alarm payload.
 */
package com.taltalia.eye.push.getui;

import java.io.Serializable;

public class ApsPayload implements Serializable {

    private static final long serialVersionUID = 7911065643097681072L;
    public AlertPayload alert;
    public String sound;
    public int badge;
}
