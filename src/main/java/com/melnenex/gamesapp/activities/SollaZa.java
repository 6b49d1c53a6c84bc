/*
 * Hosts the game screen in a libGDX AndroidApplication and reacts to integer codes the game sends
 * through eventListener. Each code is posted to messageHandler, so the work runs on the thread
 * that created the handler rather than on the caller's. Code 1 prepares an interstitial ad, code 2
 * shows it if it has loaded, and code 5 updates highScore.
 */
package com.melnenex.gamesapp.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import app.sollaza.PlaneGameScreen;
import app.sollaza.ValueListener;

import com.badlogic.gdx.backends.android.AndroidApplication;
import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;

public class SollaZa extends AndroidApplication {
	private InterstitialAd interstitialAd;
	private int highScore;
	/**
	 * Refers to messageHandler, which is declared further down; this works because the field is
	 * read only when onValue runs, after all field initializers have finished.
	 */
	private ValueListener eventListener = new ValueListener() {
		@Override
		public void onValue(int code) {
			messageHandler.sendEmptyMessage(code);
		}
	};

	private void onReady() {
	}

	private void onPrepare() {
	}

	private void loadInterstitialAd(){
		SharedPreferences pref = getSharedPreferences("sharedpref", MODE_PRIVATE);
		String placementId = pref.getString("interstitialad2", "");

		// The ad is created once; later code-1 messages do not reload it.
		if (interstitialAd == null) {
			interstitialAd = new InterstitialAd(this, placementId);
			interstitialAd.loadAd();
			interstitialAd.setAdListener(new InterstitialAdListener() {
				@Override
				public void onInterstitialDisplayed(Ad ad) {
				}

				@Override
				public void onInterstitialDismissed(Ad ad) {

				}

				@Override
				public void onError(Ad ad, AdError adError) {
					Log.d("GamesApp", "error: " + adError.getErrorMessage());
				}

				@Override
				public void onAdLoaded(Ad ad) {
					Log.d("GamesApp", "ad loaded");
				}

				@Override
				public void onAdClicked(Ad ad) {
				}
			
				@Override
				public void onLoggingImpression(Ad ad) {
				}
			});
		}
	}

	private void setupAds(){
		loadInterstitialAd();
	}

	private void showInterstitial(){
		// A show request made before the ad has loaded is dropped, with no retry.
		if (interstitialAd != null && interstitialAd.isAdLoaded()) {
			interstitialAd.show();
		}
	}

	/**
	 * Keeps the larger value: with highScore 40, a stored 55 raises it to 55 and a stored 30
	 * leaves it at 40.
	 */
	private void updateHighScore() {
		int score = PlaneGameScreen.gameStorage.getHighScore();
		if (highScore >= score) return;
		highScore= score;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent resultData) {
		super.onActivityResult(requestCode, resultCode, resultData);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		AndroidApplicationConfiguration config = new AndroidApplicationConfiguration();
		config.useAccelerometer = false;
		config.useCompass = false;
		// The game screen receives eventListener here, and that listener is its only way to reach
		// messageHandler.
		initialize(new PlaneGameScreen(this,getApplicationContext(),eventListener), config);

	}

	@Override
	protected void onDestroy() {
		// The ad exists only if code 1 arrived, hence the null check.
		if (interstitialAd != null) {
			interstitialAd.destroy();
		}
		super.onDestroy();
	}

	// Handles the codes the game screen reports through eventListener
	private Handler messageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 1:
					setupAds();
					onPrepare();
					onReady();
					break;
				case 2:
					showInterstitial();
					break;
				case 5:
					updateHighScore();
					break;
			}
		}
	};
}
