/* Stand-in for the InMobi ad SDK, which no registry serves: it shows no real ads, only a word in the banner
 * place, so that the app runs and shows which provider was chosen. */
package com.inmobi.androidsdk;

public interface IMAdListener {
    void onAdRequestCompleted(IMAdView adView);

    void onAdRequestFailed(IMAdView adView, IMAdRequest.ErrorCode errorCode);

    void onDismissAdScreen(IMAdView adView);

    void onShowAdScreen(IMAdView adView);

    void onLeaveApplication(IMAdView adView);
}
