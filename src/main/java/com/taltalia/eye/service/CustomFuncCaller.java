/*
 * Wraps PlayerClient.CallCustomFunc so that calls are serialized on the class lock and return null
 * when the player or device string is missing.
 */
package com.taltalia.eye.service;

import android.text.TextUtils;

import com.Player.Core.PlayerClient;
import com.taltalia.eye.preview.model.PreviewModel;

public class CustomFuncCaller {
    public static synchronized byte[] callCustomFunc(PlayerClient player, String dev, int flag, byte[] data) {
        if (player == null || TextUtils.isEmpty(dev)) return null;
        return player.CallCustomFunc(dev, flag, data);
    }

    public static byte[] callDefaultCustomFunc(PlayerClient player, String dev) {
        // The default call sends FUNC_ABILITY with a one-byte zero array.
        return callCustomFunc(player, dev, PreviewModel.FUNC_ABILITY, new byte[1]);
    }
}
