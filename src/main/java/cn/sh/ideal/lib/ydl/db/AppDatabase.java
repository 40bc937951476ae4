package cn.sh.ideal.lib.ydl.db;

import android.content.Context;

import androidx.room.Database;
import androidx.room.Room;
import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteDatabase;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

@Database(entities = {User.class}, version = 1, exportSchema = false)
public abstract class AppDatabase extends RoomDatabase {

    // Volatile so the double-checked lock in getDatabase hands other threads a fully built
    // instance.
    private static volatile AppDatabase instance;
    static final ExecutorService executor = Executors.newFixedThreadPool(4);
    // Runs on every open of the database, not only on creation, so the delete below repeats each
    // time. It finds the test user by its names, so a real user stored under key 1 stays.
    private static RoomDatabase.Callback callback = new RoomDatabase.Callback() {
        private static void deleteTestUser() {
            User testUser = instance.userDao().findByName("a", "vb");
            if (testUser != null) {
                instance.userDao().delete(testUser);
            }
        }

        @Override
        public void onOpen(SupportSQLiteDatabase db) {
            super.onOpen(db);
            // Runs off the caller's thread because Room rejects DAO calls on the main thread by
            // default.
            executor.execute(() -> deleteTestUser());
        }
    };

    static AppDatabase getDatabase(Context context) {
        if (instance == null) {
            synchronized (AppDatabase.class) {
                if (instance == null) {
                    // The application context keeps the singleton from holding on to an Activity.
                    instance = Room.databaseBuilder(
                            context.getApplicationContext(),
                            AppDatabase.class, "database-name")
                            .addCallback(callback)
                            .build();
                }
            }
        }
        return instance;
    }

    public abstract UserDao userDao();
}
