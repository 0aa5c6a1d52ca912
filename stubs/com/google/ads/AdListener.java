/* Stand-in for the AdMob ad SDK, which no registry serves: it shows no real ads, only a word in the banner
 * place, so that the app runs and shows which provider was chosen. */
package com.google.ads;

public interface AdListener {
    void onDismissScreen(Ad ad);

    void onFailedToReceiveAd(Ad ad, AdRequest.ErrorCode error);

    void onLeaveApplication(Ad ad);

    void onPresentScreen(Ad ad);

    void onReceiveAd(Ad ad);
}
