/*
 * Posts a message code to a Handler, now or after a delay, optionally carrying one Serializable
 * payload under the bundle key "result".
 */
package com.taltalia.eye.publico.util;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.io.Serializable;

public class MessageUtil {

	public static void sendMessage(Handler handler, int msgWhat, Object... result) {
		Message msg = Message.obtain();
		if (result != null && result.length > 0) {
			Bundle data = new Bundle();
			// Only the first extra argument is sent, and it must be Serializable or the cast
			// throws.
			data.putSerializable("result", (Serializable) result[0]);
			msg.setData(data);
			msg.what = msgWhat;
			handler.sendMessage(msg);
		} else {
			handler.sendEmptyMessage(msgWhat);
		}
	}

	/**
	 * timeValue is the delay in milliseconds, passed straight to the Handler.
	 */
	public static void sendDelayedMessage(Handler handler, int msgWhat, int timeValue, Object... result) {
		Message msg = Message.obtain();
		if (result != null && result.length > 0) {
			Bundle data = new Bundle();
			data.putSerializable("result", (Serializable) result[0]);
			msg.setData(data);
			msg.what = msgWhat;
			handler.sendMessageDelayed(msg, timeValue);
		} else {
			handler.sendEmptyMessageDelayed(msgWhat, timeValue);
		}
	}
}
