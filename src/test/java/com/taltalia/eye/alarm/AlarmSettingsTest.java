/*
 * Follows the alarm page's settings icon to AlarmManagementSettingActivity, which shows the
 * devices as an expandable tree. Only the DVR expands to its channels; the camera gives a toast
 * instead. Choosing a channel starts AlarmSettingDetailActivity with the channel as the "device"
 * extra. The test changes the alarm types and push there, saves, then builds a new detail activity
 * from the same intent to check the values were read back from the account. A second test logs out
 * first to show that a failed read reports an error.
 */
package com.taltalia.eye.alarm;

import android.content.Intent;
import android.widget.CheckBox;
import android.widget.ExpandableListView;

import com.Player.web.websocket.ClientCore;
import com.golite.eye.R;
import com.taltalia.eye.alarm.view.AlarmManagementSettingActivity;
import com.taltalia.eye.alarm.view.AlarmSettingDetailActivity;
import com.taltalia.eye.entity.DeviceInfo;
import com.taltalia.eye.main.view.MainActivity;
import com.wuhenzhizao.titlebar.widget.CommonTitleBar;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import static com.taltalia.eye.alarm.AlarmListTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AlarmSettingsTest extends AlarmFixture {

    /** Device tree (only cloud-id devices expand), then a channel's types and push saved and read back. */
    @Test
    public void channelSettingsSavedAndReadBack() {
        MainActivity main = openMain("AlarmFragment");
        main.findViewById(R.id.iv_alarm_setting).performClick();
        AlarmManagementSettingActivity tree = Robolectric.buildActivity(AlarmManagementSettingActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        idle();
        ExpandableListView list = tree.findViewById(R.id.device_list);
        // Group indices are looked up by name, because the tree's order is not fixed here.
        int yard = group(list, "Yard"), doorGroup = group(list, "Door");
        // A group click at its flat position, with a null view; Door, added with connection mode
        // 0, must stay collapsed and show the unsupported toast.
        list.performItemClick(null, list.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(doorGroup)), 0);
        idle();
        assertFalse(list.isGroupExpanded(doorGroup));
        assertEquals(tree.getString(R.string.alarm_IPDevice_unsupported), ShadowToast.getTextOfLatestToast());
        list.performItemClick(null, list.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(yard)), 0);
        assertTrue(list.isGroupExpanded(yard));
        assertEquals(2, list.getExpandableListAdapter().getChildrenCount(yard));
        // Child 1 of Yard is its second channel, which the started intent must carry.
        list.performItemClick(null, list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(yard, 1)), 0);
        Intent detail = shadowOf(tree).getNextStartedActivity();
        assertEquals(channel2.getDeviceId(), ((DeviceInfo) detail.getSerializableExtra("device")).getDeviceId());

        // The toast count is recorded so the load below can be shown to add no toast.
        int toasts = ShadowToast.shownToastCount();
        AlarmSettingDetailActivity settings = Robolectric.buildActivity(AlarmSettingDetailActivity.class, detail).setup().get();
        idle();
        assertEquals(toasts, ShadowToast.shownToastCount());   // never set: all off, no failure
        assertFalse(checked(settings, R.id.motion_type));
        assertFalse(checked(settings, R.id.cb_push));
        settings.findViewById(R.id.motion_type).performClick();
        settings.findViewById(R.id.blind_type).performClick();
        settings.findViewById(R.id.cb_push).performClick();
        ((CommonTitleBar) settings.findViewById(R.id.publico_titlebar)).getRightImageButton().performClick();
        idle();
        assertEquals(settings.getString(R.string.operation_success), ShadowToast.getTextOfLatestToast());

        // A new activity from the same intent has to read the saved values back.
        settings = Robolectric.buildActivity(AlarmSettingDetailActivity.class, detail).setup().get();
        idle();
        assertTrue(checked(settings, R.id.motion_type));
        assertTrue(checked(settings, R.id.blind_type));
        assertFalse(checked(settings, R.id.loss_type));
        assertTrue(checked(settings, R.id.cb_push));
    }

    /** A session that has ended: the read fails and says so. */
    @Test
    public void endedSessionFailsToReadSettings() {
        // Logging out ends the session before the screen loads its settings.
        ClientCore.getInstance().logout(null);
        AlarmSettingDetailActivity settings = Robolectric.buildActivity(AlarmSettingDetailActivity.class,
                new Intent().putExtra("device", channel1)).setup().get();
        idle();
        assertEquals(settings.getString(R.string.fail_defense), ShadowToast.getTextOfLatestToast());
    }

    /**
     * Matches a group by its tv_item_device text; fails the test when no group has that name.
     */
    private static int group(ExpandableListView list, String name) {
        for (int i = 0; i < list.getExpandableListAdapter().getGroupCount(); i++) {
            if (name.equals(text(list.getExpandableListAdapter().getGroupView(i, false, null, list), R.id.tv_item_device))) {
                return i;
            }
        }
        throw new AssertionError("no group " + name);
    }

    private static boolean checked(AlarmSettingDetailActivity a, int id) {
        return ((CheckBox) a.findViewById(id)).isChecked();
    }
}
