// Stand-in for Unity Ads' UnityBanners: the app shows no Unity banner, so there is none to destroy.
package com.unity3d.services.banners;

public final class UnityBanners {
    private UnityBanners() {
    }

    public static void destroy() {
    }
}
