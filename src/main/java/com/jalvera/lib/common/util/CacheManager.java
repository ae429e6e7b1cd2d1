/*
 * Caches one serialized object per key in a file under the app cache directory, with the expiry
 * time in milliseconds written before the object. get() returns the object only until that time,
 * and deletes stale or unreadable files. put() must run before get() can find anything.
 */
package com.jalvera.lib.common.util;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * 带有效期的对象缓存，对象（须可序列化）存于应用缓存目录，每个key一个文件
 */
public class CacheManager {
    private static CacheManager instance;
    private final File dir;

    private CacheManager(Context context) {
        // The application context is used, so no activity is held by the singleton.
        dir = new File(context.getApplicationContext().getCacheDir(), "object_cache");
        dir.mkdirs();
    }

    public static synchronized CacheManager getInstance(Context context) {
        if (instance == null) instance = new CacheManager(context);
        return instance;
    }

    private File file(String key) {
        // The file is named after the key's hash code, so "a" maps to file "97".
        return new File(dir, String.valueOf(key.hashCode()));
    }

    /**
     * @param seconds 有效期（秒）
     */
    public void put(String key, Object value, int seconds) {
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file(key)))) {
            // The multiplication is done in long, so large periods do not overflow int: 3600
            // seconds gives now + 3600000 ms. Zero or negative seconds make the entry expired at
            // once.
            out.writeLong(System.currentTimeMillis() + seconds * 1000L);
            // A value that is not Serializable throws ClassCastException, which is caught and
            // deletes the file.
            out.writeObject((Serializable) value);
        } catch (Exception e) {
            file(key).delete();
        }
    }

    // 不存在或已过期时返回null
    public Object get(String key) {
        File file = file(key);
        if (!file.exists()) return null;
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
            // The >= check keeps an entry valid up to and including its expiry millisecond.
            if (in.readLong() >= System.currentTimeMillis()) return in.readObject();
        } catch (Exception e) {
            // 读取失败按无缓存处理
        }
        // Reached for expired entries and failed reads alike, so the file is removed either way.
        file.delete();
        return null;
    }
}
