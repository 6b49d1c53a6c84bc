/*
 * Maps User objects to and from the user table through the helper it is given, asking it for the
 * database on every call. getAll returns rows in id order, so the most recent insert comes last.
 */
package com.melnenex.gamesapp.utils;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

/** Reads and writes the user table, oldest row first. */
public class UserDao {
    private final SQLiteOpenHelper helper;

    UserDao(SQLiteOpenHelper helper) {
        this.helper = helper;
    }

    public List<User> getAll() {
        List<User> users = new ArrayList<>();
        // Columns are read by position, so this array's order must match the getString indexes
        // below. try-with-resources closes the cursor even if a read throws.
        try (Cursor cursor = helper.getReadableDatabase().query("user", new String[]{"user_id", "user_email", "auth_key"},
                null, null, null, null, "id")) {
            while (cursor.moveToNext()) {
                User user = new User();
                user.setUserId(cursor.getString(0));
                user.setUserEmail(cursor.getString(1));
                user.setAuthKey(cursor.getString(2));
                users.add(user);
            }
        }
        return users;
    }

    public void insert(User user) {
        ContentValues values = new ContentValues();
        values.put("user_id", user.getUserId());
        values.put("user_email", user.getUserEmail());
        values.put("auth_key", user.getAuthKey());
        helper.getWritableDatabase().insert("user", null, values);
    }

    public void deleteUser(String userId) {
        // Deletes every row with that user_id, so rows repeated for the same user are all removed
        // together.
        helper.getWritableDatabase().delete("user", "user_id = ?", new String[]{userId});
    }
}
