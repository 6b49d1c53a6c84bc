/*
 * Each call starts a new thread that inserts the user through the database's UserDao and returns
 * at once. Callers cannot tell when the row has been written.
 */
package com.melnenex.gamesapp.utils;

/** Database work kept off the main thread. */
public class UserDbTasks {

    public static void insertUserAsync(final AppDatabase db, final User user) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                db.userDao().insert(user);
            }
        }).start();
    }
}
