/*
 * A horizontal LinearLayout that adds a banner ad to itself when constructed. init draws a random
 * boolean. When online, true picks an AppLovin banner and false picks an AppBrain banner, and when
 * offline it picks AppBrain. An AppLovin load failure removes that view and adds an AppBrain one
 * in its place. An exception while building either banner calls init again for a fresh draw. Each
 * banner is animated in by createAnimation with isOutAnimation false, using the style held in
 * bannerAnimation.
 */
package com.elnevio.hd.all.video.downloader.utils;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.util.AttributeSet;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;

import com.appbrain.AppBrainBanner;
import com.applovin.adview.AppLovinAdView;
import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdSize;

import java.util.Random;

public class BannerAdView extends LinearLayout {
	private AppLovinAdView adApplovin;
	private AppBrainBanner adAppBrain;
	private Context context;
	/**
	 * Holds the random network choice. init draws it again on every call, so the flips after use
	 * do not carry over to the next draw.
	 */
	boolean flag = false;
	boolean isDatafetched = false;
	/**
	 * Style for incoming banners. Only the out-animation path of createAnimation changes it, so
	 * in-animations stay "fade" unless that path has run.
	 */
	String bannerAnimation = "fade";

	public BannerAdView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		init();
	}

	public BannerAdView(Context context) {
		super(context);
		this.context = context;
		init();
	}

	private void init() {
		Random rand = new Random();
		flag = rand.nextBoolean();
		if (checkInternetConnection(context)) {
			if (flag) {
				flag=false;
				initApplovin();
			} else {
				initAppBrain();
				flag=true;
			}
		} else {
			initAppBrain();
		}

	}

	/**
	 * Returns true only when an active network exists and reports itself both available and
	 * connected.
	 */
	private boolean checkInternetConnection(Context ctx) {
		ConnectivityManager connectivityManager = (ConnectivityManager) ctx
				.getSystemService(Context.CONNECTIVITY_SERVICE);

		if (connectivityManager.getActiveNetworkInfo() == null
				|| !connectivityManager.getActiveNetworkInfo().isAvailable()
				|| !connectivityManager.getActiveNetworkInfo().isConnected()) {
			return false;
		} else {
			return true;
		}
	}

	/**
	 * The context is cast to Activity. Any other context throws here, and the catch retries
	 * through init(). A failed ad load puts an AppBrain banner in its place.
	 */
	private void initApplovin() {

		try {
			adApplovin = new AppLovinAdView(AppLovinAdSize.BANNER,
					(Activity) context);
			adApplovin.loadNextAd();
			adApplovin.setAdLoadListener(new AppLovinAdLoadListener() {
				@Override
				public void failedToReceiveAd(final int errorCode) {
					// The failed AppLovin view is removed first, so the layout does not hold both
					// banners.
					removeView(adApplovin);
					initAppBrain();
				}

				@Override
				public void adReceived(AppLovinAd ad) {
					Animation myAnim = createAnimation(false);
					if (myAnim != null) {
						adApplovin.startAnimation(myAnim);
					}
				}
			});
			// The view is added at full width before any ad arrives, and adReceived later animates
			// it in place.
			addView(adApplovin, new LayoutParams(android.view.ViewGroup.LayoutParams.FILL_PARENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT));
		} catch (Exception e) {
			init();
		}

	}

	/**
	 * Adds the AppBrain banner at full width and animates it in at once, with no load callback. If
	 * an exception occurs, it prints the trace and draws again through init.
	 */
	private void initAppBrain() {

		try {
			 adAppBrain = new AppBrainBanner(context);
			 LayoutParams params = new LayoutParams(android.view.ViewGroup.LayoutParams.FILL_PARENT,
	                    android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
			 adAppBrain.setLayoutParams(params);
			
			addView(adAppBrain);
			Animation myAnim = createAnimation(false);
			if (myAnim != null) {
				adAppBrain.startAnimation(myAnim);
			}

		} catch (Exception e) {
			e.printStackTrace();
			init();
		}
	}

	/**
	 * Ignores its argument and picks one of three style names with equal chance: 0 gives "fade", 1
	 * gives "left_to_right" and 2 gives "top_down".
	 */
	private String getAnimationType(boolean isOutAnimation) {
		String animation = "fade";

		Random rand = new Random();
		int anim = rand.nextInt(3);
		switch (anim) {
		case 0:
			animation = "fade";
			break;
		case 1:
			animation = "left_to_right";
			break;
		case 2:
			animation = "top_down";
			break;
		}
		return animation;
	}

	/**
	 * Out-animations first redraw the style, then move the banner away: a fade to transparent over
	 * 700 ms, or a slide right or down by one parent width or height over 900 ms. In-animations
	 * reuse the stored style and bring the banner to rest: a fade in over 1200 ms, or a 900 ms
	 * slide from one parent size to the left or above. An unknown style returns null, which
	 * callers skip.
	 */
	private Animation createAnimation(boolean isOutAnimation) {
		Animation myAnim = null;

		if (isOutAnimation) {
			bannerAnimation = getAnimationType(isOutAnimation);
			if (bannerAnimation != null && bannerAnimation.equals("fade")) {
				myAnim = new AlphaAnimation(1.0f, 0.0f);
				myAnim.setDuration(700l);
			} else if (bannerAnimation != null
					&& bannerAnimation.equals("left_to_right")) {
				myAnim = new TranslateAnimation(Animation.RELATIVE_TO_PARENT,
						0.0f, Animation.RELATIVE_TO_PARENT, 1.0f,
						Animation.RELATIVE_TO_PARENT, 0.0f,
						Animation.RELATIVE_TO_PARENT, 0.0f);
				myAnim.setDuration(900);
				myAnim.setInterpolator(new AccelerateInterpolator());
			} else if (bannerAnimation != null
					&& bannerAnimation.equals("top_down")) {
				myAnim = new TranslateAnimation(Animation.RELATIVE_TO_PARENT,
						0.0f, Animation.RELATIVE_TO_PARENT, 0.0f,
						Animation.RELATIVE_TO_PARENT, 0.0f,
						Animation.RELATIVE_TO_PARENT, 1.0f);
				myAnim.setDuration(900);
				myAnim.setInterpolator(new AccelerateInterpolator());
			}
		} else {
			if (bannerAnimation != null && bannerAnimation.equals("fade")) {
				myAnim = new AlphaAnimation(0.0f, 1.0f);
				myAnim.setDuration(1200l);
			} else if (bannerAnimation != null
					&& bannerAnimation.equals("left_to_right")) {
				myAnim = new TranslateAnimation(Animation.RELATIVE_TO_PARENT,
						-1.0f, Animation.RELATIVE_TO_PARENT, 0.0f,
						Animation.RELATIVE_TO_PARENT, 0.0f,
						Animation.RELATIVE_TO_PARENT, 0.0f);
				myAnim.setDuration(900);
				myAnim.setInterpolator(new AccelerateInterpolator());
			} else if (bannerAnimation != null
					&& bannerAnimation.equals("top_down")) {
				myAnim = new TranslateAnimation(Animation.RELATIVE_TO_PARENT,
						0.0f, Animation.RELATIVE_TO_PARENT, 0.0f,
						Animation.RELATIVE_TO_PARENT, -1.0f,
						Animation.RELATIVE_TO_PARENT, 0.0f);
				myAnim.setDuration(900);
				myAnim.setInterpolator(new AccelerateInterpolator());
			}
		}
		return myAnim;
	}


}
