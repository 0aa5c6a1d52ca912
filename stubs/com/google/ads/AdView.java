/* Stand-in for the AdMob ad SDK, which no registry serves: it shows no real ads, only a word in the banner
 * place, so that the app runs and shows which provider was chosen. */
package com.google.ads;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

public class AdView extends TextView {
    public AdView(Activity activity, AdSize size, String adUnitId) {
        super(activity);
        setText("AdMob ad");
        setGravity(Gravity.CENTER);
        setTextColor(Color.BLACK);
        setBackgroundColor(0xffffe082);
        setMinimumWidth((int) (size.width * getResources().getDisplayMetrics().density));
    }

    /**
     * Listener dropped, so no callback fires, unlike AdMob.
     */
    public void setAdListener(AdListener listener) {
    }

    /** No ad service is reached; the banner keeps its word. */
    public void loadAd(AdRequest request) {
    }
}
