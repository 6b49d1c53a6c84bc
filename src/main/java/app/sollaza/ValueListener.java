/*
 * Callback that receives one int value, named score.
 */
package app.sollaza;

public interface ValueListener {
    void onValue(int score);

}
