/*
 * Checks a remote version descriptor, then downloads and installs a newer APK. checkUpdate and
 * downloadApk do their work on a cached executor and report through a ListenerHandler: code 0 when
 * work starts, then 1 on success or -1 on failure. fetchVersionInfo fills the static fields that
 * downloadApkFile and installApk later read, so a check must succeed before a download is
 * meaningful. Download progress is exposed in static counters and can be cancelled through
 * AppState2.downloadStopped.
 */
package com.taltalia.eye.publico.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;

import com.golite.eye.R;
import com.taltalia.eye.executor.ExecutorManager;
import com.taltalia.eye.publico.config.AppState2;
import com.taltalia.eye.publico.handler.ListenerHandler;
import com.taltalia.eye.publico.listener.Listener;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONException;
import org.json.JSONObject;

public class VersionUpdate {
	
	private static VersionUpdate instance;

	/**
	 * Written by the worker thread during a check or download and read from other methods; for
	 * example installApk reads apkFileName.
	 */
	public static int downloadProgress = 0;
	public static long downloadedBytes = 0;
	public static String apkFileName = "";
	public static String versionName = "";
	public static String versionFeature = "";
	public static String apkReleaseTime = "";
	public static String apkSize = "";
	public static int versionCode = -1;

	/**
	 * Lazily creates one shared instance, taking the class lock only while it is still null.
	 */
	public static VersionUpdate getInstance() {
		if (instance == null) {
			synchronized (VersionUpdate.class) {
				if (instance == null) {
					instance = new VersionUpdate();
				}
			}
		}

		return instance;
	}

	/**
	 * 检测APP是否有新的版本
	 */
	public void checkUpdate(final Listener listener, final Context context) {
		final Handler handler = new ListenerHandler(listener);
		ExecutorManager.getInstance().getCachedExecutor().execute(new Runnable() {
			@Override
			public void run() {
				handler.sendEmptyMessage(0);
				boolean result = fetchVersionInfo(handler, context, listener);
				Message msg = Message.obtain();
				Bundle data = new Bundle();
				// The boolean outcome travels in the bundle under "result" as well as in the code
				// 1 or -1.
				data.putSerializable("result", result);
				msg.setData(data);
				msg.what = result ? 1 : -1;
				handler.sendMessage(msg);
			}
		});
	}

