/* Stand-in for the MobFox ad SDK, which no registry serves: it shows no real ads, only a word in the banner
 * place, so that the app runs and shows which provider was chosen. */
package com.adsdk.sdk;

public interface AdListener {
    void adShown(Ad ad, boolean ok);

    void adLoadSucceeded(Ad ad);

    void adClosed(Ad ad, boolean completed);

    void adClicked();

    void noAdFound();
}
