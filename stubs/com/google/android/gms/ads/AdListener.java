/*
 * Stand-in for com.google.android.gms.ads.AdListener (Google Mobile Ads), own code written from
 * this project's calls. There is no ad service here: see InterstitialAd.
 */
package com.google.android.gms.ads;

/**
 * Told by InterstitialAd how its load went.
 */
public abstract class AdListener {

	public void onAdLoaded() {
	}

	public void onAdFailedToLoad(int errorCode) {
	}
}
