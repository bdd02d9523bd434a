/*
 * Keeps one shared instance that saves, deletes and queries stored users, plus an in-memory
 * current user that other screens read, for example PayActivity for its token. Callers get the
 * instance through getInstance, whose DAO comes from the app's ClientAPP session, and then query
 * or change rows. curUser is separate from the table and holds only what setCurUser last stored.
 */
package com.meltavex.sdk;

import android.content.Context;

import com.meltavex.sdk.base.ClientAPP;
import com.meltavex.sdk.model.User;
import com.meltavex.sdk.model.UserDao;

import java.util.List;

public class UserManager {
    /**
     * Created on the first getInstance call and kept for the process; later calls ignore their
     * Context argument.
     */
    private static UserManager userManager;
    private UserDao userDao;
    /**
     * Held only in memory: setCurUser does not write it to the table, and it stays null until
     * something sets it.
     */
    private User curUser;

    private UserManager(Context context) {
        userDao = ((ClientAPP) context.getApplicationContext()).getDaoSession().getUserDao();
    }

    public static UserManager getInstance(Context context) {
        synchronized (UserManager.class) {
            if (userManager == null) {
                synchronized (UserManager.class) {
                    userManager = new UserManager(context);
                }
            }
        }
        return userManager;
    }

    public User getCurUser() {
        return curUser;
    }

    public void setCurUser(User curUser) {
        this.curUser = curUser;
    }

    public void saveUser(User user) {
        userDao.insertOrReplace(user);
    }

    public void deleteUser(User user) {
        userDao.delete(user);
    }

    public User getGuestUser(String deviceID) {
        List<User> userList = userDao.queryBuilder()
                .where(UserDao.Properties.DeviceID.eq(deviceID))
                .where(UserDao.Properties.IsGuest.eq(true))
                .build().list();
        // When several guest rows share the device ID, the first row in the list is returned; when
        // none match, the result is null.
        if (userList.size() == 0) return null;
        return userList.get(0);
    }

    public User getLastLoginUser() {
        // Sorting by LastActive descending and keeping one row gives the most recently active
        // user, guest or not.
        List<User> userList = userDao.queryBuilder()
                .orderDesc(UserDao.Properties.LastActive)
                .limit(1)
                .list();
        if (userList.size() >= 1) return userList.get(0);
        return null;
    }

    /**
     * Same as getLastLoginUser, but guest rows are filtered out first, so a guest active later
     * does not hide an older account.
     */
    public User getLastLoginUserWithoutGuest() {
        List<User> userList = userDao.queryBuilder()
                .where(UserDao.Properties.IsGuest.eq(false))
                .orderDesc(UserDao.Properties.LastActive)
                .limit(1)
                .list();
        if (userList.size() >= 1) return userList.get(0);
        return null;
    }

    public List<User> userList() {
        return userDao.queryBuilder().list();
    }

    public List<User> userListWithoutGuest() {
        return userDao.queryBuilder()
                .where(UserDao.Properties.IsGuest.eq(false))
                .build().list();
    }

}
