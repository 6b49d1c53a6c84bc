// Stand-in for Firebase Dynamic Links' DynamicLink, its Builder and its Android and iOS parameters. The long link
// is built locally (domain/?link=..&apn=..&amv=..&ibi=..); its short link is the domain and a code derived from it.
package com.google.firebase.dynamiclinks;

import android.app.Application;
import android.net.Uri;

import com.google.android.gms.tasks.Task;

public class DynamicLink {
    private final Uri uri;

    DynamicLink(Uri uri) {
        this.uri = uri;
    }

    public Uri getUri() {
        return uri;
    }

    public static final class Builder {
        private Uri link;
        private String domainUriPrefix;
        private AndroidParameters androidParameters;
        private IosParameters iosParameters;
        private Uri longLink;

        Builder() {
        }

        public Builder setLink(Uri link) {
            this.link = link;
            return this;
        }

        public Builder setDomainUriPrefix(String domainUriPrefix) {
            this.domainUriPrefix = domainUriPrefix;
            return this;
        }

        public Builder setAndroidParameters(AndroidParameters androidParameters) {
            this.androidParameters = androidParameters;
            return this;
        }

        public Builder setIosParameters(IosParameters iosParameters) {
            this.iosParameters = iosParameters;
            return this;
        }

        public Builder setLongLink(Uri longLink) {
            this.longLink = longLink;
            return this;
        }

        public DynamicLink buildDynamicLink() {
            // All four parts must be set here, since a missing Android or iOS parameters object
            // throws NullPointerException; Firebase's builder leaves unset platform parameters out
            // of the link.
            return new DynamicLink(Uri.parse(domainUriPrefix + "/").buildUpon().appendQueryParameter("link", link.toString())
                    .appendQueryParameter("apn", androidParameters.packageName)
                    .appendQueryParameter("amv", String.valueOf(androidParameters.minimumVersion))
                    .appendQueryParameter("ibi", iosParameters.bundleId).build());
        }

        public Task<ShortDynamicLink> buildShortDynamicLink() {
            // Only a link given to setLongLink is shortened here, and locally: the hash's sign bit
            // is cleared and the rest written in base 36, while Firebase asks its service.
            String code = Integer.toString(longLink.toString().hashCode() & Integer.MAX_VALUE, 36);
            return Task.forResult(new ShortDynamicLink(new Uri.Builder().scheme(longLink.getScheme())
                    .authority(longLink.getAuthority()).appendPath(code).build()));
        }
    }

    public static final class AndroidParameters {
        final String packageName;
        final int minimumVersion;

        AndroidParameters(String packageName, int minimumVersion) {
            this.packageName = packageName;
            this.minimumVersion = minimumVersion;
        }

        public static final class Builder {
            private final String packageName;
            private int minimumVersion;

            public Builder(String packageName) {
                this.packageName = packageName;
            }

            /** For the app's own package (its process is named after it). */
            public Builder() {
                this(Application.getProcessName());
            }

            public Builder setMinimumVersion(int minimumVersion) {
                this.minimumVersion = minimumVersion;
                return this;
            }

            public AndroidParameters build() {
                return new AndroidParameters(packageName, minimumVersion);
            }
        }
    }

    public static final class IosParameters {
        final String bundleId;

        IosParameters(String bundleId) {
            this.bundleId = bundleId;
        }

        public static final class Builder {
            private final String bundleId;

            public Builder(String bundleId) {
                this.bundleId = bundleId;
            }

            public IosParameters build() {
                return new IosParameters(bundleId);
            }
        }
    }
}