	public boolean fetchVersionInfo(Handler handler, Context context, Listener listener) {
		if (context == null) {
			return false;
		}

		String appName = context.getResources().getString(R.string.app_name);
		String urlStr;
		// The default app name uses a fixed descriptor path; any other build looks in a subfolder
		// named after its own app name.
		if ("vEye".equals(appName)) {
			urlStr = "http://update.example/update_Android/versionInfo.exe";
		} else {
			urlStr = "http://update.example/update_Android/" + appName + "/" + appName + "_versionInfo.exe";
		}

		try {
			StringBuilder result = new StringBuilder();
			HttpClient client = new DefaultHttpClient();
			HttpParams params = client.getParams();
			// Gives up after 3 seconds trying to connect or 5 seconds without data.
			HttpConnectionParams.setConnectionTimeout(params, 3000);
			HttpConnectionParams.setSoTimeout(params, 5000);
			HttpResponse response = client.execute(new HttpGet(urlStr));
			int statusCode = response.getStatusLine().getStatusCode();
			if (statusCode == 200) {
				HttpEntity entity = response.getEntity();
				if (null != entity) {
					InputStream is = entity.getContent();
					try (BufferedReader br = new BufferedReader(new InputStreamReader(is, "UTF-8"), 1024 * 8)) {
						String line;
						while ((line = br.readLine()) != null) {
							result.append(line + "\n");
						}
					}
				}
				String languageCode = context.getResources().getConfiguration().locale.getLanguage();
				try {
					// A 200 reply with no body leaves the text empty, which fails to parse and
					// returns false; a missing key fails the same way.
					JSONObject jsonObject = new JSONObject(result.toString());
					versionCode = jsonObject.getInt("versionCode");
					apkFileName = jsonObject.getString("apkFileName");
					apkReleaseTime = jsonObject.getString("apkReleaseTime");
					versionName = jsonObject.getString("versionName");
					apkSize = jsonObject.getString("apkSize");
					// Only the first element of versionFeature is read, as an object keyed by
					// language code.
					JSONObject featureTexts = (JSONObject)jsonObject.getJSONArray("versionFeature").get(0);
					// Languages without a case here, such as "tr" or "ar", fall back to the
					// English text.
					switch (languageCode) {
						case "zh":
							versionFeature = featureTexts.getString("zh");
							break;
						case "en":
							versionFeature = featureTexts.getString("en");
							break;
						case "it":
							versionFeature = featureTexts.getString("it");
							break;
						case "pt":
							versionFeature = featureTexts.getString("pt");
							break;
						case "ru":
							versionFeature = featureTexts.getString("ru");
							break;
						case "fa":
							versionFeature = featureTexts.getString("fa");
							break;
						default:
							versionFeature = featureTexts.getString("en");
							break;
					}
					// Version name, feature text, release time and size are persisted; apkFileName
					// and versionCode live only in the static fields.
					UserManager.getInstance(context).setVersionName(versionName);
					UserManager.getInstance(context).setVersionFeature(versionFeature);
					UserManager.getInstance(context).setApkReleaseTime(apkReleaseTime);
					UserManager.getInstance(context).setApkSize(apkSize);
					return true;
				} catch (JSONException e) {
					e.printStackTrace();
					return false;
				}
			}
			return false;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	public void downloadApk(final Listener listener, final Context context) {
		final Handler handler = new ListenerHandler(listener);
		ExecutorManager.getInstance().getCachedExecutor().execute(new Runnable() {
			@Override
			public void run() {
				handler.sendEmptyMessage(0);
				boolean result = downloadApkFile(context, handler);
				Message msg = Message.obtain();
				// Unlike checkUpdate, the final message carries no bundle, only code 1 or -1.
				msg.what = result ? 1 : -1;
				handler.sendMessage(msg);
			}
		});
	}

	/**
	 * 下载apk文件
	 */
	private boolean downloadApkFile(Context context, Handler handler) {

		if (context == null) {
			return false;
		}

		// The URL is built from apkFileName, which stays empty unless fetchVersionInfo has
		// succeeded first.
		String appName = context.getResources().getString(R.string.app_name);
		String urlStr;
		if ("vEye".equals(appName)) {
			urlStr = "http://update.example/update_Android/" + apkFileName + ".exe";
		} else {
			urlStr = "http://update.example/update_Android/" + appName + "/" + apkFileName + ".exe";
		}

		FileOutputStream fos;
		HttpClient client = new DefaultHttpClient();
		HttpGet get = new HttpGet(urlStr);
		// The counters reset before each attempt so a new download starts at 0 percent.
		downloadedBytes = 0;
		downloadProgress = 0;
		InputStream is;
		try {
			HttpResponse response = client.execute(get);
			if(response.getStatusLine().getStatusCode() == 200){
				HttpEntity entity = response.getEntity();
				if(null != entity){
					long contentLength = entity.getContentLength();
					is = entity.getContent();
					String sdCardStatus = Environment.getExternalStorageState();
					if(sdCardStatus.equals(Environment.MEDIA_MOUNTED)){
						// The file lands in the external storage root, named after the last path
						// segment of apkFileName plus ".apk"; for "dir/app_v2" that is app_v2.apk.
						File file = new File(Environment.getExternalStorageDirectory(), new File(apkFileName).getName() + ".apk");
						fos = new FileOutputStream(file);
						int length;
						byte[] buffer = new byte[1024];
						// Stops at end of stream, or as soon as the stop flag is seen between 1 KB
						// chunks.
						while ((length = is.read(buffer)) > 0 && !AppState2.downloadStopped) {
							fos.write(buffer, 0, length);
							downloadedBytes = downloadedBytes + length;
							// Multiplying before dividing keeps precision: 512000 of 1024000 bytes
							// gives 51200000 / 1024000 = 50, and an unknown length of -1 keeps
							// progress at 0.
							downloadProgress = contentLength > 0 ? (int) (downloadedBytes * 100 / contentLength) : 0;
						}

						//停止标志已置位：重置进度并删除apk文件，报告失败
						boolean stopped = AppState2.downloadStopped;
						// Clearing the flag here lets the next download run; the partial file is
						// removed by a name read from UserManager, not from apkFileName.
						if (stopped) {
							downloadedBytes = 0;
							downloadProgress = 0;
							AppState2.downloadStopped = false;
							deleteApkFile(context);
						}
						fos.close();
						is.close();
						return !stopped;
					}
				}
			}
			// Reached when the status is not 200, there is no body, or external storage is not
			// mounted.
			return false;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}
	
	/**
	 * Opens the system viewer for the same file downloadApkFile wrote, marked with the APK MIME
	 * type.
	 */
	public void installApk(Context context) {
		Intent intent = new Intent("android.intent.action.VIEW");
		intent.setDataAndType(Uri.fromFile(new File(Environment.getExternalStorageDirectory(), new File(apkFileName).getName() + ".apk")), "application/vnd.android.package-archive");
		context.startActivity(intent);
	}

	/**
	 * Builds the path from the file name stored in UserManager, then deletes the file if it
	 * exists.
	 */
	public static void deleteApkFile(Context context) {
		File file = new File(Environment.getExternalStorageDirectory(), new File(UserManager.getInstance(context).getApkFileName()).getName() + ".apk");
		if (file.exists()) {
			file.delete();
		}
	}

	/**
	 * For any broadcast it receives, clears the downloading flag and removes the downloaded APK.
	 */
	public static class AppInstallReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			UserManager.getInstance(context).setDownloading(false);
			deleteApkFile(context);
		}
	}
}
