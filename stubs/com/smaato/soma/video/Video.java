// Stands in for the Smaato SDK: video.Video, a skippable video ad; a loaded ad plays full screen in the project's VASTView.
package com.smaato.soma.video;

import android.app.Dialog;
import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.smaato.soma.AdSettings;
import com.smaato.soma.UserSettings;
import com.smaato.soma.internal.vast.VASTAd;

public class Video {
    /** What the stand-in service serves: a 30 s video, closed 3 s after its end, skippable after 15 s. */
    private static final int AD_SECONDS = 30;
    private static final int AUTO_CLOSE_SECONDS = 3;
    private static final int SKIP_SECONDS = 15;

    private final Context context;
    private final boolean rewarded;
    private final AdSettings adSettings = new AdSettings();
    private final UserSettings userSettings = new UserSettings();
    private VASTAdListener listener;
    private VASTAd vastAd;
    private Dialog dialog;

    public Video(Context context) {
        this(context, false);
    }

    Video(Context context, boolean rewarded) {
        this.context = context;
        this.rewarded = rewarded;
    }

    public void setVastAdListener(VASTAdListener listener) {
        this.listener = listener;
    }

    public AdSettings getAdSettings() {
        return adSettings;
    }

    public UserSettings getUserSettings() {
        return userSettings;
    }

    public void asyncLoadNewBanner() {
        vastAd = null;
        adSettings.request(rewarded ? "rewarded video" : "video", userSettings, () -> {
            vastAd = new VASTAd(Uri.parse("smaato-vast://video/" + adSettings.getPublisherId() + "/" + adSettings.getAdspaceId()), AD_SECONDS);
            if (listener != null) {
                listener.onReadyToShow();
            }
        }, () -> {
            if (listener != null) {
                listener.onFailedToLoadAd();
            }
        });
    }

    /**
     * Plays the loaded ad once in a VASTView: a click on it reaches the listener through the view,
     * it closes its auto-close time after its end, and back closes it at any time.
     */
    public void show() {
        if (vastAd == null) {
            return;
        }
        VASTView view = new VASTView(context, vastAd, rewarded, listener, AUTO_CLOSE_SECONDS, false, SKIP_SECONDS);
        vastAd = null;
        QuartileRelay quartiles = new QuartileRelay(view);
        view.setOnClickListener(v -> view.handleMediaPlayerClick());
        view.setOnVideoFinishedPlaying(() -> {
            RewardedVideoListener rewardedListener = view.getRewardedVideoListener();
            if (rewardedListener != null) {
                quartiles.relay();
                quartiles.stop();
                rewardedListener.onRewardedVideoCompleted();
            }
            new Handler(Looper.getMainLooper()).postDelayed(dialog::dismiss, view.getAutoCloseDuration() * 1000L);
        });
        listener.onWillShow();
        dialog = new Dialog(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        dialog.setContentView(view);
        dialog.setOnDismissListener(d -> {
            dialog = null;
            quartiles.stop();
            view.destroy();
            if (listener != null) {
                listener.onWillClose();
            }
        });
        dialog.show();
        view.start();
        RewardedVideoListener rewardedListener = view.getRewardedVideoListener();
        if (rewardedListener != null) {
            rewardedListener.onRewardedVideoStarted();
            quartiles.start();
        }
    }

    public void destroy() {
        listener = null;
        vastAd = null;
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    /**
     * Hands each quartile that the playing view has latched on to its rewarded listener, once and
     * in order: checked every second from the start until the video ends or the ad closes.
     */
    private static class QuartileRelay implements Runnable {
        private final Handler handler = new Handler(Looper.getMainLooper());
        private final VASTView view;
        private int relayed;

        QuartileRelay(VASTView view) {
            this.view = view;
        }

        void start() {
            handler.postDelayed(this, 1000L);
        }

        void stop() {
            handler.removeCallbacks(this);
        }

        @Override
        public void run() {
            relay();
            handler.postDelayed(this, 1000L);
        }

        /** Hands on the quartiles the view has latched since the last check. */
        void relay() {
            RewardedVideoListener listener = view.getRewardedVideoListener();
            if (relayed == 0 && view.isFirstQuartileHandled()) {
                relayed++;
                listener.onFirstQuartileCompleted();
            }
            if (relayed == 1 && view.isSecondQuartileHandled()) {
                relayed++;
                listener.onSecondQuartileCompleted();
            }
            if (relayed == 2 && view.isThirdQuartileHandled()) {
                relayed++;
                listener.onThirdQuartileCompleted();
            }
        }
    }
}
