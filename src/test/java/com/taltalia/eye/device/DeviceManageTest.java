/*
 * Tests MainActivity's devices page and AddDeviceActivity end to end, against the node tree
 * ClientCore keeps after ClientInitializer sets it up. Each test signs in a new user, seeds
 * devices with CoreApi.addDevice and opens MainActivity restored straight onto the devices
 * fragment. It then drives the add or edit form by setting field text and pressing its title-bar
 * buttons. Steps that reach the client finish later, so await polls the looper until a toast or a
 * list count shows the outcome. serverNames and channelsOf read the result back from ClientCore's
 * node list.
 */
package com.taltalia.eye.device;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.Player.web.websocket.ClientCore;
import com.golite.eye.R;
import com.taltalia.eye.device.view.AddDeviceActivity;
import com.taltalia.eye.device.view.SearchOnlineDevActivity;
import com.taltalia.eye.entity.DeviceInfo;
import com.taltalia.eye.main.view.MainActivity;
import com.taltalia.eye.publico.util.UserManager;
import com.taltalia.eye.remote.api.CoreApi;
import com.taltalia.eye.service.ClientInitializer;
import com.taltalia.eye.utils.DeviceNodeManager;
import com.wuhenzhizao.titlebar.widget.CommonTitleBar;
import com.zxing.activity.CaptureActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The devices page of the main screen and its add/edit form, through the SDK stand-in. */
@RunWith(RobolectricTestRunner.class)
public class DeviceManageTest {

    /**
     * Set by openDevicesPage. pickFromAddDialog and the preview tests use it, so a test must open
     * the page before calling them.
     */
    private MainActivity main;

    @Before
    public void login() {
        signIn("u" + System.nanoTime());
        // Declares one LAN device with serial SN100. As the tests below check, devices with that
        // serial show online, and the LAN search lists it with port 8000 and four channels.
        System.setProperty("player.lan.devices", "SN100:LanCam:4:8000");
        // Grants the camera and storage permissions up front, so pages that check them go on
        // without asking.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.CAMERA,
                android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        com.qing.mvpart.util.ClickUtil.isFastClick(0); // the fast-tap guard is static
        idle();
    }

    /** A new user of the stand-in server, signed in to the cloud. */
    public static void signIn(String user) {
        // Registers and then logs in the same user with password "pw" on the main-looper handler,
        // after marking the client initialized. setUsername decides whose per-user data the app
        // reads, and setLocalLogin(false) marks this as a cloud login. ChannelPickerTest reuses
        // this, so it is public.
        ClientInitializer.setupClient();
        ClientInitializer.initialized = true;
        ClientCore.getInstance().registerUser(user, "pw", null, new Handler(Looper.getMainLooper()));
        ClientCore.getInstance().userLogin(user, "pw", new Handler(Looper.getMainLooper()));
        UserManager.getInstance().setUsername(user);
        UserManager.getInstance().setLocalLogin(false);
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /**
     * Polls at most 100 times. Each pass advances the looper 50 ms and sleeps 20 ms of real time
     * so background threads can post back. The worst case is about 2 s of real time and 5 s of
     * looper time, followed by one idle. A timeout does not fail here; the assert that follows
     * reports it.
     */
    static void await(BooleanSupplier done) {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try { Thread.sleep(20); } catch (InterruptedException e) { throw new RuntimeException(e); }
        }
        idle();
    }

    /**
     * Adds a device at the root (parent 0) under user "admin", with the given name and serial; the
     * other arguments are fixed.
     */
    static void seed(String name, String serial) {
        CoreApi.addDevice(name, 0, 1, 2, 1009, serial, "", 0, "admin", "", 2, 0, 0, "", new Handler(Looper.getMainLooper()));
    }

    private ListView openDevicesPage() {
        Bundle saved = new Bundle();
        // The saved fragment tag makes MainActivity restore onto the devices fragment, whose
        // "devlist" is returned.
        saved.putString("current_fragment_tag", "DeviceManageFragment");
        main = Robolectric.buildActivity(MainActivity.class).setup(saved).get();
        idle();
        return (ListView) main.getDeviceManageFragment().getView().findViewById(R.id.devlist);
    }

