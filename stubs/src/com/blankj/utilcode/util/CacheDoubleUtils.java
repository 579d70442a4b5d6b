/* Stand-in for blankj utilcode 1.2x (com.blankj.utilcode.util.CacheDoubleUtils): does the real work.
 * A Parcelable is marshalled through a Parcel into bytes, kept in memory and in a file under
 * <app cache dir>/cacheUtils, and read back with the caller's Parcelable.Creator. */
package com.blankj.utilcode.util;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

public final class CacheDoubleUtils {

    private static final CacheDoubleUtils INSTANCE = new CacheDoubleUtils();

    private final Map<String, byte[]> memory = new HashMap<>();

    private CacheDoubleUtils() { }

    public static CacheDoubleUtils getInstance() {
        return INSTANCE;
    }

    public synchronized void put(String key, Parcelable value) {
        if (value == null) {
            remove(key);
            return;
        }
        Parcel parcel = Parcel.obtain();
        byte[] bytes;
        try {
            value.writeToParcel(parcel, 0);
            bytes = parcel.marshall();
        } finally {
            parcel.recycle();
        }
        // Only the marshalled bytes are kept in memory, so each read builds a new object with the
        // creator, unlike utilcode, whose memory layer hands back the very instance that was put.
        memory.put(key, bytes);
        File file = file(key);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(bytes);
        } catch (IOException ignored) {
            // the memory copy still holds the value
        }
    }

    public synchronized <T> T getParcelable(String key, Parcelable.Creator<T> creator, T defaultValue) {
        byte[] bytes = memory.get(key);
        if (bytes == null) {
            bytes = readFile(file(key));
            if (bytes == null) return defaultValue;
            memory.put(key, bytes);
        }
        Parcel parcel = Parcel.obtain();
        try {
            parcel.unmarshall(bytes, 0, bytes.length);
            parcel.setDataPosition(0);
            T value = creator.createFromParcel(parcel);
            return value == null ? defaultValue : value;
        } catch (RuntimeException e) {
            return defaultValue;
        } finally {
            parcel.recycle();
        }
    }

    public synchronized void remove(String key) {
        memory.remove(key);
        file(key).delete();
    }

    private static File file(String key) {
        File dir = new File(Utils.getApp().getCacheDir(), "cacheUtils");
        return new File(dir, "pa_" + EncryptUtils.encryptMD5ToString(key));
    }

    private static byte[] readFile(File file) {
        if (!file.isFile()) return null;
        try (InputStream in = new FileInputStream(file)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
            return out.toByteArray();
        } catch (IOException e) {
            return null;
        }
    }
}
