// Stands in for the Smaato SDK: video.RewardedVideo, a video ad that rewards being watched to its end.
package com.smaato.soma.video;

import android.content.Context;

public class RewardedVideo extends Video {
    public RewardedVideo(Context context) {
        super(context, true);
    }

    public void setRewardedVideoListener(RewardedVideoListener listener) {
        setVastAdListener(listener);
    }
}
