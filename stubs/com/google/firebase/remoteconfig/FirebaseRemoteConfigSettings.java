/*
 * Stand-in for Firebase Remote Config's settings: the Remote Config server can't be had and the
 * served client can't be pointed elsewhere, so FirebaseRemoteConfig here reads a local document.
 * Only the members SplashActivity calls. The fetch interval is kept but not applied: every
 * fetchAndActivate() reads the document.
 */
package com.google.firebase.remoteconfig;

public class FirebaseRemoteConfigSettings {

    private final long minimumFetchIntervalInSeconds;

    private FirebaseRemoteConfigSettings(Builder builder) {
        minimumFetchIntervalInSeconds = builder.minimumFetchIntervalInSeconds;
    }

    public static class Builder {
        private long minimumFetchIntervalInSeconds;

        public Builder setMinimumFetchIntervalInSeconds(long seconds) {
            minimumFetchIntervalInSeconds = seconds;
            return this;
        }

        public FirebaseRemoteConfigSettings build() {
            return new FirebaseRemoteConfigSettings(this);
        }
    }
}
