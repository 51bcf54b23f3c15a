/*
 * Turns SDK response messages delivered to a Handler into a two-way callback: success with the
 * whole response object, or failure with an int code. handleMessage matches the message object
 * against five response classes and reads rsp.h.e from each; 200 means success, and any other
 * value is passed on as the failure code. A null message, object or rsp.h reports
 * Integer.MIN_VALUE, and an unlisted class reports -10001 after a warning log. With a null
 * callback every result is dropped.
 */
package com.taltalia.eye.remote;

import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;

import com.Player.web.response.ResponseCommon;
import com.Player.web.response.ResponseDevList;
import com.Player.web.response.ResponseQueryAlarmSettings;
import com.Player.web.response.ResponseQueryUserInfo;
import com.Player.web.response.ResponseServer;
import com.qing.mvpart.util.LogUtil;

public class ResponseHandler extends Handler {

    /**
     * onFailure receives either the response's own code or one of the two local codes,
     * Integer.MIN_VALUE and -10001.
     */
    public interface Callback {
        void onSuccess(@NonNull Object obj);

        void onFailure(int code);
    }

    /**
     * May be null; the notify helpers check it, so a handler without a callback only consumes
     * messages.
     */
    private Callback callback;

    /**
     * The no-argument super() binds the handler to the calling thread's Looper, so it must be
     * built on a thread that has one, and handleMessage runs there.
     */
    public ResponseHandler(Callback callback) {
        super();
        this.callback = callback;
    }

    @Override
    public void handleMessage(Message msg) {
        // For example, a ResponseDevList whose rsp.h.e is 404 ends in onFailure(404), while one
        // whose rsp.h is null ends in onFailure(Integer.MIN_VALUE).
        if (msg == null || msg.obj == null) {
            notifyEmpty();
        } else if (msg.obj instanceof ResponseCommon) {
            ResponseCommon rsp = (ResponseCommon) msg.obj;
            if (rsp.h != null) {
                int retCode = rsp.h.e;
                if (retCode == 200) {
                    notifySuccess(rsp);
                } else {
                    notifyFailure(retCode);
                }
            } else {
                notifyEmpty();
            }
        } else if (msg.obj instanceof ResponseServer) {
            ResponseServer rsp = (ResponseServer) msg.obj;
            if (rsp.h != null) {
                int retCode = rsp.h.e;
                if (retCode == 200) {
                    notifySuccess(rsp);
                } else {
                    notifyFailure(retCode);
                }
            } else {
                notifyEmpty();
            }
        } else if (msg.obj instanceof ResponseQueryUserInfo) {
            ResponseQueryUserInfo rsp = (ResponseQueryUserInfo) msg.obj;
            if (rsp.h != null) {
                int retCode = rsp.h.e;
                if (retCode == 200) {
                    notifySuccess(rsp);
                } else {
                    notifyFailure(retCode);
                }
            } else {
                notifyEmpty();
            }
        } else if (msg.obj instanceof ResponseDevList) {
            ResponseDevList rsp = (ResponseDevList) msg.obj;
            if (rsp.h != null) {
                int retCode = rsp.h.e;
                if (retCode == 200) {
                    notifySuccess(rsp);
                } else {
                    notifyFailure(retCode);
                }
            } else {
                notifyEmpty();
            }
        } else if (msg.obj instanceof ResponseQueryAlarmSettings) {
            ResponseQueryAlarmSettings rsp = (ResponseQueryAlarmSettings) msg.obj;
            if (rsp.h != null) {
                int retCode = rsp.h.e;
                if (retCode == 200) {
                    notifySuccess(rsp);
                } else {
                    notifyFailure(retCode);
                }
            } else {
                notifyEmpty();
            }
        } else {
            LogUtil.warn("未处理该返回体Class类型");
            // -10001 marks an unrecognised response class and keeps it apart from the empty case.
            notifyFailure(-10001);
        }
    }

    private void notifySuccess(Object obj) {
        if (callback != null) callback.onSuccess(obj);
    }

    private void notifyFailure(int retCode) {
        if (callback != null) callback.onFailure(retCode);
    }

    /**
     * Integer.MIN_VALUE is reserved for no usable response, so callers can tell it apart from a
     * returned code.
     */
    private void notifyEmpty() {
        notifyFailure(Integer.MIN_VALUE);
    }

}
