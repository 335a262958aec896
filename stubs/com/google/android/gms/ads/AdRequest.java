/*
 * Stand-in for com.google.android.gms.ads.AdRequest (Google Mobile Ads), own code written from
 * this project's calls. There is no ad service here, so a request carries nothing anywhere.
 */
package com.google.android.gms.ads;

/**
 * What InterstitialAd.loadAd asks for.
 */
public class AdRequest {

	public static final String DEVICE_ID_EMULATOR = "emulator";

	public static class Builder {

		public Builder addTestDevice(String deviceId) {
			return this;
		}

		public AdRequest build() {
			return new AdRequest();
		}
	}
}
