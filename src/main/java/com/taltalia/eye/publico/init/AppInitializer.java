/*
 * Eager singleton whose init runs once at process start with a Context. It copies the saved server
 * address and port from UserManager into ServerConfig only when they are non-empty, so the
 * built-in defaults remain otherwise. It then stores the display size in AppState.
 */
package com.taltalia.eye.publico.init;

import android.content.Context;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.taltalia.eye.publico.config.AppState;
import com.taltalia.eye.publico.config.ServerConfig;
import com.taltalia.eye.publico.util.UserManager;

/**
 * Process start: applies the server address and port saved from the login screen's server
 * settings, and records the screen size the play windows are laid out by.
 */
public class AppInitializer {
    private static final AppInitializer instance = new AppInitializer();

    private AppInitializer() {
    }

    public static AppInitializer getInstance() {
        return instance;
    }

    public void init(Context context) {
        UserManager userManager = UserManager.getInstance(context);
        if (!TextUtils.isEmpty(userManager.getServerAddress())) {
            ServerConfig.apiHost = userManager.getServerAddress();
        }
        if (!TextUtils.isEmpty(userManager.getServerPort())) {
            // parseInt throws NumberFormatException for a saved port such as "80a", which stops
            // init before the screen size is recorded.
            ServerConfig.serverPort = Integer.parseInt(userManager.getServerPort());
        }
        // Read after the server settings, so a port that fails to parse leaves
        // AppState.screenWidth and screenHeight at 0.
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        AppState.screenWidth = dm.widthPixels;
        AppState.screenHeight = dm.heightPixels;
    }
}
