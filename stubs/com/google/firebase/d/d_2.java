// Stand-in for Firebase Dynamic Links' ShortDynamicLink.
package com.google.firebase.d;

import android.net.Uri;

public class d_2 {
    private final Uri shortLink;

    d_2(Uri shortLink) {
        this.shortLink = shortLink;
    }

    /** getShortLink() */
    public Uri H() {
        return shortLink;
    }
}
