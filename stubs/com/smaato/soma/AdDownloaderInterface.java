// Stands in for the Smaato SDK: AdDownloaderInterface, what fetched an ad.
package com.smaato.soma;

public interface AdDownloaderInterface {
}
