/*
 * Model base that hands out Retrofit services and Room databases from the shared DataRepository,
 * so all models reuse the same cached instances.
 */
package cn.sh.ideal.lib.ydl.base;

import androidx.room.RoomDatabase;

/**
 * <p>description：基类Model</p>
 */
public class AbsModel {

    public <T> T getRetrofitService(Class<T> clazz) {
        return DataRepository.getInstance().getRetrofitService(clazz);
    }

    public <T extends RoomDatabase> T getRoomDatabase(Class<T> clazz, String name) {
        return DataRepository.getInstance().getRoomDatabase(clazz, name);
    }
}
