// Stands in for the Smaato SDK: BannerView, a banner ad; a loaded ad shows as a plain banner of its AdDimension.
package com.smaato.soma;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

import com.smaato.soma.bannerutilities.constant.BannerStatus;

import java.util.ArrayList;
import java.util.List;

public class BannerView extends BaseView {
    private final AdSettings adSettings = new AdSettings();
    private final UserSettings userSettings = new UserSettings();
    private final List<AdListenerInterface> adListeners = new ArrayList<>();
    private BannerStateListener bannerStateListener;
    private boolean scalingEnabled = true;

    public BannerView(Context context) {
        super(context);
    }

    public AdSettings getAdSettings() {
        return adSettings;
    }

    public UserSettings getUserSettings() {
        return userSettings;
    }

    /** With scaling the banner fills this view, without it keeps the size of its AdDimension. */
    public void setScalingEnabled(boolean scalingEnabled) {
        this.scalingEnabled = scalingEnabled;
    }

    public void addAdListener(AdListenerInterface listener) {
        adListeners.add(listener);
    }

    /**
     * This stub calls only onWillOpenLandingPage on this listener, because a click opens no
     * landing page. It never calls onWillCloseLandingPage, whereas the SDK reports both as its
     * landing page opens and closes.
     */
    public void setBannerStateListener(BannerStateListener listener) {
        bannerStateListener = listener;
    }

    public void asyncLoadNewBanner() {
        adSettings.request("banner", userSettings, () -> {
            showBanner(adSettings.getAdDimension());
            answer(BannerStatus.SUCCESS, null, null);
        }, () -> answer(BannerStatus.ERROR, "NO_AD_AVAILABLE", "no ad"));
    }

    public void destroy() {
        adListeners.clear();
        bannerStateListener = null;
        removeAllViews();
        if (getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).removeView(this);
        }
    }

    private void showBanner(AdDimension dimension) {
        float density = getResources().getDisplayMetrics().density;
        TextView ad = new TextView(getContext());
        ad.setText("Smaato " + dimension + " ad, ad space " + adSettings.getAdspaceId());
        ad.setGravity(Gravity.CENTER);
        ad.setBackgroundColor(Color.LTGRAY);
        ad.setOnClickListener(v -> {
            if (bannerStateListener != null) {
                bannerStateListener.onWillOpenLandingPage(this);
            }
        });
        removeAllViews();
        if (scalingEnabled) {
            addView(ad, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        } else {
            addView(ad, new LayoutParams((int) (dimension.widthDp * density), (int) (dimension.heightDp * density), Gravity.CENTER));
        }
    }

    private void answer(BannerStatus status, String errorCode, String errorMessage) {
        ReceivedBannerInterface received = new ReceivedBannerInterface() {
            @Override
            public BannerStatus getStatus() {
                return status;
            }

            @Override
            public String getErrorCode() {
                return errorCode;
            }

            @Override
            public String getErrorMessage() {
                return errorMessage;
            }
        };
        for (AdListenerInterface listener : new ArrayList<>(adListeners)) {
            listener.onReceiveAd(this, received);
        }
    }
}
