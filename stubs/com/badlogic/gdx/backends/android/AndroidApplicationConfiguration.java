// Stand-in for libGDX's Android backend (device and renderer): the settings SollaZa passes to
// AndroidApplication.initialize. The stand-in has no sensors, so it keeps them without reading.
package com.badlogic.gdx.backends.android;

/**
 * Only two of libGDX's settings exist here, with its defaults of true.
 */
public class AndroidApplicationConfiguration {
    public boolean useAccelerometer = true;
    public boolean useCompass = true;
}
