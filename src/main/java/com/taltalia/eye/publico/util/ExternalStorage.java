/*
 * Singleton wrapper over Android's external storage state that returns the storage root path only
 * while the medium is mounted.
 */
package com.taltalia.eye.publico.util;

import android.os.Environment;

@Deprecated
public class ExternalStorage {

    /**
     * Created eagerly at class load; the private constructor keeps this the only instance.
     */
    private static ExternalStorage instance = new ExternalStorage();

    private ExternalStorage() { }

    public static ExternalStorage getInstance() {
        return instance;
    }

    public boolean isExternalStorageMounted() {
        String sdCardState = Environment.getExternalStorageState();
        return sdCardState.equals(Environment.MEDIA_MOUNTED);
    }

    public String getExternalPath() {
        if (isExternalStorageMounted()) {
            return Environment.getExternalStorageDirectory().getAbsolutePath();
        } else {
            return null;
        }
    }
}
