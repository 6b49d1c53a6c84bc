// Stand-in for Firebase Dynamic Links' DynamicLink, its Builder and its Android and iOS parameters. The long link
// is built locally (domain/?link=..&apn=..&amv=..&ibi=..); its short link is the domain and a code derived from it.
package com.google.firebase.d;

import android.app.Application;
import android.net.Uri;

import com.google.android.gms.tasks.Task;

public class a_2 {
    private final Uri uri;

    a_2(Uri uri) {
        this.uri = uri;
    }

    /** getUri() */
    public Uri a() {
        return uri;
    }

    /** DynamicLink.Builder */
    public static final class b_2 {
        private Uri link;
        private String domainUriPrefix;
        private a_3 androidParameters;
        private c_2 iosParameters;
        private Uri longLink;

        b_2() {
        }

        /** setLink(link) */
        public b_2 a(Uri link) {
            this.link = link;
            return this;
        }

        /** setDomainUriPrefix(prefix) */
        public b_2 a(String domainUriPrefix) {
            this.domainUriPrefix = domainUriPrefix;
            return this;
        }

        /** setAndroidParameters(parameters) */
        public b_2 a(a_3 androidParameters) {
            this.androidParameters = androidParameters;
            return this;
        }

        /** setIosParameters(parameters) */
        public b_2 a(c_2 iosParameters) {
            this.iosParameters = iosParameters;
            return this;
        }

        /** setLongLink(longLink) */
        public b_2 b(Uri longLink) {
            this.longLink = longLink;
            return this;
        }

        /** buildDynamicLink() */
        public a_2 a() {
            return new a_2(Uri.parse(domainUriPrefix + "/").buildUpon().appendQueryParameter("link", link.toString())
                    .appendQueryParameter("apn", androidParameters.packageName)
                    .appendQueryParameter("amv", String.valueOf(androidParameters.minimumVersion))
                    .appendQueryParameter("ibi", iosParameters.bundleId).build());
        }

        /** buildShortDynamicLink() */
        public Task<d_2> b() {
            String code = Integer.toString(longLink.toString().hashCode() & Integer.MAX_VALUE, 36);
            return Task.forResult(new d_2(new Uri.Builder().scheme(longLink.getScheme())
                    .authority(longLink.getAuthority()).appendPath(code).build()));
        }
    }

    /** DynamicLink.AndroidParameters */
    public static final class a_3 {
        final String packageName;
        final int minimumVersion;

        a_3(String packageName, int minimumVersion) {
            this.packageName = packageName;
            this.minimumVersion = minimumVersion;
        }

        /** AndroidParameters.Builder */
        public static final class a_4 {
            private final String packageName;
            private int minimumVersion;

            public a_4(String packageName) {
                this.packageName = packageName;
            }

            /** For the app's own package (its process is named after it). */
            public a_4() {
                this(Application.getProcessName());
            }

            /** setMinimumVersion(version) */
            public a_4 a(int minimumVersion) {
                this.minimumVersion = minimumVersion;
                return this;
            }

            /** build() */
            public a_3 a() {
                return new a_3(packageName, minimumVersion);
            }
        }
    }

    /** DynamicLink.IosParameters */
    public static final class c_2 {
        final String bundleId;

        c_2(String bundleId) {
            this.bundleId = bundleId;
        }

        /** IosParameters.Builder */
        public static final class a_3 {
            private final String bundleId;

            public a_3(String bundleId) {
                this.bundleId = bundleId;
            }

            /** build() */
            public c_2 a() {
                return new c_2(bundleId);
            }
        }
    }
}
