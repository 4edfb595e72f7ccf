package com.cydarex.player.ads;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;

/**
 * The ad slot of the player layouts. It shows an Ad Manager banner (createAd, then any
 * setAdCustomTargeting, then loadAd) or a sync banner from a cue point's companion (showFSAd).
 */
public class FS_AdView extends FrameLayout implements FS_BannerView.BannerListener {
    private PublisherAdView publisherAdView;
    private PublisherAdRequest.Builder adRequestBuilder;
    private FS_BannerView bannerView;
    private String bannerTrackingURL;

    public FS_AdView(Context context) {
        super(context);
    }

    public FS_AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FS_AdView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void createAd(String unitId, AdSize adSize) {
        publisherAdView = new PublisherAdView(getContext());
        publisherAdView.setAdUnitId(unitId);
        publisherAdView.setAdSizes(adSize);
        publisherAdView.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                // a failed banner still takes its size: the slot folds away without it
                closeAd();
            }
        });
        adRequestBuilder = new PublisherAdRequest.Builder();
        addView(publisherAdView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    /**
     * Adds a key-value pair to the request of the banner made by createAd.
     */
    public void setAdCustomTargeting(String key, String value) {
        if (adRequestBuilder != null) {
            adRequestBuilder.addCustomTargeting(key, value);
        }
    }

    public void loadAd() {
        if (publisherAdView != null && adRequestBuilder != null) {
            publisherAdView.loadAd(adRequestBuilder.build());
        }
    }

    /**
     * Removes and destroys the Ad Manager banner; createAd makes a new one.
     */
    public void closeAd() {
        if (publisherAdView != null) {
            removeView(publisherAdView);
            publisherAdView.destroy();
            publisherAdView = null;
        }
        adRequestBuilder = null;
    }

    /**
     * Removes both the Ad Manager banner and the sync banner.
     */
    public void releaseAd() {
        closeAd();
        closeFSAd();
    }

    /**
     * Shows the companion of a SyncBannerXMLHandler bundle, the mobile banner ("MB" keys) when it
     * has one, in an FS_BannerView. Its tracking URL is called once the banner has loaded.
     */
    public void showFSAd(Bundle syncBannerAd) {
        closeFSAd();
        String key = syncBannerAd.getBoolean("hasMobileBanner", false) ? "MB" : "";
        Bundle companionAds = new Bundle();
        companionAds.putString("width", syncBannerAd.getString("width" + key));
        companionAds.putString("height", syncBannerAd.getString("height" + key));
        companionAds.putString("iFrameResource", syncBannerAd.getString("iFrameResource" + key));
        companionAds.putString("staticResource", syncBannerAd.getString("staticResource" + key));
        companionAds.putString("staticResourceType", syncBannerAd.getString("staticResourceType"));
        companionAds.putString("htmlResource", syncBannerAd.getString("htmlResource" + key));
        companionAds.putString("clickThrough", syncBannerAd.getString("clickThroughURL" + key));
        Bundle adBundle = new Bundle();
        adBundle.putBundle("companionAds", companionAds);
        bannerTrackingURL = syncBannerAd.getString("trackingURL" + key);

        bannerView = new FS_BannerView(getContext());
        bannerView.setListener(this);
        addView(bannerView);
        bannerView.setView(adBundle);
    }

    public void closeFSAd() {
        if (bannerView != null) {
            removeView(bannerView);
            bannerView.release();
        }
    }

    @Override
    public void onBannerLoaded(FS_BannerView ad) {
        new Tracker(getContext(), bannerTrackingURL, null);
    }

    @Override
    public void onBannerError(FS_BannerView ad, int errorCode) {
        removeView(ad);
        ad.destroy();
        bannerView = null;
    }

    @Override
    public void onBannerCleared(FS_BannerView ad) {
        bannerView = null;
    }
}
