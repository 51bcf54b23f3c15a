/*
 * Owns the schema of the SQLite database "qveye_db" at version 2, with tables for devices in
 * folders, folder names, all devices per user, and selected alarm ids. getInstance creates one
 * shared helper lazily. Every create statement uses IF NOT EXISTS, so onCreate can be run again
 * safely.
 */
package com.taltalia.eye.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 用于创建数据库、表
 */
public class DeviceDbHelper extends SQLiteOpenHelper {
    /**
     * Shared helper returned by getInstance; the inner null check runs under the class lock, so at
     * most one is constructed.
     */
    private static DeviceDbHelper instance;

    public final String folderTable = "device_folder";
    public final String deviceTable = "device";

    /**
     * The key (deviceid, foldername, username) lets one device sit in several folders of a user,
     * and a replace with the same triple overwrites that one row.
     */
    private final String createDeviceTable = "CREATE TABLE IF NOT EXISTS device (devicename varchar , " +
            "deviceid varchar , " +
            " foldername varchar ," +
            "devicedata text,username varchar,primary key(deviceid,foldername,username))";
    private final String createDeviceFolderTable = "CREATE TABLE IF NOT EXISTS device_folder (" +
            "name varchar,username varchar,primary key(name,username))";
    private final String createDeviceAllTable = "CREATE TABLE IF NOT EXISTS device_all(deviceId varchar,username varchar,devicedata varchar,primary key(deviceId,username))";
    private final String dropDeviceFolderTable = "DROP TABLE IF EXISTS device_folder";
    private final String dropDeviceTable = "DROP TABLE IF EXISTS device";
    private final String dropDeviceAllTable = "DROP TABLE IF EXISTS device_all";

    private final String createAlarmSelectTable = "CREATE TABLE IF NOT EXISTS alarm_select (alarmid text)";
    private final String dropAlarmSelectTable = "DROP TABLE IF EXISTS alarm_select";

    private DeviceDbHelper(Context context) {
        //调用父类SQLiteOpenHelper的构造函数
        //参数1，上下文，2：传递的数据库名字，3：游标对象，4：数据库版本
        super(context, "qveye_db", null, 2);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(createDeviceFolderTable);
        db.execSQL(createDeviceTable);
        db.execSQL(createDeviceAllTable);
        db.execSQL(createAlarmSelectTable);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Because each create uses IF NOT EXISTS, rerunning onCreate only adds tables that the
        // older database lacks; existing tables keep their columns and rows.
        onCreate(db);
    }

    //双重校验锁实现单例
    public static DeviceDbHelper getInstance(Context context) {
        if (instance == null) {
            synchronized (DeviceDbHelper.class) {
                if (instance == null) {
                    // Only the context of the first call is used; contexts passed later are
                    // ignored.
                    instance = new DeviceDbHelper(context);
                }
            }
        }
        return instance;
    }
}
