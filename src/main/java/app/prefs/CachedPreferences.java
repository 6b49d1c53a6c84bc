/*
 * Preferences wrapper with two modes. Write-through mode reads and writes the backing store
 * directly and flushes after every put. Cached mode serves reads from per-type maps and only
 * persists on commit. Integers are stored multiplied by 17 next to a timestamp and a SHA-256
 * checksum. On read, a mismatched checksum triggers the tamper listener and the caller's default
 * is returned.
 */
package app.prefs;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class CachedPreferences implements ChecksumCalculator {

    public interface TamperListener {
    	void onTamper();
    }
    
    private boolean writeThrough=true;
    private TamperListener listener;
    /**
     * An int key is spread over three stored keys: the scaled value, the write time and the
     * checksum hash.
     */
    private String intKeySuffix="_i";
    private String longKeySuffix="_t";
    private String hashKeySuffix="_h";
    private String separator="";
    
    private Preferences prefs;
    private Map<String,String> cachedStrings;
    private Map<String,Integer> cachedInts;
    private Map<String,Boolean> cachedBooleans;
    private Map<String,int[]> cachedIntArrays;
    private ChecksumCalculator checksumCalculator;
    
	/**
	 * The maps exist only in cached mode, and every method that touches them checks writeThrough
	 * first.
	 */
	public CachedPreferences(String prefsName, boolean writeThrough) {
		prefs = Gdx.app.getPreferences(prefsName);
		
		// default checksumCalculator - can only be changed by inheritance
		checksumCalculator = this;
				
		this.writeThrough=writeThrough;
		if (!writeThrough) {
	        cachedStrings = new HashMap<String, String>();
	        cachedInts = new HashMap<String, Integer>();
	        cachedBooleans = new HashMap<String, Boolean>();
	        cachedIntArrays = new HashMap<String, int[]>();			
		}
	}
	
    /**
     * Returns a lowercase hex SHA-256 digest, or null for null input or if the algorithm is
     * unavailable. BigInteger.toString drops leading zero digits, so the length can be under 64.
     */
    public static String digestHex(String pass) {
    	String digest=null;
    	
    	if (pass == null) return null;
    	
        try {
            MessageDigest md;
            md = MessageDigest.getInstance("SHA-256");
            md.update(pass.getBytes(), 0, pass.length());
            BigInteger mdd = new BigInteger(1, md.digest());
            digest=mdd.toString(16);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return digest;
    }
    
    /**
     * Recomputes the checksum from the stored value and time and compares it with the stored hash.
     * An absent key returns the default without notifying anyone.
     */
    private int readVerifiedInt(String key, int defaultValue) {
    	if (!prefs.contains(key+intKeySuffix)) {
    		return defaultValue;
    	}
		int num = prefs.getInteger(key+intKeySuffix);
		long cmpeval = prefs.getLong(key+longKeySuffix);
		String hash = prefs.getString(key+hashKeySuffix);
		if (!checksumCalculator.checksum(num, cmpeval).equals(hash)) {
			if (listener!=null) listener.onTamper();
			
			// In cached mode, overwrite the stored entry with the default value
			if (!writeThrough) {
				// writeVerifiedInt flushes immediately, so the replacement is persisted even
				// without commit.
				this.writeVerifiedInt(key, defaultValue);
			}
			return defaultValue;
		} else {
			// Remove the multiplier applied when writing
			return num/17;
		}    	
    }
    
    /**
     * Each call writes three keys and flushes. For example, value 3 stores 51, the current
     * milliseconds t, and checksum(51, t).
     */
    private void writeVerifiedInt(String key, int value) {
    	String keyInt = key+intKeySuffix;
    	String keyVer = key+longKeySuffix;
    	String keyHash = key+hashKeySuffix;
    	
    	// Multiply magic number
    	int valInt = value * 17;

    	// Using the write time means the same value gets a different hash on each write.
    	long time = new Date().getTime();
    	String checksum = checksumCalculator.checksum(valInt, time);
    	prefs.putInteger(keyInt, valInt);
    	prefs.putLong(keyVer, time);
    	prefs.putString(keyHash, checksum);
    	
    	prefs.flush();
    }
    
    /**
     * Subclasses can override this to change the checksum, because checksumCalculator points to
     * this object.
     */
    @Override
    public String checksum(int num, long time) {
    	// Adding a little bit of salt
    	return digestHex(String.valueOf((num+time)-1234123L));
    }
    
    public void setTamperListener(TamperListener listener) {
    	this.listener = listener;
    }
    
    /**
     * A no-op in write-through mode. Otherwise every cached entry is written back, including ones
     * only read, since getters cache what they load. Ints are re-signed with a fresh time, and
     * each one flushes on its own.
     */
    public void commit() {
    	if (writeThrough) return;
    	
    	//write back Strings
    	for (Map.Entry<String, String> e : cachedStrings.entrySet()) {
    		if (e.getValue()!=null) prefs.putString(e.getKey(), e.getValue());
    	}
    	//write back Ints
    	for (Map.Entry<String, Integer> e : cachedInts.entrySet()) {
    		writeVerifiedInt(e.getKey(), e.getValue());
    	}    	
    	//write back Booleans
    	for (Map.Entry<String, Boolean> e : cachedBooleans.entrySet()) {
    		prefs.putBoolean(e.getKey(), e.getValue());
    	}
    	//write back IntArrays
    	for (Map.Entry<String, int[]> e : cachedIntArrays.entrySet()) {
    		int[] arr = e.getValue();
    		String key = e.getKey();
    		// A null array is persisted as an empty string, which getIntArray reads back as its
    		// default.
    		if (arr==null) arr=new int[0];
			String value = "";
    		for (int i=0; i<arr.length; i++) {
    			if (i == arr.length-1) {
    				value+=arr[i];
    			} else {
    				value+=arr[i]+separator;
    			}
    		}
    		prefs.putString(key, value);
    	}

    	prefs.flush();
    }
    
    /**
     * Clears the backing store without flushing it, and also empties the caches so stale values
     * are not served.
     */
    public void clear() {
    	prefs.clear();
    	
    	if (!writeThrough) {
            cachedStrings.clear();
            cachedInts.clear();
            cachedBooleans.clear();
            cachedIntArrays.clear();
    	}
    }
    
	/**
	 * In cached mode the first lookup caches the stored value, or the default when the key is
	 * missing. Later calls return that result even if a different default is passed.
	 */
	public boolean getBoolean(String key, boolean defaultValue) {
    	if (!writeThrough) {
    		if (cachedBooleans.containsKey(key)) return cachedBooleans.get(key);
    		boolean val = prefs.getBoolean(key, defaultValue);
    		cachedBooleans.put(key, val);
	    	return val;
    	} else {
	    	return prefs.getBoolean(key, defaultValue);
    	}
	}
	
	public int getInt(String key, int defaultValue) {
    	if (!writeThrough) {
    		if (cachedInts.containsKey(key)) return cachedInts.get(key);
    		// A default returned after a failed check is cached like a real value.
    		int val = readVerifiedInt(key, defaultValue);
    		cachedInts.put(key, val);
	    	return val;
    	} else {
    		return readVerifiedInt(key, defaultValue);
    	}
	}
	
	public String getString(String key, String defaultValue) {
    	if (!writeThrough) {
    		if (cachedStrings.containsKey(key)) return cachedStrings.get(key);
    		String val = prefs.getString(key, defaultValue);
    		cachedStrings.put(key, val);
	    	return val;
    	} else {
	    	return prefs.getString(key, defaultValue);
    	}
	}
	
	/**
	 * Set the value; in write-through mode it is written and flushed immediately
	 */
	public void putBoolean(String key, boolean value) {
    	if (!writeThrough) {
    		cachedBooleans.put(key, value);
    	} else {
    		prefs.putBoolean(key, value);
        	prefs.flush();
    	}
	}
	
	/**
	 * Set the value; in write-through mode it is written and flushed immediately
	 */
	public void putInt(String key, int value) {
    	if (!writeThrough) {
    		cachedInts.put(key, value);
    	} else {
    		writeVerifiedInt(key, value);
    	}
	}
	

	public int[] getIntArray(String key, int[] defaultValue) {
		return getIntArray(key, defaultValue, separator);
	}
	/**
	 * String.split treats the separator as a regular expression. In cached mode empty pieces stay
	 * 0, while write-through mode parses every piece.
	 */
	public int[] getIntArray(String key, int[] defaultValue, String separator) {
		if (!writeThrough) {
			if (cachedIntArrays.containsKey(key)) return cachedIntArrays.get(key);
    		String value = this.getString(key, null);
            if (value != null && !value.isEmpty()) {
                String[] values = value.split(separator);
                int[] arr = new int[values.length];
                for (int j = 0; j < values.length; j++) {
                	if (!values[j].isEmpty()) arr[j] = Integer.parseInt(values[j]);
                }
    			cachedIntArrays.put(key, arr);
	    		return arr;
            } else {
    			// The default array itself is cached and returned by later calls for this key.
    			cachedIntArrays.put(key, defaultValue);
	    		return defaultValue;
            }
		} else {
            String value = this.getString(key, null);
            if (value != null && !value.isEmpty()) {
                String[] values = value.split(separator);
                int[] arr = new int[values.length];
                for (int j = 0; j < values.length; j++) {
                    arr[j] = Integer.parseInt(values[j]);
                }
                return arr;
            } else {
                return defaultValue;
            }
		}
	}
	
	/**
	 * Set the value; in write-through mode it is written and flushed immediately
	 */
	public void putString(String key, String value) {
    	if (!writeThrough) {
    		cachedStrings.put(key, value);
    	} else {
    		prefs.putString(key, value);
        	prefs.flush();
    	}
	}
	
	public void putIntArray(String key, int[] arr) {
		putIntArray(key, arr, separator);
	}
	public void putIntArray(String key, int[] arr, String separator) {
		if (!writeThrough) {
			// Keeps the caller's array until commit, so later changes to its elements are what
			// gets written.
			cachedIntArrays.put(key, arr);
		} else {
			String value = "";
			// Joins elements with the separator and none after the last. For example, [1,2,3] with
			// "," gives "1,2,3".
			for (int i=0; i<arr.length; i++) {
				if (i == arr.length-1) {
					value+=arr[i];
				} else {
					value+=arr[i]+separator;
				}
			}
			// writeThrough put/commit handled here
			this.putString(key, value);
		}
	}
}
