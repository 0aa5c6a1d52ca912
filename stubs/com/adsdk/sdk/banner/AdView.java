/* Stand-in for the MobFox ad SDK, which no registry serves: it shows no real ads, only a word in the banner
 * place, so that the app runs and shows which provider was chosen. */
package com.adsdk.sdk.banner;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

import com.adsdk.sdk.AdListener;

public class AdView extends TextView {
    public AdView(Context context, String requestUrl, String publisherId, boolean includeLocation, boolean animation) {
        super(context);
        setText("MobFox ad");
        setGravity(Gravity.CENTER);
        setTextColor(Color.BLACK);
        setBackgroundColor(0xffb3e5fc);
    }

    /**
     * Listener dropped: no callbacks, unlike the MobFox SDK.
     */
    public void setAdListener(AdListener listener) {
    }
}
