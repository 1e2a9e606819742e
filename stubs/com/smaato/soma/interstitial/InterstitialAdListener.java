// Stands in for the Smaato SDK: interstitial.InterstitialAdListener, told of an interstitial's states.
package com.smaato.soma.interstitial;

public interface InterstitialAdListener {
    void onReadyToShow();

    void onFailedToLoadAd();

    void onWillShow();

    void onWillClose();

    void onWillOpenLandingPage();
}
