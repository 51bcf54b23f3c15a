/*
 * Reads and writes the device database through one lazily opened SQLiteDatabase that every method
 * gets from getDatabase, until closeDatabase drops it. Devices are stored as Java-serialized
 * DeviceInfo blobs keyed by device id, folder and the current username from UserManager.
 * getDevices reverses this and sets each device's folder from its row. Folder rows are handled by
 * addFolder, getFolder, getFolders and deleteFolder, and alarm_select holds a plain list of alarm
 * ids. The two transaction methods wrap saveDevice or deleteDevice calls in a transaction on that
 * same shared connection.
 */
package com.taltalia.eye.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.qing.mvpart.util.LogUtil;
import com.taltalia.eye.entity.DeviceFolder;
import com.taltalia.eye.entity.DeviceInfo;
import com.taltalia.eye.publico.util.UserManager;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * 具体的对表的增删改查操作
 */
public class DeviceDbService {
    private Context context;
    /**
     * Process-wide service; like the helper, only the context from the first getInstance call is
     * kept.
     */
    private static DeviceDbService instance;
    /**
     * Cached connection shared by all methods; null until the first getDatabase call and again
     * after closeDatabase.
     */
    private SQLiteDatabase database;
    private final String folderTable = "device_folder";

    private DeviceDbService(Context context) {
        this.context= context;
    }

    public static DeviceDbService getInstance(Context context) {
        if (instance == null) {
            synchronized (DeviceDbHelper.class) {
                if (instance == null) {
                    instance = new DeviceDbService(context);
                }
            }
        }
        return instance;
    }