    /**
     * Builds the row with no recycled view, so a row can be inspected without the list being laid
     * out.
     */
    private static View row(ListView list, int i) {
        return list.getAdapter().getView(i, null, list);
    }

    private static String rowName(ListView list, int i) {
        return ((TextView) row(list, i).findViewById(R.id.tv_dev_name)).getText().toString();
    }

    private static TextView field(Activity a, int id) {
        return a.findViewById(id);
    }

    private static void save(Activity a) {
        ((CommonTitleBar) a.findViewById(R.id.publico_titlebar)).getRightImageButton().performClick();
    }

    private static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    private static String str(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    /**
     * Names of top-level nodes only (parent id 0), which excludes channel nodes.
     */
    private static List<String> serverNames() {
        List<String> names = new ArrayList<>();
        for (com.Player.Source.TFileListNode n : ClientCore.getInstance().getNodeList().b.nodes) {
            if (n.dwParentNodeId == 0) names.add(n.sNodeName);
        }
        return names;
    }

    /**
     * id stays -1 until the named top-level node is met, so only nodes after it in the list and
     * parented to it are counted. For example, nodes [Door id 5, ch parent 5, ch parent 5, ch
     * parent 5, ch parent 5] give 4. A missing name gives 0.
     */
    public static int channelsOf(String name) {
        int id = -1, count = 0;
        for (com.Player.Source.TFileListNode n : ClientCore.getInstance().getNodeList().b.nodes) {
            if (name.equals(n.sNodeName) && n.dwParentNodeId == 0) id = n.dwNodeId;
            else if (n.dwParentNodeId == id) count++;
        }
        return count;
    }

    /**
     * Presses the devices fragment's title-bar add button, taps the given row of the dialog, and
     * returns the intent Robolectric recorded as started.
     */
    private Intent pickFromAddDialog(int rowId) {
        ((CommonTitleBar) main.getDeviceManageFragment().getView().findViewById(R.id.publico_titlebar))
                .getRightImageButton().performClick();
        ShadowDialog.getLatestDialog().findViewById(rowId).performClick();
        return shadowOf(main).getNextStartedActivity();
    }

    /**
     * Idles before and after so the tap guard lets the click through and the choice is applied.
     * Index 1 is the IP or domain type used below.
     */
    private static void chooseType(Activity form, int index) {
        idle();
        field(form, R.id.et_devtype).performClick();
        ListView items = ShadowDialog.getLatestDialog().findViewById(R.id.lv_adddev);
        items.performItemClick(items.getChildAt(index), index, index);
        idle();
    }

    @Test
    public void listLoadsOnOpenWithNamesAndOnlineState() {
        // SN100 is the declared LAN device, so its row shows the "on" icon. SN404 gets the plain
        // icon, and rows follow the order the devices were added.
        seed("Gate", "SN100");
        seed("Shed", "SN404");                              // not on the LAN
        ListView list = openDevicesPage();
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Gate", rowName(list, 0));
        ImageView icon = row(list, 0).findViewById(R.id.iv_icon);
        assertEquals(R.drawable.devicelist_icon_devicdvr_on, shadowOf(icon.getDrawable()).getCreatedFromResId());
        icon = row(list, 1).findViewById(R.id.iv_icon);
        assertEquals(R.drawable.devicelist_icon_devicdvr, shadowOf(icon.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void addBySerialProbesAddsReloadsAndLocksTheForm() {
        ListView list = openDevicesPage();
        Intent add = pickFromAddDialog(R.id.ll_manual_add);
        assertEquals(AddDeviceActivity.class.getName(), add.getComponent().getClassName());
        AddDeviceActivity form = Robolectric.buildActivity(AddDeviceActivity.class, add).setup().get();
        field(form, R.id.et_name).setText("Door");
        // The surrounding spaces do not stop the probe. The device is found as SN100 and added
        // with that device's four channels.
        field(form, R.id.et_serial).setText(" SN100 ");
        save(form);
        await(() -> str(R.string.add_succeed).equals(toast()));
        assertEquals(str(R.string.add_succeed), toast());
        assertEquals(4, channelsOf("Door"));
        assertEquals("4", field(form, R.id.et_chanel).getText().toString());
        // After a successful add the form is locked and shows the probed channel count, and the
        // app's device list holds the new device.
        assertFalse(field(form, R.id.et_name).isEnabled());
        assertEquals("Door", DeviceNodeManager.deviceNodes.get(0).getDevicename());
    }

    /** A name typed with a space after it is added trimmed; the form keeps that device, so preview gets its channels. */
    @Test
    public void addedDeviceNamedWithATrailingSpaceGoesToPreview() throws Exception {
        openDevicesPage();
        AddDeviceActivity form = Robolectric.buildActivity(AddDeviceActivity.class, pickFromAddDialog(R.id.ll_manual_add)).setup().get();
        field(form, R.id.et_name).setText("Door ");
        field(form, R.id.et_serial).setText("SN100");
        save(form);
        await(() -> str(R.string.add_succeed).equals(toast()));
        form.findViewById(R.id.to_preview).performClick();
        // The form's result is passed straight to the fragment with request and result code 100.
        // previewFragment is then read by reflection to see what live view was given.
        main.getDeviceManageFragment().onActivityResult(100, 100, shadowOf(form).getResultIntent());
        java.lang.reflect.Field shown = MainActivity.class.getDeclaredField("previewFragment");
        shown.setAccessible(true);
        List<DeviceInfo> channels = (List<DeviceInfo>) ((android.support.v4.app.Fragment) shown.get(main))
                .getArguments().getSerializable("devicelist");
        assertEquals(4, channels.size());
        // "Door 1" shows the trailing space was dropped from the device name before its channels
        // were named.
        assertEquals("Door 1", channels.get(0).getDevicename());
    }

    @Test
    public void addFormChecksFieldsAndRefusesDuplicateNames() {
        seed("Gate", "SN7");
        openDevicesPage();
        AddDeviceActivity form = Robolectric.buildActivity(AddDeviceActivity.class, pickFromAddDialog(R.id.ll_manual_add)).setup().get();
        // Fields are checked in order: name, serial and user name. Each save shows only the first
        // missing field's message.
        save(form);
        idle();
        assertEquals(str(R.string.input_device_name), toast());
        field(form, R.id.et_name).setText("Gate");
        save(form);
        idle();
        assertEquals(str(R.string.input_serial), toast());
        field(form, R.id.et_serial).setText("SN9");
        field(form, R.id.et_uname).setText("");
        save(form);
        idle();
        assertEquals(str(R.string.input_username), toast());
        field(form, R.id.et_uname).setText("admin");
        save(form);
        await(() -> str(R.string.devicename_already_exist).equals(toast()));
        assertEquals(str(R.string.devicename_already_exist), toast());
        // The duplicate name is refused, so the server still has the single "Gate".
        assertEquals(1, serverNames().size());
        // IP type: address and port checks
        chooseType(form, 1);
        // Choosing the IP type fills in the default port 8000.
        assertEquals("8000", field(form, R.id.et_server_port).getText().toString());
        field(form, R.id.et_name).setText("Yard");
        field(form, R.id.et_server_port).setText("");
        save(form);
        idle();
        assertEquals(str(R.string.input_service_address), toast());
        // With the port empty, "bad_host" gets the port message, so presence of address and port
        // is checked before the address format.
        field(form, R.id.et_server).setText("bad_host");
        save(form);
        idle();
        assertEquals(str(R.string.input_service_port), toast());
        field(form, R.id.et_server_port).setText("8000");
        save(form);
        idle();
        assertEquals(str(R.string.IP_DNSS_address_error), toast());
    }

    @Test
    public void addByDomainAndPort() {
        openDevicesPage();
        AddDeviceActivity form = Robolectric.buildActivity(AddDeviceActivity.class, pickFromAddDialog(R.id.ll_manual_add)).setup().get();
        chooseType(form, 1);
        field(form, R.id.et_name).setText("Yard");
        field(form, R.id.et_server).setText("cam.example.org");
        field(form, R.id.et_server_port).setText("9000");
        save(form);
        await(() -> str(R.string.add_succeed).equals(toast()));
        assertEquals(str(R.string.add_succeed), toast());
        assertEquals("Yard", serverNames().get(0));
        // A domain name is accepted, and after the add the address field is locked too.
        assertFalse(field(form, R.id.et_server).isEnabled());
    }

    @Test
    public void scanIconOpensScannerAndResultFillsSerial() {
        openDevicesPage();
        AddDeviceActivity form = Robolectric.buildActivity(AddDeviceActivity.class, pickFromAddDialog(R.id.ll_manual_add)).setup().get();
        TextView serial = field(form, R.id.et_serial);
        // Touches the serial field at its right end, vertically centred, which opens the scanner.
        // The scan result's "result" extra then fills the field.
        float x = serial.getWidth() - serial.getPaddingRight() - 1, y = serial.getHeight() / 2f;
        serial.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        idle();
        Intent scan = shadowOf(form).getNextStartedActivity();
        assertEquals(CaptureActivity.class.getName(), scan.getComponent().getClassName());
        shadowOf(form).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("result", "SN555"));
        assertEquals("SN555", serial.getText().toString());
    }

    @Test
    public void openDeviceEditSaveAndDiscardAsks() {
        seed("Gate", "SN100");
        ListView list = openDevicesPage();
        list.performItemClick(row(list, 0), 0, 0);
        Intent open = shadowOf(main).getNextStartedActivity();
        AddDeviceActivity form = Robolectric.buildActivity(AddDeviceActivity.class, open).setup().get();
        // An existing device opens with its fields locked and its serial shown.
        assertFalse(field(form, R.id.et_name).isEnabled());
        assertEquals("SN100", field(form, R.id.et_serial).getText().toString());
        // Pressed while locked, the right title button only unlocks the form; the next press
        // saves.
        save(form); // the edit button
        assertTrue(field(form, R.id.et_name).isEnabled());
        idle();
        for (int id : new int[]{R.id.et_real, R.id.et_playback}) {   // the end arrow keeps each value in line with its label
            TextView value = field(form, id), label = (TextView) ((android.view.ViewGroup) value.getParent()).getChildAt(0);
            assertEquals(label.getTop() + label.getBaseline(), value.getTop() + value.getBaseline());
        }
        field(form, R.id.et_name).setText("Gate 2");
        field(form, R.id.et_pwd).setText("secret");
        save(form);
        await(() -> str(R.string.modify_success).equals(toast()));
        assertEquals(str(R.string.modify_success), toast());
        assertEquals("Gate 2", serverNames().get(0));
        // The rename reaches the server, and the device keeps its four channels.
        assertEquals(4, channelsOf("Gate 2"));
        assertFalse(field(form, R.id.et_name).isEnabled());
        // Unlocks again. Changing the name and pressing back then asks before leaving, so the form
        // does not finish.
        save(form);
        field(form, R.id.et_name).setText("Other");
        ((CommonTitleBar) form.findViewById(R.id.publico_titlebar)).getLeftImageButton().performClick();
        Dialog ask = ShadowDialog.getLatestDialog();
        assertTrue(ask.isShowing());
        assertFalse(form.isFinishing());
    }

    @Test
    public void longPressDeletesDeviceAfterConfirm() throws Exception {
        seed("Gate", "SN100");
        ListView list = openDevicesPage();
        // Thumbnails are kept per channel under the external path, the app name and ".channels";
        // deleting the device removes the "Gate 1" folder.
        java.io.File thumbs = new java.io.File(com.taltalia.eye.publico.util.ExternalStorage.getInstance().getExternalPath()
                + "/" + str(R.string.app_name) + "/.channels/Gate 1");
        thumbs.mkdirs();
        new java.io.File(thumbs, "a.jpg").createNewFile();
        // Calls the long-click listener directly, then confirms with the positive button of the
        // alert it shows.
        list.getOnItemLongClickListener().onItemLongClick(list, row(list, 0), 0, 0);
        android.app.AlertDialog confirm = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        await(() -> list.getAdapter().getCount() == 0);
        assertEquals(0, list.getAdapter().getCount());
        assertTrue(serverNames().isEmpty());
        assertFalse(thumbs.exists());
    }

    @Test
    public void dragReordersAndTheOrderIsKeptPerUser() {
        seed("A", "SN1");
        seed("B", "SN2");
        ListView list = openDevicesPage();
        // Measure and layout give the list real child rows with tops, which the touch coordinates
        // below need.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        View first = list.getChildAt(0), second = list.getChildAt(1);
        // The touches run two pixels from the right edge of the rows.
        float x = list.getWidth() - 2;
        list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, first.getTop() + 2, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, x, second.getTop() + 2, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, x, second.getTop() + 2, 0));
        assertEquals("B", rowName(list, 0));
        ListView again = openDevicesPage();
        // Opening the page again shows B before A, so the dragged order was stored for this user,
        // not only held in the adapter.
        assertEquals("B", rowName(again, 0));
        assertEquals("A", rowName(again, 1));
    }

    @Test
    public void lanSearchRowOpensIpFormFilledAndAddsIt() {
        openDevicesPage();
        Intent search = pickFromAddDialog(R.id.ll_online_dev);
        SearchOnlineDevActivity lan = Robolectric.buildActivity(SearchOnlineDevActivity.class, search).setup().get();
        ListView rows = lan.findViewById(R.id.devlist_online_search);
        // The LAN search fills its list later, so the test waits for a row. The only row is the
        // device declared in login().
        await(() -> rows.getAdapter().getCount() > 0);
        assertEquals(1, rows.getAdapter().getCount());
        String ip = ((TextView) row(rows, 0).findViewById(R.id.tv_ipaddress)).getText().toString();
        rows.performItemClick(row(rows, 0), 0, 0);
        Intent open = shadowOf(lan).getNextStartedActivity();
        AddDeviceActivity form = Robolectric.buildActivity(AddDeviceActivity.class, open).setup().get();
        assertEquals(ip, field(form, R.id.et_server).getText().toString());
        assertEquals("8000", field(form, R.id.et_server_port).getText().toString());
        assertEquals("admin", field(form, R.id.et_uname).getText().toString());
        // A form opened from a LAN row is an IP form: address, port 8000 and user "admin" are
        // filled in and the serial field is hidden.
        assertEquals(View.GONE, form.findViewById(R.id.et_serial).getVisibility());
        field(form, R.id.et_name).setText("LanCam");
        save(form);
        await(() -> str(R.string.add_succeed).equals(toast()));
        assertEquals(str(R.string.add_succeed), toast());
        assertEquals(4, channelsOf("LanCam"));
    }

    @Test
    public void toPreviewOpensLiveViewWithTheDeviceChannels() throws Exception {
        seed("Gate", "SN100");
        ListView list = openDevicesPage();
        list.performItemClick(row(list, 0), 0, 0);
        AddDeviceActivity form = Robolectric.buildActivity(AddDeviceActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        form.findViewById(R.id.to_preview).performClick();
        assertTrue(form.isFinishing());
        Intent result = shadowOf(form).getResultIntent();
        // Preview finishes the form with result code 100. The intent carries the device's
        // channels, which the fragment forwards to live view.
        assertEquals(100, shadowOf(form).getResultCode());
        main.getDeviceManageFragment().onActivityResult(100, 100, result);
        // The live-view page itself is shown by the live-view work; here: what is handed to it.
        java.lang.reflect.Field shown = MainActivity.class.getDeclaredField("previewFragment");
        shown.setAccessible(true);
        List<DeviceInfo> channels = (List<DeviceInfo>) ((android.support.v4.app.Fragment) shown.get(main))
                .getArguments().getSerializable("devicelist");
        assertEquals(2, channels.size());
        // Each channel entry is a DeviceInfo that carries its device's serial.
        assertEquals("SN100", channels.get(1).serial);
    }
}
