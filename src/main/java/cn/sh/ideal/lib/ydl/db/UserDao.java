/*
 * Room DAO for the user table: it returns a live list of all rows, looks rows up by a set of keys
 * or by name, and inserts and deletes entity objects.
 */
package cn.sh.ideal.lib.ydl.db;

import androidx.lifecycle.LiveData;
import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.Query;

import java.util.List;

@Dao
public interface UserDao {

    @Query("SELECT * FROM user")
    LiveData<List<User>> getAll();

    @Query("SELECT * FROM user WHERE uid IN (:userIds)")
    List<User> loadAllByIds(int[] userIds);

    /**
     * LIKE treats both arguments as patterns, so % or _ in them match loosely; LIMIT 1 returns
     * only the first hit, or null when none matches.
     */
    @Query("SELECT * FROM user WHERE first_name LIKE :first AND " +
            "last_name LIKE :last LIMIT 1")
    User findByName(String first, String last);

    @Insert
    void insertAll(User... users);

    @Delete
    void delete(User user);
}
