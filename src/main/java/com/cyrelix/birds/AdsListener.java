/*
 * Callback that receives the chosen ad name and a success flag.
 */
package com.cyrelix.birds;

public interface AdsListener {
	public void onSelectAd(String name, boolean r);
}
