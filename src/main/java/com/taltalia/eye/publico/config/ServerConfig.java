/*
 * Static server endpoint settings plus a list of supported model codes. The fields can be
 * reassigned at runtime, and the final array's entries are still writable.
 */
package com.taltalia.eye.publico.config;

public class ServerConfig {
    public static String apiHost = "api.service.example";
    public static String serverIp = "203.0.113.10";
    public static int serverPort = 8888;
    public static int apiVersion = 1;

    public static final String[] supportedModels = {
            "C0044",
            "C0046",
            "C0089",
    };
}
