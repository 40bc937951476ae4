/*
 * Gives callers the shared Room database's user table as two calls, add one user and observe all
 * users, both passed straight to the DAO.
 */
package cn.sh.ideal.lib.ydl.db;

import android.app.Application;

import androidx.lifecycle.LiveData;

import java.util.List;

public class UserRepository {

    private final AppDatabase database;
    private final UserDao userDao;

    public UserRepository(Application application) {
        database = AppDatabase.getDatabase(application);
        userDao = database.userDao();
    }

    public void addUser(User u) {
        // No executor is used, so callers must stay off the main thread, since the database is
        // built without allowing main-thread queries.
        userDao.insertAll(u);
    }

    public LiveData<List<User>> getAllUser() {
        return userDao.getAll();
    }
}
