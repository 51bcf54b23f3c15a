/*
 * Gives each alarm test a newly registered, logged-in account that holds two devices. "Yard" is a
 * two-channel DVR added with connection mode 2 and a serial, and "Door" is a camera added with
 * mode 0 and a loopback address. The device list is then loaded through DeviceNodeManager, so
 * App.deviceMap holds per-channel DeviceInfo entries, which are kept as channel1, channel2 and
 * door. The @Before method runs first. openMain then builds MainActivity on a chosen page, and
 * idle advances the main looper one second so posted work runs and click-throttle windows pass.
 */
package com.taltalia.eye.alarm;

import android.Manifest;
import android.os.Bundle;
import android.os.Looper;

import com.Player.Source.TDevNodeInfor;
import com.Player.Source.TFileListNode;
import com.Player.web.websocket.ClientCore;
import com.taltalia.eye.App;
import com.taltalia.eye.entity.DeviceInfo;
import com.taltalia.eye.main.view.MainActivity;
import com.taltalia.eye.publico.util.UserManager;
import com.taltalia.eye.push.AlarmNotifier;
import com.taltalia.eye.service.ClientInitializer;
import com.taltalia.eye.utils.DeviceNodeManager;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * A fresh cloud account on the SDK stand-in holding a cloud-id DVR "Yard" with two channels and an
 * IP camera "Door", loaded into the app's device list the way the app loads it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AlarmFixture {
    /**
     * Made unique with System.nanoTime so no two tests register the same account name.
     */
    protected String user;
    /**
     * Left null if the loaded list holds no entry with the expected name; the DVR itself is not
     * kept, only its channel entries "Yard 1" and "Yard 2".
     */
    protected DeviceInfo channel1, channel2, door;
    protected ActivityController<MainActivity> mainController;

    @Before
    public void account() throws Exception {
        // Singletons that keep the previous test's application.
        reset(UserManager.class, null, "instance");
        // Only the cached notification manager is cleared; the AlarmNotifier instance itself
        // stays.
        reset(AlarmNotifier.class, AlarmNotifier.getInstance(), "notificationManager");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        user = "user" + System.nanoTime();
        ClientCore core = ClientCore.getInstance();
        core.registerUser(user, "pw", user + "@mail.test", null);
        core.userLogin(user, "pw", null);
        // The second argument repeats the node's connection mode: 2 for the DVR, 0 for the camera.
        core.addNode(node("Yard", TFileListNode.NODE_DVR, 2, "SN" + user), 2);
        core.addNode(node("Door", TFileListNode.NODE_CAMERA, 0, ""), 0);
        // Both maps are static, so without clearing them the previous test's devices would still
        // be listed.
        App.deviceMap.clear();
        DeviceNodeManager.deviceNodes.clear();
        DeviceNodeManager.getInstance().loadDeviceList(false, null);
        // Runs posted work so the load has finished before App.deviceMap is read.
        idle();
        for (DeviceInfo d : App.deviceMap.values()) {
            if ("Yard 1".equals(d.getDevicename())) channel1 = d;
            if ("Yard 2".equals(d.getDevicename())) channel2 = d;
            if ("Door".equals(d.getDevicename())) door = d;
        }
    }

    /**
     * With a null owner this clears a static field; with an instance it clears that object's
     * field.
     */
    private static void reset(Class<?> c, Object owner, String name) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        f.set(owner, null);
    }

    private static TFileListNode node(String name, int type, int connMode, String serial) {
        TFileListNode n = new TFileListNode();
        n.sNodeName = name;
        n.iNodeType = type;
        n.iConnMode = connMode;
        // Only mode 0 gets the loopback host; every node uses port 34567 and user admin.
        n.connParams = TDevNodeInfor.toConnParams(serial, connMode == 0 ? "127.0.0.1" : "", 34567, "admin", "", 0, 0, 0, 0);
        return n;
    }

    /**
     * The main screen after login (SDK started), restored on the page given (the preview page, the
     * default one, belongs to another area).
     */
    protected MainActivity openMain(String page) {
        // Marks the SDK as started, so MainActivity opens as after login instead of running its
        // start-up path.
        ClientInitializer.initialized = true;
        UserManager.getInstance().setUsername(user);
        Bundle saved = new Bundle();
        // MainActivity restores the page named under this key, instead of the default preview
        // page.
        saved.putString("current_fragment_tag", page);
        mainController = Robolectric.buildActivity(MainActivity.class).setup(saved);
        idle();
        return mainController.get();
    }

    /** Runs the main looper, a second on (taps in a row are not "fast clicks"). */
    protected static void idle() {
        // Virtual time only; one second also clears the fast-click window between taps.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }
}
