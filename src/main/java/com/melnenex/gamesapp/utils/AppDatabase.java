/*
 * Opens the app's SQLite file at schema version 1, creating the user table the first time it is
 * opened, and hands out one UserDao bound to this helper. getInstance keeps a single helper and
 * replaces it whenever it is given a different application context, so every caller in one
 * application shares the same database object.
 */
package com.melnenex.gamesapp.utils;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The app's SQLite database: one table of signed-in users. The screens treat the last row as the
 * current user.
 */
public class AppDatabase extends SQLiteOpenHelper {
    private static AppDatabase instance;
    private final Context context;
    /**
     * Created while the helper is still being constructed. That works because UserDao's
     * constructor only stores the helper, and the database is opened only on its first query.
     */
    private final UserDao userDao = new UserDao(this);

    private AppDatabase(Context context) {
        super(context, "gamesapp.db", null, 1);
        this.context = context;
    }

    /** One database per application; a new application (a new test) gets its own. */
    public static synchronized AppDatabase getInstance(Context context) {
        Context application = context.getApplicationContext();
        if (instance == null || instance.context != application) {
            instance = new AppDatabase(application);
        }
        return instance;
    }

    public UserDao userDao() {
        return userDao;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The AUTOINCREMENT id records insertion order, and UserDao.getAll sorts by it, so the
        // newest user is the last row.
        db.execSQL("CREATE TABLE user (id INTEGER PRIMARY KEY AUTOINCREMENT, user_id TEXT, user_email TEXT, auth_key TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
