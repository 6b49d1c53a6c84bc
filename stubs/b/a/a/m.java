package b.a.a;

import com.badlogic.gdx.Preferences;

/** Stand-in for libGDX's Preferences under its obfuscated name: a thin wrapper of the real store. */
public class m {
    private final Preferences prefs;

    public m(Preferences prefs) {
        this.prefs = prefs;
    }

    public boolean b(String key) {
        return prefs.contains(key);
    }

    public int d(String key) {
        return prefs.getInteger(key);
    }

    public long a(String key) {
        return prefs.getLong(key);
    }

    public String c(String key) {
        return prefs.getString(key);
    }

    public boolean a(String key, boolean defValue) {
        return prefs.getBoolean(key, defValue);
    }

    public String b(String key, String defValue) {
        return prefs.getString(key, defValue);
    }

    public void a(String key, int value) {
        prefs.putInteger(key, value);
    }

    public void a(String key, long value) {
        prefs.putLong(key, value);
    }

    public void a(String key, String value) {
        prefs.putString(key, value);
    }

    public void b(String key, boolean value) {
        prefs.putBoolean(key, value);
    }

    public void flush() {
        prefs.flush();
    }

    public void clear() {
        prefs.clear();
    }
}
