/*
 * Application entry point for the app process. onCreate publishes the singleton and sets the
 * player library's log and local-alarm-push flags. It then creates the shared PlayerClient,
 * configures LogUtil, picks the push platform from ServerConfig.apiVersion and runs
 * AppInitializer, all before BaseApp.onCreate. The static deviceMap and channelMap are
 * process-wide tables of DeviceInfo keyed by string. restartApp resets the UserManager login and
 * mode flags, relaunches an activity and ends the process.
 */
package com.taltalia.eye;

import android.app.Activity;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;

import com.Player.Core.PlayerClient;
import com.Player.Source.LogOut;
import com.Player.web.websocket.ClientCore;
import com.qing.mvpart.BaseApp;
import com.qing.mvpart.util.LogUtil;
import com.taltalia.eye.entity.DeviceInfo;
import com.taltalia.eye.entity.PlayNode;
import com.taltalia.eye.publico.config.ServerConfig;
import com.taltalia.eye.publico.init.AppInitializer;
import com.taltalia.eye.publico.util.UserManager;
import com.taltalia.eye.push.PushConfigManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;

public class App extends BaseApp {
	private static App instance;
	private List<PlayNode> alarmList;
	/**
	 * Public and mutable, so any code may replace or null these maps; getDeviceMap and
	 * getChannelMap put a new empty map back in that case.
	 */
	public static Map<String, DeviceInfo> deviceMap = new HashMap<>();
	public static Map<String, DeviceInfo> channelMap = new HashMap<>();
	public boolean ready = false;
	private Timer timer = new Timer(true);
	private int refreshInterval = 1500;

	private boolean running = true;
	private int counter = 0;

	@Override
	public void onCreate() {
		// Assigned first so getInstance() already returns this object for everything called later
		// in onCreate.
		instance = this;

		LogOut.isShow = true;
		alarmList = new ArrayList<>();
		ClientCore.isSuportLocalAlarmPush = false;

		playerClient = new PlayerClient();

		initLogConfig();

		PushConfigManager.getInstance().switchPlatform(ServerConfig.apiVersion);

		long total = java.lang.Runtime.getRuntime().maxMemory();
		LogUtil.info(new Object[]{"total memory=" + (int) total});

		AppInitializer.getInstance().init(getApplicationContext());
		super.onCreate();
	}

	public static App getInstance() {
		return instance;
	}

	/**
	 * Static and volatile so the double-checked lock in getPlayerClient publishes a fully built
	 * client to other threads; onCreate fills it eagerly, and the getter builds one only if it is
	 * still null.
	 */
	private static volatile PlayerClient playerClient;

	public PlayerClient getPlayerClient() {
		if (playerClient == null) {
			synchronized (App.class) {
				if (playerClient == null) {
					playerClient = new PlayerClient();
				}
			}
		}

		return playerClient;
	}

	//重启App
	public void restartApp(Activity activity, Class<?> cls) {
		UserManager.getInstance().setLoggedIn(false);
		//退出时要把源码模式改成旧的模式
		UserManager.getInstance().setNewMode(false);
		//退出时要把设备类型改成旧的列表模式
		UserManager.getInstance().setNewDeviceListMode(false);
		NotificationManager notificationManager = (NotificationManager) activity.getSystemService(Service.NOTIFICATION_SERVICE);
		notificationManager.cancel(1);
		Intent startActivity = new Intent(activity, cls);
		// CLEAR_TASK with NEW_TASK drops the existing activity stack so cls becomes the only
		// activity; the process is then killed, so the relaunch starts with fresh static state
		// such as deviceMap.
		startActivity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		activity.startActivity(startActivity);
		android.os.Process.killProcess(android.os.Process.myPid());
	}

	public static Map<String, DeviceInfo> getDeviceMap() {
		if (deviceMap == null) deviceMap = new HashMap<>();
		return deviceMap;
	}

	public static Map<String, DeviceInfo> getChannelMap() {
		if (channelMap == null) channelMap = new HashMap<>();
		return channelMap;
	}

	private void initLogConfig() {
		LogUtil.getConfig()
				.setDebugEnabled(true)
				.setErrorEnabled(true)
				.setVerboseEnabled(false)
				.setInfoEnabled(false)
				.setTagPrefix("")
				.setTag("Log")
				.setPrintEnabled(false)
				.setWriteFileEnabled(false)
				// 写文件最大保存天数
				.setMaxSaveDays(7);
	}

}
