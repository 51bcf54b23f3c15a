package com.taltalia.eye.publico.config;

/**
 * Build-wide settings.
 */
public class AppConfig {
    /**
     * Push platforms the server may be given a token for: 0 Getui, 1 FCM, 10 either.
     */
    public static int PUSH_MODE = 10;
}
