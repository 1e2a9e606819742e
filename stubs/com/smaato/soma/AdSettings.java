// Stands in for the Smaato SDK: the ad settings an ad request carries, and the service's answer to it.
package com.smaato.soma;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class AdSettings {
    private long publisherId;
    private long adspaceId;
    private AdDimension adDimension = AdDimension.DEFAULT;

    public void setPublisherId(long publisherId) {
        this.publisherId = publisherId;
    }

    public long getPublisherId() {
        return publisherId;
    }

    public void setAdspaceId(long adspaceId) {
        this.adspaceId = adspaceId;
    }

    public long getAdspaceId() {
        return adspaceId;
    }

    public void setAdDimension(AdDimension adDimension) {
        this.adDimension = adDimension;
    }

    AdDimension getAdDimension() {
        return adDimension;
    }

    /**
     * Sends the request and answers it later on the main thread, as the service does: an ad for a
     * non-zero publisher and ad space, no ad otherwise.
     */
    public void request(String format, UserSettings userSettings, Runnable onAd, Runnable onNoAd) {
        Log.i(SOMA.TAG, format + " request publisher=" + publisherId + " adspace=" + adspaceId
                + " dimension=" + adDimension + " coppa=" + userSettings.isCOPPA());
        new Handler(Looper.getMainLooper()).post(publisherId != 0 && adspaceId != 0 ? onAd : onNoAd);
    }
}
