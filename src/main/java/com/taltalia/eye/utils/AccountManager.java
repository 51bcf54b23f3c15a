/*
 * Wraps the SDK's ClientCore account calls (login, register, password reset and change, logout) in
 * one shared instance that turns each server reply into a Listener callback. Most calls go through
 * handler(), which passes a success object on as it is and turns any failure code into one fixed
 * resource text per call. Reset is handled separately because a 404 and a missing address both
 * count as success with "". The class also keeps the last user id per login type in the
 * "user_message" preferences. It checks whether a device's alarm settings list this phone's push
 * token.
 */
package com.taltalia.eye.utils;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.Player.Source.TAlarmSetInfor;
import com.Player.web.response.ResponseQueryUserInfo;
import com.Player.web.websocket.ClientCore;
import com.golite.eye.R;
import com.taltalia.eye.App;
import com.taltalia.eye.publico.listener.Listener;
import com.taltalia.eye.publico.model.AccountInfo;
import com.taltalia.eye.push.PushConfigManager;
import com.taltalia.eye.remote.ResponseHandler;

/**
 * The user's account on the cloud server, through the SDK's ClientCore. Failures reach the
 * listener as a message to show. A null listener is allowed.
 */
public class AccountManager {
    /**
     * Built eagerly when the class loads, so every caller shares this one object from the start.
     */
    private static final AccountManager instance = new AccountManager();

    private AccountManager() {
    }

    public static AccountManager getInstance() {
        return instance;
    }

    /** A free (local) login opens the device list on this phone without the server. */
    public void login(AccountInfo info, Listener listener) {
        // The local path only flips ClientCore to the local list and reports success with null; no
        // name or password is read.
        if (info.isLocalLogin()) {
            ClientCore.getInstance().setLocalList(true);
            if (listener != null) listener.onSuccess(null);
            return;
        }
        ClientCore.getInstance().userLogin(info.getUsername(), info.getPwd(),
                handler(listener, R.string.loginfail));
    }

    public void register(AccountInfo info, Listener listener) {
        ClientCore.getInstance().registerUser(info.getUsername(), info.getPwd(), info.getEmail(),
                handler(listener, R.string.account_register_failed));
    }

    /** Success hands on the address the new password was mailed to; "" when no such account. */
    public void resetPassword(String userName, final Listener listener) {
        ClientCore.getInstance().resetPassword(userName, new ResponseHandler(new ResponseHandler.Callback() {
            @Override
            public void onSuccess(@NonNull Object obj) {
                // The address is taken only when the reply is a ResponseQueryUserInfo with a
                // non-null b; any other reply yields "".
                String email = obj instanceof ResponseQueryUserInfo && ((ResponseQueryUserInfo) obj).b != null
                        ? ((ResponseQueryUserInfo) obj).b.email : "";
                if (listener != null) listener.onSuccess(email == null ? "" : email);
            }

            @Override
            public void onFailure(int code) {
                if (listener == null) return;
                // A 404 is passed on as success with "", the same value as a found account without
                // an address, so the listener cannot tell the two apart.
                if (code == 404) {
                    listener.onSuccess("");
                } else {
                    listener.onFailure(App.getInstance().getString(R.string.account_reset_failed));
                }
            }
        }));
    }

    public void modifyPassword(String oldPwd, String newPwd, Listener listener) {
        ClientCore.getInstance().modifyPassword(oldPwd, newPwd, handler(listener, R.string.modify_fail));
    }

    public void logout(int type, Listener listener) {
        ClientCore.getInstance().logout(handler(listener, R.string.login_Logout_Failed));
    }

    /** Keeps the user id of the last login of this type (1 = account). */
    public void recordLogin(Context context, String userId, int type) {
        // The key joins the type to a prefix: type 1 writes "uid_1". apply() saves in the
        // background, so the call returns before the write is on disk.
        context.getSharedPreferences("user_message", Context.MODE_PRIVATE).edit()
                .putString("uid_" + type, userId).apply();
    }

    public String readUserMessage(Context context, int type) {
        // Returns "" when nothing was ever recorded for this type.
        return context.getSharedPreferences("user_message", Context.MODE_PRIVATE).getString("uid_" + type, "");
    }

    /** The device's alarm settings name this phone's push token as a receiver. */
    public static boolean isAlarmSetInfoValid(TAlarmSetInfor info) {
        String token = PushConfigManager.getInstance().getPushToken();
        if (info == null || TextUtils.isEmpty(token)) return false;
        // The token matches when it equals any one of the six notify slots; an empty or missing
        // token always yields false before the slots are read.
        String[] params = {info.sNotifyParam_1, info.sNotifyParam_2, info.sNotifyParam_3,
                info.sNotifyParam_4, info.sNotifyParam_5, info.sNotifyParam_6};
        for (String param : params) {
            if (token.equals(param)) return true;
        }
        return false;
    }

    /**
     * The failure code is dropped; the listener only ever sees the resource text named by
     * failText, looked up when the failure arrives.
     */
    private static ResponseHandler handler(final Listener listener, final int failText) {
        return new ResponseHandler(new ResponseHandler.Callback() {
            @Override
            public void onSuccess(@NonNull Object obj) {
                if (listener != null) listener.onSuccess(obj);
            }

            @Override
            public void onFailure(int code) {
                if (listener != null) listener.onFailure(App.getInstance().getString(failText));
            }
        });
    }
}
