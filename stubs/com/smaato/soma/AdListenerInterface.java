// Stands in for the Smaato SDK: AdListenerInterface, told of each banner answer.
package com.smaato.soma;

public interface AdListenerInterface {
    void onReceiveAd(AdDownloaderInterface adDownloader, ReceivedBannerInterface receivedBanner);
}
