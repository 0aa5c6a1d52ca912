/* Stand-in for the InMobi ad SDK, which no registry serves: it shows no real ads, only a word in the banner
 * place, so that the app runs and shows which provider was chosen. */
package com.inmobi.androidsdk;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

public class IMAdView extends TextView {
    public IMAdView(Activity activity, int adSize, String appId) {
        super(activity);
        setText("InMobi ad");
        setGravity(Gravity.CENTER);
        setTextColor(Color.BLACK);
        setBackgroundColor(0xffc8e6c9);
    }

    public void setIMAdRequest(IMAdRequest request) {
    }

    /** No ad service is reached; the banner keeps its word. */
    public void loadNewAd(IMAdRequest request) {
    }

    /**
     * Listener dropped: no callbacks, unlike InMobi's SDK.
     */
    public void setIMAdListener(IMAdListener listener) {
    }
}
