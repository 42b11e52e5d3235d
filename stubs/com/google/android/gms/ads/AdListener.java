// Stand-in for the ads service's AdListener: the service is not part of this project.
package com.google.android.gms.ads;

public abstract class AdListener {
	public void onAdClosed() {
	}
}
