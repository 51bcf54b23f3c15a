/*
 * Drives the channel pickers of live view, playback search and alarm search through Robolectric,
 * for a signed-in user whose device tree is built with CoreApi.addDevice. Each test opens a search
 * or picker activity from an Intent carrying choiceMode and the isFromPlayback or isFromAlarm
 * flags, then taps rows of the expandable channel list. The picker's result intent is handed back
 * to the search page with receiveResult, as the system would do. Results are read from the
 * "selectedDevices" extra and the result codes 200, 201 and 202. The main looper is idled between
 * steps so that posted work and butterknife's tap re-enable run.
 */
package com.taltalia.eye.device;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.golite.eye.R;
import com.qing.mvpart.util.DateUtil;
import com.Player.Source.TFileListNode;
import com.Player.web.websocket.ClientCore;
import com.taltalia.eye.alarm.AlarmListTest;
import com.taltalia.eye.device.adapter.DeviceChannelAdapter;
import com.taltalia.eye.device.view.DevicesListActivity;
import com.taltalia.eye.device.view.SelectAlarmChannelActivity;
import com.taltalia.eye.device.view.SelectChannelActivity;
import com.taltalia.eye.device.view.SelectPlaybackChannelActivity;
import com.taltalia.eye.entity.DeviceInfo;
import com.taltalia.eye.publico.config.AppState2;
import com.taltalia.eye.publico.constant.ChoiceMode;
import com.taltalia.eye.remote.api.CoreApi;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The channel pickers of live view, playback search and alarm search. */
@RunWith(RobolectricTestRunner.class)
public class ChannelPickerTest {

    /**
     * Each test signs in a new user whose name carries System.nanoTime, so devices from another
     * test are not in its tree. It clears the static search times so the search page starts from
     * its own default range, and adds the device "Gate", whose channels show as "Gate 1", "Gate 2"
     * and so on.
     */
    @Before
    public void loginWithADevice() throws Exception {
        // butterknife re-enables taps from a posted task; a test's looper is dropped with it
        java.lang.reflect.Field taps = butterknife.internal.DebouncingOnClickListener.class.getDeclaredField("enabled");
        taps.setAccessible(true);
        // Sets butterknife's static flag back to true, so the first tap of this test is not
        // dropped by a flag left false by the previous test.
        taps.set(null, true);
        DeviceManageTest.signIn("p" + System.nanoTime());
        AppState2.searchStartTime = AppState2.searchEndTime = null;
        CoreApi.addDevice("Gate", 0, 1, 2, 1009, "SN1", "", 0, "admin", "", 6, 0, 0, "", new Handler(Looper.getMainLooper()));
        // Lets the add's handler callback run before any page reads the device tree.
        idle();
    }

    /**
     * Advances the main looper clock by one second, running posted tasks and any delayed task that
     * falls due within it.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /**
     * setup() takes the activity through create, start, resume and visible; idle then runs what
     * those steps posted.
     */
    private static <T extends Activity> T open(Class<T> c, Intent i) {
        T a = Robolectric.buildActivity(c, i).setup().get();
        idle();
        return a;
    }

