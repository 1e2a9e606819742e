// Stands in for the Smaato SDK: internal.vast.VASTAd, a video ad as the VAST answer describes it.
package com.smaato.soma.internal.vast;

import android.net.Uri;

public class VASTAd {
    private final Uri videoURL;
    private final int durationInSeconds;

    public VASTAd(Uri videoURL, int durationInSeconds) {
        this.videoURL = videoURL;
        this.durationInSeconds = durationInSeconds;
    }

    public Uri getVideoURL() {
        return videoURL;
    }

    public int getDurationInSeconds() {
        return durationInSeconds;
    }
}
