package com.google.firebase.dynamiclinks;

import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

/**
 * Stand-in for a Firebase dynamic link (see FirebaseDynamicLinks): the long link is
 * https://<domain>/?link=<link>.
 */
public final class DynamicLink {

    private final Uri uri;

    private DynamicLink(Uri uri) {
        this.uri = uri;
    }

    public Uri getUri() {
        return uri;
    }

    public static final class Builder {
        private String domain = "";
        private Uri link;

        public Builder setDynamicLinkDomain(String domain) {
            this.domain = domain;
            return this;
        }

        /**
         * Ignores the parameters, so the link gets none of them; Firebase's builder adds them to
         * the long link.
         */
        public Builder setAndroidParameters(AndroidParameters androidParameters) {
            return this;
        }

        public Builder setLink(Uri link) {
            this.link = link;
            return this;
        }

        public DynamicLink buildDynamicLink() {
            return new DynamicLink(new Uri.Builder().scheme("https").authority(domain).path("/")
                    .appendQueryParameter("link", String.valueOf(link)).build());
        }

        /**
         * Returns a finished task whose short link is the long link.
         */
        public Task<ShortDynamicLink> buildShortDynamicLink() {
            final Uri longLink = buildDynamicLink().getUri();
            // Gives the long link as the short one at once, without asking Firebase's service to
            // shorten it.
            return Tasks.forResult(new ShortDynamicLink() {
                @Override
                public Uri getShortLink() {
                    return longLink;
                }
            });
        }
    }

    public static final class AndroidParameters {

        public static final class Builder {
            public AndroidParameters build() {
                return new AndroidParameters();
            }
        }
    }
}
