package com.zxing.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.EnumMap;
import java.util.Map;

/**
 * Stand-in for the QR scanner screen com.zxing.activity.CaptureActivity. The camera is a device
 * that can't be had here, so this decodes a QR code from an image file instead (zxing core):
 * the path is the shared preference "image_path" in the preferences file "capture_stand_in"; when
 * that is unset, the file "capture.png" in the app's external files directory
 * (Context.getExternalFilesDir(null)). The decoded text is returned as the extra "result" with
 * RESULT_OK; a missing file or an image without a readable QR code cancels.
 */
public class CaptureActivity extends Activity {

    public static final String PREFS = "capture_stand_in";
    public static final String KEY_IMAGE_PATH = "image_path";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String path = getSharedPreferences(PREFS, MODE_PRIVATE).getString(KEY_IMAGE_PATH, null);
        if (path == null) {
            path = new File(getExternalFilesDir(null), "capture.png").getPath();
        }
        String text = decode(path);
        if (text != null) {
            setResult(RESULT_OK, new Intent().putExtra("result", text));
        } else {
            setResult(RESULT_CANCELED);
        }
        finish();
    }

    private static String decode(String path) {
        Bitmap bitmap;
        try (InputStream in = new FileInputStream(path)) {
            bitmap = BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            return null;
        }
        if (bitmap == null) return null;
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        try {
            BinaryBitmap image = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels)));
            return new QRCodeReader().decode(image, hints).getText();
        } catch (ReaderException e) {
            return null;
        }
    }
}
