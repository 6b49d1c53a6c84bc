/*
 * Computes a checksum string from a stored integer and timestamp.
 */
package app.prefs;

public interface ChecksumCalculator {

    public String checksum(int num, long time);
    
}
