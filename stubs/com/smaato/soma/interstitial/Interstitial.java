// Stands in for the Smaato SDK: interstitial.Interstitial, a full-screen ad; a loaded ad shows as a plain dialog.
package com.smaato.soma.interstitial;

import android.app.AlertDialog;
import android.content.Context;
import android.widget.TextView;

import com.smaato.soma.AdSettings;
import com.smaato.soma.UserSettings;

public class Interstitial {
    private final Context context;
    private final AdSettings adSettings = new AdSettings();
    private final UserSettings userSettings = new UserSettings();
    private InterstitialAdListener listener;
    private String loadedAd;
    private AlertDialog dialog;

    public Interstitial(Context context) {
        this.context = context;
    }

    public void setInterstitialAdListener(InterstitialAdListener listener) {
        this.listener = listener;
    }

    public AdSettings getAdSettings() {
        return adSettings;
    }

    public UserSettings getUserSettings() {
        return userSettings;
    }

    public void asyncLoadNewBanner() {
        loadedAd = null;
        adSettings.request("interstitial", userSettings, () -> {
            loadedAd = "Smaato interstitial, ad space " + adSettings.getAdspaceId();
            if (listener != null) {
                listener.onReadyToShow();
            }
        }, () -> {
            if (listener != null) {
                listener.onFailedToLoadAd();
            }
        });
    }

    /** Shows the loaded ad once: a click on it opens the landing page, Close or back closes it. */
    public void show() {
        if (loadedAd == null) {
            return;
        }
        TextView ad = new TextView(context);
        ad.setText(loadedAd);
        // A click only reaches onWillOpenLandingPage and no landing page opens, unlike the SDK's
        // interstitial, which opens its click-through.
        ad.setOnClickListener(v -> {
            if (listener != null) {
                listener.onWillOpenLandingPage();
            }
        });
        loadedAd = null;
        listener.onWillShow();
        dialog = new AlertDialog.Builder(context).setView(ad).setNegativeButton("Close", null).create();
        dialog.setOnDismissListener(d -> {
            dialog = null;
            if (listener != null) {
                listener.onWillClose();
            }
        });
        dialog.show();
    }

    public void destroy() {
        listener = null;
        loadedAd = null;
        if (dialog != null) {
            dialog.dismiss();
        }
    }
}
