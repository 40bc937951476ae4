/*
 * Gives the UI a view of the user table that outlives configuration changes. The LiveData list is
 * fetched once in the constructor and shared by every observer, while inserts go straight to the
 * repository.
 */
package cn.sh.ideal.lib.ydl.db;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;

import java.util.List;

public class UserViewModel extends AndroidViewModel {

    private final UserRepository repository;
    private final LiveData<List<User>> allUsers;

    public UserViewModel(Application application) {
        super(application);
        repository = new UserRepository(application);
        allUsers = repository.getAllUser();
    }

    public LiveData<List<User>> getAllUser() {
        return allUsers;
    }

    public void insert(User u) {
        // Does no threading of its own, so the same off-main-thread rule as the repository
        // applies.
        repository.addUser(u);
    }
}
