package com.melnenex.gamesapp;

import android.content.Context;

import com.melnenex.gamesapp.utils.AppDatabase;
import com.melnenex.gamesapp.utils.KeystoreCipher;
import com.melnenex.gamesapp.utils.User;

import org.robolectric.RuntimeEnvironment;

/** Stores a signed-in user as MainActivity does: the token encrypted, its IV in the preferences. */
final class SignedIn {
    static void user(String userId, String token) throws Exception {
        device.AndroidKeyStore.install();
        KeystoreCipher cipher = new KeystoreCipher();
        cipher.initCipher("MYALIAS");
        User user = new User();
        user.setUserId(userId);
        user.setAuthKey(cipher.encryptString(token));
        Context app = RuntimeEnvironment.getApplication();
        AppDatabase.getInstance(app).userDao().insert(user);
        app.getSharedPreferences("sharedpref", 0).edit().putString("keyIv", cipher.getIvBase64()).apply();
    }
}