    /**
     * The group is always 0, the first device in the tree. performItemClick works on flat
     * positions that count the expanded group's header, so the child index is mapped first: with
     * group 0 expanded, child 2 is flat position 3. The row view is built from the adapter because
     * the list is not laid out.
     */
    private static void tapChannel(Activity a, int listId, int channel) {
        ExpandableListView list = a.findViewById(listId);
        list.expandGroup(0);
        int flat = list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(0, channel));
        list.performItemClick(list.getAdapter().getView(flat, null, list), flat, list.getAdapter().getItemId(flat));
    }

    /**
     * The pickers put a List of DeviceInfo under "selectedDevices"; the cast is unchecked.
     */
    private static List<DeviceInfo> chosen(Activity a) {
        return (List<DeviceInfo>) shadowOf(a).getResultIntent().getSerializableExtra("selectedDevices");
    }

    /**
     * The intent the playback page sends, with an empty selectDevs map so that no channel starts
     * out selected.
     */
    private static Intent fromPlaybackPage(ChoiceMode mode) {
        return new Intent(RuntimeEnvironment.getApplication(), SelectPlaybackChannelActivity.class)
                .putExtra("choiceMode", mode).putExtra("isFromPlayback", true)
                .putExtra("selectDevs", new ConcurrentHashMap<Integer, DeviceInfo>());
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void playbackSearchWithChannelsFromTheTree() {
        SelectPlaybackChannelActivity search = open(SelectPlaybackChannelActivity.class, fromPlaybackPage(ChoiceMode.MULTIPLE));
        search.findViewById(R.id.device_rl_select_channels).performClick();
        // Tapping the channels row only records a start-for-result; the recorded intent is then
        // used to open a real picker.
        Intent pick = shadowOf(search).getNextStartedActivityForResult().intent;
        SelectChannelActivity picker = open(SelectChannelActivity.class, pick);
        tapChannel(picker, R.id.device_elv_channel_list, 0);
        tapChannel(picker, R.id.device_elv_channel_list, 2);
        idle(); // butterknife takes one tap per frame
        picker.findViewById(R.id.device_iv_confirm).performClick();
        // Confirm in multiple mode returns 200. Channels 0 and 2 were tapped, so the second entry
        // is "Gate 3".
        assertEquals(200, shadowOf(picker).getResultCode());
        assertEquals("Gate 3", chosen(picker).get(1).getDevicename());
        shadowOf(search).receiveResult(pick, 200, shadowOf(picker).getResultIntent());
        // With two channels chosen, the row shows the first name followed by "...".
        assertEquals("Gate 1...", text(search, R.id.device_tv_select_channels));
        idle();
        search.findViewById(R.id.rl_channel_type).performClick();
        idle();
        List<android.support.v4.app.Fragment> shown = search.getSupportFragmentManager().getFragments();
        // The type list is the last fragment added and its view is a RecyclerView. It has no view
        // holders until it is measured and laid out, which the next lines do.
        android.support.v7.widget.RecyclerView types = (android.support.v7.widget.RecyclerView) shown.get(shown.size() - 1).getView();
        types.measure(0, 0);
        types.layout(0, 0, 480, 800);
        types.findViewHolderForAdapterPosition(1).itemView.performClick();   // channel_type1
        assertEquals(search.getString(R.string.channel_type1), text(search, R.id.tv_type_name));
        idle();
        search.findViewById(R.id.to_playback).performClick();
        assertEquals(200, shadowOf(search).getResultCode());
        Intent result = shadowOf(search).getResultIntent();
        assertEquals(2, chosen(search).size());
        // Picking list position 1 gives fileType 1 in the result.
        assertEquals(1, result.getIntExtra("fileType", -1));
        // The start and end strings returned are exactly the texts the time rows show.
        assertEquals(text(search, R.id.device_tv_start_time), result.getStringExtra("startTime"));
        assertEquals(text(search, R.id.device_tv_end_time), result.getStringExtra("endTime"));
    }

    @Test
    public void channelChoiceRules() {
        // single choice: one tap returns that channel at once
        Intent single = new Intent(RuntimeEnvironment.getApplication(), SelectChannelActivity.class)
                .putExtra("choiceMode", ChoiceMode.SINGLE).putExtra("isFromPlayback", true);
        // In single mode a tap alone ends the picker with 201; no confirm is needed.
        SelectChannelActivity picker = open(SelectChannelActivity.class, single);
        tapChannel(picker, R.id.device_elv_channel_list, 1);
        assertEquals(201, shadowOf(picker).getResultCode());
        assertEquals("Gate 2", chosen(picker).get(0).getDevicename());
        // from playback at most 4 channels; the fifth is refused with the tip
        picker = open(SelectChannelActivity.class, new Intent(single).putExtra("choiceMode", ChoiceMode.MULTIPLE));
        ExpandableListView tree = picker.findViewById(R.id.device_elv_channel_list);
        // The group view is built straight from the adapter, since the tree is not laid out. Its
        // check mark sits as the right compound drawable, index 2.
        android.widget.CheckBox groupBox = tree.getExpandableListAdapter().getGroupView(0, false, null, tree).findViewById(R.id.cb_item_device);
        assertNull(groupBox.getButtonDrawable());   // one box per group: the adapter's, not the CheckBox's own too
        assertNotNull(groupBox.getCompoundDrawables()[2]);
        // Taps channels 0 to 4. From playback only the first four are kept, and the fifth shows
        // the limit toast.
        for (int i = 0; i < 5; i++) tapChannel(picker, R.id.device_elv_channel_list, i);
        idle();
        // The tip is R.string.max_32 formatted with "4", the playback limit.
        assertEquals(String.format(picker.getString(R.string.max_32), "4"), ShadowToast.getTextOfLatestToast());
        picker.findViewById(R.id.device_bt_to_preview).performClick();
        assertEquals(4, chosen(picker).size());
        // nothing chosen: the search is not sent
        SelectPlaybackChannelActivity search = open(SelectPlaybackChannelActivity.class, fromPlaybackPage(ChoiceMode.SINGLE));
        // A single-choice search with no channel chosen only toasts; the page stays open.
        search.findViewById(R.id.to_playback).performClick();
        idle();
        assertFalse(search.isFinishing());
        assertEquals(search.getString(R.string.select_chanel), ShadowToast.getTextOfLatestToast());
    }

    /**
     * Linear search of the adapter's groups by title. It returns -1 when no group matches, which
     * makes the caller's later adapter calls fail.
     */
    private static int group(SelectChannelActivity picker, String title) {
        DeviceChannelAdapter groups = (DeviceChannelAdapter) ((ExpandableListView) picker.findViewById(R.id.device_elv_channel_list)).getExpandableListAdapter();
        for (int i = 0; i < groups.getGroupCount(); i++) if (title.equals(groups.getDeviceGroup(i).getTitle())) return i;
        return -1;
    }

    @Test
    public void recorderInAFolderListsItsChannels() {
        Handler main = new Handler(Looper.getMainLooper());
        // Adds a folder node "Home" at the root. Its node id is then read back by name from
        // ClientCore's node list and used as the parent of the recorder "Yard".
        CoreApi.addDevice("Home", 0, TFileListNode.NODE_DIRECTORY, 2, 1009, "", "", 0, "", "", 0, 0, 0, "", main);
        idle();
        int home = -1;
        for (TFileListNode n : ClientCore.getInstance().getNodeList().b.nodes) if ("Home".equals(n.sNodeName)) home = n.dwNodeId;
        CoreApi.addDevice("Yard", home, TFileListNode.NODE_DVR, 2, 1009, "SN3", "", 0, "admin", "", 3, 0, 0, "", main);
        idle();
        SelectChannelActivity picker = open(SelectChannelActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                SelectChannelActivity.class).putExtra("choiceMode", ChoiceMode.SINGLE));
        ExpandableListView tree = picker.findViewById(R.id.device_elv_channel_list);
        int yard = group(picker, "Yard");
        // The recorder under a folder still gets its own group, with its three channels as
        // children. getOwner on the second child names "Yard 2".
        assertEquals(3, tree.getExpandableListAdapter().getChildrenCount(yard));
        assertEquals("Yard 2", ((DeviceChannelAdapter) tree.getExpandableListAdapter()).getChannel(yard, 1).getOwner().getDevicename());
    }

    @Test
    public void thumbnailViewShowsARecorderWithNoChannels() {
        CoreApi.addDevice("Spare", 0, TFileListNode.NODE_DVR, 2, 1009, "SN2", "", 0, "admin", "", 0, 0, 0, "", new Handler(Looper.getMainLooper()));
        idle();
        SelectChannelActivity picker = open(SelectChannelActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                SelectChannelActivity.class).putExtra("choiceMode", ChoiceMode.MULTIPLE));
        // Switches to thumbnail mode, where the first child row of an expanded group holds a
        // GridView of that device's channels.
        picker.findViewById(R.id.device_ll_show_mode).performClick();
        ExpandableListView tree = picker.findViewById(R.id.device_elv_channel_list);
        int spare = group(picker, "Spare");
        tree.expandGroup(spare);
        int flat = tree.getFlatListPosition(ExpandableListView.getPackedPositionForChild(spare, 0));
        View row = tree.getAdapter().getView(flat, null, tree);
        // A recorder with no channels still gets its grid row, and the grid is empty.
        assertEquals(0, ((android.widget.GridView) row.findViewById(R.id.device_gv_channel_grid)).getAdapter().getCount());
    }

    /** Docked from playback at 3/5 of a 360 dp phone, the picker gives each tab the width it asks for. */
    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void pickerDockedFromPlaybackGivesBothTabsTheirWidth() {
        SelectChannelActivity picker = open(SelectChannelActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                SelectChannelActivity.class).putExtra("choiceMode", ChoiceMode.MULTIPLE).putExtra("isFromPlayback", true));
        // The decor view's width is the width the picker window has when opened from playback on
        // this 360 dp screen.
        int docked = picker.getWindow().getDecorView().getWidth();
        for (int id : new int[]{R.id.device_rb_option_channel_list, R.id.device_rb_option_collect_channel}) {
            View tab = picker.findViewById(id);
            int[] at = new int[2];
            tab.getLocationInWindow(at);
            int has = tab.getWidth();
            tab.measure(0, 0);   // unbounded: the width the tab wants
            // Each tab must be at least as wide as it asks for and must end inside the window, so
            // neither is clipped.
            assertTrue(has >= tab.getMeasuredWidth() && at[0] + has <= docked);
        }
    }

    /**
     * Idles first so butterknife's tap guard lets the row click through. It then opens the time
     * dialog, moves the first wheel found (the year) by yearShift and submits.
     */
    private static void pickTime(Activity a, int row, int yearShift) {
        idle();
        a.findViewById(row).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        NumberPicker year = firstWheel((ViewGroup) picker.getWindow().getDecorView());
        year.setValue(year.getValue() + yearShift);
        picker.findViewById(R.id.btnSubmit).performClick();
    }

    /**
     * Depth-first search in child order for the first NumberPicker; returns null when the tree
     * holds none.
     */
    private static NumberPicker firstWheel(ViewGroup g) {
        for (int i = 0; i < g.getChildCount(); i++) {
            View v = g.getChildAt(i);
            if (v instanceof NumberPicker) return (NumberPicker) v;
            if (v instanceof ViewGroup && firstWheel((ViewGroup) v) != null) return firstWheel((ViewGroup) v);
        }
        return null;
    }

    /**
     * Parses the text a time row shows with DateUtil.parseDate, so two rows can be compared in
     * milliseconds.
     */
    private static long millis(Activity a, int id) {
        return DateUtil.parseDate(text(a, id)).getTime();
    }

    @Test
    public void searchRangeIsKeptInOrderAndWithinThreeDays() {
        SelectPlaybackChannelActivity search = open(SelectPlaybackChannelActivity.class, fromPlaybackPage(ChoiceMode.MULTIPLE));
        // One day is 86,400,000 ms; the L suffix makes the products below long arithmetic.
        long day = 24 * 3600 * 1000L;
        pickTime(search, R.id.device_rl_start_time, -1);   // a year back: the end follows to 3 days after it
        // The comparison allows up to one hour (3,600,000 ms) either way around three days.
        assertEquals(3 * day, millis(search, R.id.device_tv_end_time) - millis(search, R.id.device_tv_start_time), 3600000);
        pickTime(search, R.id.device_rl_end_time, -1);     // end before start: start is one minute before it
        // Exactly one minute, 60,000 ms, with no tolerance.
        assertEquals(60000, millis(search, R.id.device_tv_end_time) - millis(search, R.id.device_tv_start_time));
    }

    /** A turn of the playback search's minute wheel that ends between two rows gives the row it settles on. */
    @Test
    public void playbackTimeWheelTakesTheRowItSettlesOn() {
        SelectPlaybackChannelActivity search = open(SelectPlaybackChannelActivity.class, fromPlaybackPage(ChoiceMode.MULTIPLE));
        // substring(14, 16) takes the two minute digits of the shown start time.
        int before = Integer.parseInt(text(search, R.id.device_tv_start_time).substring(14, 16));
        search.findViewById(R.id.device_rl_start_time).performClick();
        idle();
        Dialog picker = ShadowDialog.getLatestDialog();
        NumberPicker year = firstWheel((ViewGroup) picker.getWindow().getDecorView());
        // Child 8 of the year wheel's parent is the minutes wheel.
        AlarmListTest.dragDown((NumberPicker) ((ViewGroup) year.getParent()).getChildAt(8), 2);   // minutes: 2/3 of a row
        picker.findViewById(R.id.btnSubmit).performClick();
        // The partial drag settles one row back. Start minute 30 becomes (30 + 59) % 60 = 29, and
        // start minute 0 wraps to 59.
        assertEquals((before + 59) % 60, Integer.parseInt(text(search, R.id.device_tv_start_time).substring(14, 16)));
    }

    /** The playback search in alarm mode names its type row, and its type list leaves out only "all". */
    @Test
    public void playbackSearchInAlarmModeListsTheTypesButAll() {
        SelectPlaybackChannelActivity search = open(SelectPlaybackChannelActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                SelectPlaybackChannelActivity.class).putExtra("choiceMode", ChoiceMode.SINGLE).putExtra("isFromAlarm", true));
        // In alarm mode the type row starts at "all", and the search button reads search_video
        // instead of its playback text.
        assertEquals(search.getString(R.string.str_all), text(search, R.id.tv_type_name));
        assertEquals(search.getString(R.string.search_video), text(search, R.id.to_playback));
        search.findViewById(R.id.rl_channel_type).performClick();
        idle();
        List<android.support.v4.app.Fragment> shown = search.getSupportFragmentManager().getFragments();
        android.support.v7.widget.RecyclerView types = (android.support.v7.widget.RecyclerView) shown.get(shown.size() - 1).getView();
        // Three entries with "all" left out. Position 0 is therefore channel_type1 here, while it
        // sits at position 1 in the playback list above.
        assertEquals(3, types.getAdapter().getItemCount());
        types.measure(0, 0);
        types.layout(0, 0, 480, 800);
        types.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertEquals(search.getString(R.string.channel_type1), text(search, R.id.tv_type_name));
    }

    @Test
    public void alarmSearchWithOneChannelAndType() {
        Intent fromAlarmPage = new Intent(RuntimeEnvironment.getApplication(), SelectAlarmChannelActivity.class)
                .putExtra("choiceMode", ChoiceMode.SINGLE).putExtra("isFromAlarm", true);
        SelectAlarmChannelActivity search = open(SelectAlarmChannelActivity.class, fromAlarmPage);
        // With no channel chosen, the alarm search's button does not end the page.
        search.findViewById(R.id.to_playback).performClick();
        assertFalse(search.isFinishing());
        // The alarm search's channel row opens DevicesListActivity rather than the tree picker.
        search.findViewById(R.id.rl_channel).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(search).getNextStartedActivityForResult();
        assertEquals(DevicesListActivity.class.getName(), pick.intent.getComponent().getClassName());
        DevicesListActivity list = open(DevicesListActivity.class, pick.intent);
        // Channel index 3 is "Gate 4". The device list is single choice, so one tap returns 201.
        tapChannel(list, R.id.device_list, 3);
        assertEquals(201, shadowOf(list).getResultCode());
        shadowOf(search).receiveResult(pick.intent, 201, shadowOf(list).getResultIntent());
        assertEquals("Gate 4", text(search, R.id.tv_channel_name));
        search.findViewById(R.id.rl_channel_type).performClick();
        // The motion box is on at first, so its click turns it off; the face box is turned on.
        search.findViewById(R.id.cb_motion).performClick();
        search.findViewById(R.id.cb_face).performClick();
        assertFalse(((android.widget.CheckBox) search.findViewById(R.id.cb_motion)).isChecked());
        search.findViewById(R.id.to_playback).performClick();
        assertTrue(search.isFinishing());
        assertEquals(202, shadowOf(search).getResultCode());
        // The alarm search ends with 202, and this set of type boxes gives fileType 17.
        assertEquals(17, shadowOf(search).getResultIntent().getIntExtra("fileType", -1));
        assertEquals("Gate 4", chosen(search).get(0).getDevicename());
    }
}
