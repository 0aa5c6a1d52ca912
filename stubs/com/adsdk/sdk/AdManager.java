/* Stand-in for the MobFox ad SDK, which no registry serves: it shows no real ads, only a word in the banner
 * place, so that the app runs and shows which provider was chosen. */
package com.adsdk.sdk;

import android.content.Context;

/** The full-screen ad manager: it never has an ad loaded. */
public class AdManager {
    public AdManager(Context context, String requestUrl, String publisherId, boolean includeLocation) {
    }

    /**
     * Dropped, never called, unlike MobFox.
     */
    public void setListener(AdListener listener) {
    }

    public boolean isAdLoaded() {
        return false;
    }

    public void showAd() {
    }
}
