// Stand-in for the ads service's interstitial: nothing is fetched, a request leaves an ad loaded
// and show() uses it up and closes it at once, as a person closing the ad would.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

public class InterstitialAd {
	private AdListener listener;
	private boolean loaded = false;

	public InterstitialAd(Context context) {
	}

	public void setAdUnitId(String adUnitId) {
	}

	public void setAdListener(AdListener listener) {
		this.listener = listener;
	}

	public void loadAd(AdRequest request) {
		loaded = true;
	}

	/**
	 * Always false here; the real ad reports true while a request is pending.
	 */
	public boolean isLoading() {
		return false;
	}

	public boolean isLoaded() {
		return loaded;
	}

	public void show() {
		if (loaded) {
			loaded = false;
			Log.i("InterstitialAd", "show");
			if (listener != null) {
				listener.onAdClosed();
			}
		}
	}
}
