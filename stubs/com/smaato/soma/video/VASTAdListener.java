// Stands in for the Smaato SDK: video.VASTAdListener, told of a video ad's states.
package com.smaato.soma.video;

public interface VASTAdListener {
    void onReadyToShow();

    void onFailedToLoadAd();

    void onWillShow();

    void onWillClose();

    void onWillOpenLandingPage();
}
