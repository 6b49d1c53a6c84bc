/*
 * Keeps player progress in a preferences store: high score, total score, selected plane, mute flag
 * and the list of unlocked plane ids, each under a short key. Plane 0 counts as unlocked while no
 * list has been stored.
 */
package app.sollaza;

import app.prefs.CachedPreferences;

public class GameStorage {
    private CachedPreferences store;

    public GameStorage() {
        store = new CachedPreferences("plane-vs-missile", false);

        // When the store reports tampering, its clear is called, so later reads fall back to the
        // defaults given here.
        store.setTamperListener(new CachedPreferences.TamperListener() {
            @Override
            public void onTamper() {
                store.clear();
            }
        });
    }

    private int[] getUnlockedPlanes() {
        return store.getIntArray("plns", new int[] {0});
    }

    public int getHighScore() {
        return store.getInt("scrH", 0);
    }

    public void setHighScore(int highScore) {
        // Only a higher score is written; equal or lower values are ignored.
        if (highScore <= getHighScore()) return;
        store.putInt("scrH", highScore);
    }

    public int getTotalScore() {
        return store.getInt("ttlS", 0);
    }

    public void unlockPlane(int id) {
        // This guard keeps each id in the stored list at most once.
        if (isPlaneUnlocked(id)) return;

        int[] unlockedPlanes = getUnlockedPlanes();

        // copy array with added id element
        int[] updated = new int[unlockedPlanes.length + 1];
        for (int i = 0; i < unlockedPlanes.length; i++) {
            updated[i] = unlockedPlanes[i];
        }
        // The new id goes in the extra last slot. For example, [0] plus id 2 becomes [0, 2].
        updated[unlockedPlanes.length] = id;

        store.putIntArray("plns", updated);
    }

    public void clear() {
        store.commit();
    }

    public boolean isPlaneUnlocked(int id) {
        int[] unlockedPlanes = getUnlockedPlanes();
        for (int i = 0; i < unlockedPlanes.length; i++) {
            if (unlockedPlanes[i] == id) return true;
        }
        return false;
    }

    public void setSelectedPlane(int id) {
        store.putInt("spl", id);
    }

    public void addTotalScore(int score) {
        // Adds to the stored total. Negative amounts spend from it, as plane unlocking does.
        store.putInt("ttlS", score + getTotalScore());
    }

    public int getSelectedPlane() {
        return store.getInt("spl", 0);
    }

    public void setMuted(boolean isMute){
        store.putBoolean("mute", isMute);
    }

    public boolean isMuted(){
        return store.getBoolean("mute", false);
    }

}
