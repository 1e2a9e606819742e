// Stands in for the Smaato SDK: BannerStateListener, told when a banner's landing page opens or closes.
package com.smaato.soma;

public interface BannerStateListener {
    void onWillOpenLandingPage(BaseView baseView);

    void onWillCloseLandingPage(BaseView baseView);
}
