/*
 * Process-wide singleton that creates and caches Retrofit service proxies and Room databases, each
 * in its own LruCache of up to 60 entries keyed by the class's canonical name. Both getters are
 * synchronized on the instance, create their cache on first use, and build a new object only when
 * the key is missing. An entry evicted from a full cache is built again on its next request.
 */
package cn.sh.ideal.lib.ydl.base;

import android.text.TextUtils;

import androidx.collection.LruCache;
import androidx.room.Room;
import androidx.room.RoomDatabase;

import cn.sh.ideal.lib.ydl.YdlUtil;
import cn.sh.ideal.lib.ydl.http.HttpMgr;

/**
 * <p>description：基类DataRepository</p>
 */
public class DataRepository {

    public static final String DEFAULT_DATABASE_NAME = "room.db";
    public static final int DEFAULT_RETROFIT_SERVICE_MAX_SIZE = 60;
    public static final int DEFAULT_ROOM_DATABASE_MAX_SIZE = 60;
    private static final DataRepository instance = new DataRepository();
    private LruCache<String, Object> retrofitServices;
    private LruCache<String, Object> roomDatabases;

    private DataRepository() {
    }

    public static DataRepository getInstance() {
        return instance;
    }

    @SuppressWarnings("unchecked")
    public synchronized <T> T getRetrofitService(Class<T> clazz) {
        if (retrofitServices == null) {
            retrofitServices = new LruCache<>(DEFAULT_RETROFIT_SERVICE_MAX_SIZE);
        }
        // The key is the class name alone, so each service interface maps to a single proxy.
        Object target = retrofitServices.get(clazz.getCanonicalName());
        if (target == null) {
            synchronized (retrofitServices) {
                target = HttpMgr.getInstance().createApi(clazz);
                retrofitServices.put(clazz.getCanonicalName(), target);
            }
        }
        return (T) target;
    }

    @SuppressWarnings("unchecked")
    public synchronized <DB extends RoomDatabase> DB getRoomDatabase(Class<DB> clazz, String name) {
        if (roomDatabases == null) {
            roomDatabases = new LruCache<>(DEFAULT_ROOM_DATABASE_MAX_SIZE);
        }
        // The database name isn't part of the key: after getRoomDatabase(A.class, "a.db"), a call
        // with A.class and "b.db" returns the a.db instance.
        Object target = roomDatabases.get(clazz.getCanonicalName());
        if (target == null) {
            synchronized (roomDatabases) {
                // A null or empty name falls back to room.db; the application context keeps the
                // database from holding on to an activity.
                target = Room.databaseBuilder(YdlUtil.getAppContext().getApplicationContext(), clazz, TextUtils.isEmpty(name) ? DEFAULT_DATABASE_NAME : name).build();
                roomDatabases.put(clazz.getCanonicalName(), target);
            }
        }
        return (DB) target;
    }
}
