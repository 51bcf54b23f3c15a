/*
 * Tests DeviceDbService's per-user favourite folders and devices, and its alarm read marks, on the
 * Robolectric application's database. The user name held by UserManager decides whose folders and
 * devices each call sees. Switching that name partway through a test therefore switches the rows
 * the calls see, while writes made under the earlier name stay stored.
 */
package com.taltalia.eye.db;

import com.taltalia.eye.entity.DeviceFolder;
import com.taltalia.eye.entity.DeviceInfo;
import com.taltalia.eye.publico.util.UserManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** The rules of the favourites / snapshot / alarm-mark store (qveye_db). */
@RunWith(RobolectricTestRunner.class)
public class DeviceDbServiceTest {

    private DeviceDbService db;

    /**
     * DeviceDbHelper and DeviceDbService each keep a static "instance". Setting both to null by
     * reflection before getInstance makes the service build a new helper on this test's
     * application, rather than reuse one bound to an earlier test's context.
     */
    @Before
    public void freshStore() throws Exception {
        for (Class<?> c : new Class<?>[]{DeviceDbHelper.class, DeviceDbService.class}) {
            java.lang.reflect.Field f = c.getDeclaredField("instance");
            f.setAccessible(true);
            f.set(null, null);
        }
        db = DeviceDbService.getInstance(RuntimeEnvironment.getApplication());
        UserManager.getInstance().setUsername("ann");
    }

    /**
     * Builds a DeviceInfo with only the id and display name set, the only fields these tests give
     * the store.
     */
    private static DeviceInfo dev(String id, String name) {
        DeviceInfo d = new DeviceInfo();
        d.setDeviceId(id);
        d.setDevicename(name);
        return d;
    }

    @Test
    public void favouritesAreKeptPerUserAndFolder() {
        // The first add of "Home" returns 1. A second add of the same name for the same user
        // returns 0, so no duplicate folder is made.
        assertEquals(1, db.addFolder("Home"));
        assertEquals(0, db.addFolder("Home"));
        db.saveDevice(dev("1", "Cam"), "Home");
        db.saveDevice(dev("1", "Cam renamed"), "Home");   // same id, folder and user: replaced
        db.saveDevice(dev("1", "Cam"), "Shop");
        db.saveDeviceWithTransaction(dev("2", "Door"), "Home");
        UserManager.getInstance().setUsername("bob");
        // getFolder matches only the current user's folders, so bob gets null for ann's "Home" and
        // saves his own row for device 1.
        assertNull(db.getFolder("Home"));
        db.saveDevice(dev("1", "Cam"), "Home");
        assertEquals(1, db.getDevicesByUser("bob").size());

        UserManager.getInstance().setUsername("ann");
        assertEquals(1, db.getFolders().size());
        List<DeviceInfo> home = db.getDevices("ann", "Home");
        assertEquals(2, home.size());
        assertEquals("Cam renamed", home.get(0).getDevicename());
        assertEquals("Home", home.get(0).getFolderName());
        // Count traced: ann has device 1 in Home (the renamed row), device 2 in Home and device 1
        // in Shop, which gives 3. Bob's row is not counted.
        assertEquals(3, db.getDevicesByUser("ann").size());

        DeviceInfo inShop = db.getDevices("ann", "Shop").get(0);
        // Only the Shop row goes; device 1 stays in ann's Home, so her total drops from 3 to 2.
        assertEquals(1, db.deleteDeviceInFolder(inShop));
        assertEquals(2, db.getDevicesByUser("ann").size());
        assertEquals(2, db.deleteDevicesInFolder("Home"));
        assertEquals(1, db.deleteFolder("Home", "ann"));
        assertEquals(1, db.getDevicesByUser("bob").size());
        // deleting a device removes it from every folder of every user
        db.deleteDevices(Arrays.asList(dev("1", "Cam")));
        // Home was ann's only folder made through addFolder, and it was deleted above, so no
        // folders remain for her.
        assertEquals(0, db.getDevicesByUser("bob").size());
        assertEquals(0, db.getFolders().size());
    }

    @Test
    public void alarmReadMarks() {
        // getAlarmSelect returns the id itself when a mark exists and null otherwise. Marks are
        // independent, so removing "7" leaves "8".
        assertNull(db.getAlarmSelect("7"));
        db.addAlarmSelect("7");
        db.addAlarmSelect("8");
        assertEquals("7", db.getAlarmSelect("7"));
        db.removeAlarmSelect("7");
        assertNull(db.getAlarmSelect("7"));
        assertEquals("8", db.getAlarmSelect("8"));
        db.clearAlarmSelect();
        assertNull(db.getAlarmSelect("8"));
        // After closeDatabase the service opens the database again on its next call, so the add
        // below still stores its mark.
        db.closeDatabase();
        db.addAlarmSelect("9");   // reopens after close
        assertEquals("9", db.getAlarmSelect("9"));
    }
}
