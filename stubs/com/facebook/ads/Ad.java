// Stand-in for Facebook Audience Network's Ad: the ad a listener is called back about.
package com.facebook.ads;

public interface Ad {
}