    /**
     * Serializes the device and stores it under the current username; replace into removes any row
     * with the same (deviceid, foldername, username) key first, so saving again updates it. Any
     * exception, including a serialization failure, is printed and swallowed, so the caller is not
     * told.
     */
    public void saveDevice(DeviceInfo device, String folderName) {
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        ObjectOutputStream oos;
        try {
            oos = new ObjectOutputStream(os);
            oos.writeObject(device);
            oos.flush();

            // The bytes are taken after flush so that data buffered in the object stream is
            // included.
            byte[] data = os.toByteArray();
            oos.close();
            os.close();

            SQLiteDatabase db = getDatabase();
            //replace 同名同id等特征的重复数据，实现更新的功能
            db.execSQL("replace into device (devicename,deviceid,foldername,devicedata,username) values(?,?,?,?,?)",
                    new Object[]{
                            device.getDevicename(),
                            device.getDeviceId(),
                            folderName,
                            data,
                            UserManager.getInstance(context).getUsername()
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Matches on device id alone, so rows for this device in every folder and under every username
     * are removed.
     */
    public void deleteDevice(DeviceInfo device) {
        String id = device.getDeviceId();
        SQLiteDatabase db = getDatabase();
        db.execSQL("delete from device where deviceid=?", new Object[]{id});
    }

    /**
     * Same serialization as saveDevice, but into device_all keyed by (deviceId, username), giving
     * one row per device per user whatever its folder.
     */
    public void saveDeviceAll(DeviceInfo device) {
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        ObjectOutputStream oos;
        try {
            oos = new ObjectOutputStream(os);
            oos.writeObject(device);
            oos.flush();

            byte[] data = os.toByteArray();
            oos.close();
            os.close();

            SQLiteDatabase db = getDatabase();
            db.execSQL("replace into device_all (deviceid,devicedata,username) values(?,?,?)",
                    new Object[]{
                            device.getDeviceId(),
                            data,
                            UserManager.getInstance(context).getUsername()
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 通过事务存储数据
     */
    public boolean saveDeviceWithTransaction(DeviceInfo device, String folderName) {
        SQLiteDatabase database = getDatabase();
        database.beginTransaction();
        try {
            saveDevice(device, folderName);
            database.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            // endTransaction commits if setTransactionSuccessful ran, and otherwise rolls back.
            database.endTransaction();
        }
        return true;
    }

    /**
     * All deletes commit together: an exception rolls back every delete in the list and returns
     * false, while an empty list commits nothing and returns true.
     */
    public boolean deleteDevices(List<DeviceInfo> devices) {
        SQLiteDatabase database = getDatabase();
        database.beginTransaction();
        try {
            for (DeviceInfo device : devices) {
                deleteDevice(device);
            }
            database.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            database.endTransaction();
        }
        return true;
    }

    /**
     * Removes only this device's row in its own folder for the current user; the key allows at
     * most one match, so the result is 0 or 1.
     */
    public int deleteDeviceInFolder(DeviceInfo device) {
        String mDeviceId = device.getDeviceId();
        String folderName = device.getFolderName();

        String userName = UserManager.getInstance(context).getUsername();
        SQLiteDatabase db = getDatabase();
        return db.delete("device", "deviceid=? and foldername=? and username=?",
                new String[]{mDeviceId, folderName, userName});
    }

    /**
     * Removes every device row of the current user in the folder; the folder's own row in
     * device_folder is left for deleteFolder.
     */
    public int deleteDevicesInFolder(String folderName) {
        String userName = UserManager.getInstance(context).getUsername();
        SQLiteDatabase db = getDatabase();
        return db.delete("device", "username=? and foldername=?",
                new String[]{userName, folderName});
    }

    /**
     * Unlike the other methods, this one takes the username from its caller instead of
     * UserManager.
     */
    public int deleteFolder(String folderName,String username) {
        SQLiteDatabase db = getDatabase();
        return db.delete(folderTable, "username=? and name=?",
                new String[]{username, folderName});
    }

    public List<DeviceFolder> getFolders() {
        String username = UserManager.getInstance(context).getUsername();
        List<DeviceFolder> list = new ArrayList<>();
        SQLiteDatabase db = getDatabase();
        // select * returns columns in create order, so index 0 is name and index 1 is username.
        Cursor cursor = db.rawQuery("select * from device_folder where username=?", new String[]{username});
        if (cursor != null) {
            while (cursor.moveToNext()) {
                String name = cursor.getString(0);
                String userName = cursor.getString(1);
                DeviceFolder folder = new DeviceFolder(name, userName);
                list.add(folder);
            }
            cursor.close();
        }
        return list;
    }

    /**
     * A null or empty foldername selects the user's devices in all folders. The folder name read
     * from each row replaces the deserialized one, so a device saved in two folders comes back
     * twice, once per folder. An exception stops the loop, and the devices read so far are
     * returned.
     */
    public List<DeviceInfo> getDevices(String username, String foldername) {
        List<DeviceInfo> list = new ArrayList<>();
        SQLiteDatabase db = getDatabase();
        Cursor cursor = null;
        if (!TextUtils.isEmpty(foldername)) {
            cursor = db.rawQuery("select * from device where username=? and foldername=?", new String[]{username, foldername});
        } else {
            cursor = db.rawQuery("select * from device where username=?", new String[]{username});
        }
        if (cursor != null) {

            try {
                while (cursor.moveToNext()) {
                    //获取到byte类型数据
                    byte[] data = cursor.getBlob(cursor.getColumnIndex("devicedata"));
                    ByteArrayInputStream is = new ByteArrayInputStream(data);
                    ObjectInputStream ois = new ObjectInputStream(is);
                    DeviceInfo device = (DeviceInfo) ois.readObject();
                    device.setFolderName(cursor.getString(cursor.getColumnIndex("foldername")));
                    ois.close();
                    list.add(device);
                    is.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }finally {
                LogUtil.log("DbService finally ");
                if (cursor !=null){
                    cursor.close();
                }
            }
            return list;
        }
        return list;
    }


    /**
     * A device saved in several folders appears once for each folder.
     */
    public List<DeviceInfo> getDevicesByUser(String username) {
        return getDevices(username, null);
    }


    /**
     * Returns null when the current user has no folder with this name.
     */
    public DeviceFolder getFolder(String folderName) {
        DeviceFolder deviceFolder = null;
        String userName = UserManager.getInstance(context).getUsername();
        SQLiteDatabase db = getDatabase();
        Cursor cursor = db.rawQuery("select * from device_folder where name=? and username=?", new String[]{folderName, userName});
        if (cursor != null && cursor.moveToFirst()) {
            String name = cursor.getString(0);
            String userNmae = cursor.getString(1);
            deviceFolder = new DeviceFolder(name, userNmae);
            cursor.close();
        } else if (cursor != null) {
            cursor.close();
        }
        return deviceFolder;
    }

    /**
     * Returns 1 after inserting a new folder for the current user and 0 when getFolder already
     * finds one.
     */
    public int addFolder(String name) {
        DeviceFolder deviceFolder = getFolder(name);
        if (deviceFolder == null) {
            String userName = UserManager.getInstance(context).getUsername();
            SQLiteDatabase db = getDatabase();
            db.execSQL("insert into device_folder (name,username) values(?,?)", new Object[]{
                    name,
                    userName
            });
        } else {
            return 0;
        }
        return 1;
    }

    /**
     * The query filters on alarmid, so the result is that id when at least one row matches and
     * null otherwise, which makes this a membership check.
     */
    public String getAlarmSelect(String alarmid) {
        SQLiteDatabase db = getDatabase();
        Cursor cursor = db.rawQuery("select * from alarm_select where alarmid=?", new String[]{alarmid});
        if (cursor != null) {
            String mid = null;
            while (cursor.moveToNext()) {
                mid = cursor.getString(0);
            }
            if (cursor != null) {
                cursor.close();
            }
            return mid;
        }
        return null;
    }

    public void removeAlarmSelect(String alarmid) {
        SQLiteDatabase db = getDatabase();
        db.execSQL("delete from alarm_select where alarmid=?", new Object[]{
                alarmid
        });
    }

    public void clearAlarmSelect() {
        SQLiteDatabase db = getDatabase();
        // alarm_select has no username column, so this clears the ids for every user.
        db.execSQL("delete from alarm_select ");
    }

    /**
     * The table has no key, so adding the same id twice stores two rows; removeAlarmSelect deletes
     * all copies.
     */
    public void addAlarmSelect(String alarmid) {
        SQLiteDatabase db = getDatabase();
        db.execSQL("insert into alarm_select (alarmid) values(?)", new Object[]{
                alarmid
        });
    }

    public SQLiteDatabase getDatabase() {
        if (database == null) {
            // All writes in this class also go through this connection.
            database = DeviceDbHelper.getInstance(context).getReadableDatabase();
        }
        return database;
    }

    /**
     * After this, the next getDatabase call opens a new connection through the helper.
     */
    public void closeDatabase() {
        if (database != null) {
            database.close();
            database = null;
        }
    }
}
