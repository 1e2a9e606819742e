/*
 * Plays a VAST ad's video in a VideoView subclass and tracks how far playback has got, using
 * one-way flags for impression, start and the three quartiles. Public and listener entry points
 * such as start, destroy and onCompletion are thin wrappers that check DexBridge.isSDKEnabled,
 * time the call with StartTimeStats and delegate to a matching ...Impl method that holds the
 * logic. The constructor stores the ad and options, then init gives the player the ad's URI and
 * registers this view as its listener for prepared, completion, error and touch events. start
 * begins playback and a once-a-second poller on the shared Handler, which derives a percentage and
 * sets the flags. Completion ends polling and notifies an OnVideoFinishedPlaying callback, while
 * error, finish and destroy cancel the poller and pause, with destroy also dropping the ad and
 * listeners.
 */
package com.smaato.soma.video;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.VideoView;

import com.ixdenor.analytics.mobile.sma.NativeVideoTracker;
import com.safedk.android.analytics.StartTimeStats;
import com.safedk.android.internal.DexBridge;
import com.safedk.android.utils.Logger;
import com.smaato.soma.internal.extensions.Extension;
import com.smaato.soma.internal.vast.VASTAd;

import java.util.Collection;
import java.util.Map;

/**
 * The view registers itself for all four listener roles in initImpl, so player events and the
 * progress poller read and write the fields of one object.
 */
public class VASTView extends VideoView implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, View.OnTouchListener {
    /**
     * Created with the no-argument constructor, so it binds to the Looper of the thread that
     * builds the view, which must have one. The poller runs there, and both
     * startTrackingProgressImpl and finishImpl clear every pending message on it by passing a null
     * token.
     */
    Handler handler;
    /**
     * Supplies the video URI and declared duration that initImpl reads; destroyImpl sets it to
     * null, after which initImpl would throw on it.
     */
    private VASTAd mVastAd;
    /**
     * Gates getRewardedVideoListenerImpl: the listener is handed back as a RewardedVideoListener
     * only while this is true.
     */
    private boolean rewardedVideo;
    /**
     * Set by onCompletionImpl and never cleared afterwards; once it is true, the poller's next
     * tick returns without rescheduling, which ends the cycle.
     */
    private boolean isVideoCompleted;
    private boolean isAutoCloseDisabled;
    /**
     * The ad's declared length in seconds, kept apart from the player's millisecond getDuration,
     * which is what the poller divides by.
     */
    private long videoDuration;
    /**
     * The default of 3 holds until the constructor's setter overwrites it, and it stays if the
     * constructor returns early at the measurement gate.
     */
    private int autoCloseDuration;
    /**
     * The three quartile flags flip from false to true once the poller sees 25, 50 and 75 percent
     * respectively, and they never flip back.
     */
    private boolean firstQuartileHandled;
    private boolean secondQuartileHandled;
    private boolean thirdQuartileHandled;
    /**
     * Stored exactly as passed to the constructor and only handed out by getVideoSkipInterval; the
     * default of 15 survives only when the constructor returns early.
     */
    private int mVideoSkipInterval;
    /**
     * isImpressionFired is set on the poller's very first tick whatever the position, and
     * isStartFired is set once playback reaches 5 percent.
     */
    private boolean isImpressionFired;
    private boolean isStartFired;
    private boolean isFullScreenFired;
    /**
     * Optional. A null listener means landing-page notifications are skipped and
     * getRewardedVideoListenerImpl returns null.
     */
    private VASTAdListener vastAdListener;
    /**
     * destroyImpl stops this tracker through stopTracking only when it is non-null.
     */
    private NativeVideoTracker videoTracker;
    /**
     * Called once per completion from onCompletionImpl; destroyImpl clears it so the finished view
     * no longer references the callback.
     */
    private OnVideoFinishedPlaying onVideoFinishedPlaying;

    /**
     * Assigns every field a default before the measurement gate, so the view holds defined values
     * even when construction stops early.
     */
    private VASTView(final Context context, final VASTAd vastAd, final boolean rewarded, @Nullable final VASTAdListener vastAdListener, final int autoCloseDuration, final boolean disableAutoClose, final int videoSkipInterval, final StartTimeStats startTimeStats) {
        super(context);
        this.handler = new Handler();
        this.videoDuration = 0L;
        this.firstQuartileHandled = false;
        this.secondQuartileHandled = false;
        this.thirdQuartileHandled = false;
        this.isImpressionFired = false;
        this.isStartFired = false;
        this.isFullScreenFired = false;
        this.rewardedVideo = false;
        this.isVideoCompleted = false;
        this.isAutoCloseDisabled = false;
        this.autoCloseDuration = 3;
        this.mVideoSkipInterval = 15;
        Logger.d("SmaatoSOMASDK|SafeDK: Execution> Lcom/smaato/soma/video/VASTView;-><init>(Landroid/content/Context;Lcom/smaato/soma/internal/vast/VASTAd;ZLcom/smaato/soma/video/VASTAdListener;IZI)V");
        // The measurement started here is stopped by the public constructor
        if (!DexBridge.startMeasureIfSDKEnabled("com.smaato|Lcom/smaato/soma/video/VASTView;-><init>(Landroid/content/Context;Lcom/smaato/soma/internal/vast/VASTAd;ZLcom/smaato/soma/video/VASTAdListener;IZI)V")) {
            // Returning here leaves the defaults in place, with no ad stored, no video URI set and
            // no listeners registered.
            return;
        }
        // The ad must be stored before init because initImpl reads its URI and duration from
        // mVastAd. These setters pass through the gated wrappers, each of which does nothing while
        // the SDK is disabled.
        setVastAd(vastAd);
        setIsRewardedVideo(rewarded);
        setVastAdListener(vastAdListener);
        setAutoCloseDuration(autoCloseDuration);
        disableAutoClose(disableAutoClose);
        // Written to the field directly, making it the only constructor option not routed through
        // a gated setter.
        this.mVideoSkipInterval = videoSkipInterval;
        // Runs last, after every option is stored, so the player is bound only to a fully
        // configured view.
        init();
    }

    /**
     * Delegates to the private constructor with the shared StartTimeStats instance and then stops
     * the timing that constructor began, so the whole construction is measured as one span.
     */
    public VASTView(final Context context, final VASTAd vastAd, final boolean rewarded, @Nullable final VASTAdListener vastAdListener, final int autoCloseDuration, final boolean disableAutoClose, final int videoSkipInterval) {
        this(context, vastAd, rewarded, vastAdListener, autoCloseDuration, disableAutoClose, videoSkipInterval, StartTimeStats.getInstance());
        Logger.d("SmaatoSOMASDK|SafeDK: Execution> Lcom/smaato/soma/video/VASTView;-><init>(Landroid/content/Context;Lcom/smaato/soma/internal/vast/VASTAd;ZLcom/smaato/soma/video/VASTAdListener;IZI)V");
        StartTimeStats.getInstance().stopMeasure("Lcom/smaato/soma/video/VASTView;-><init>(Landroid/content/Context;Lcom/smaato/soma/internal/vast/VASTAd;ZLcom/smaato/soma/video/VASTAdListener;IZI)V");
    }

    /**
     * Setting the URI makes VideoView open the media, and registering this view for each listener
     * routes prepared, completion, error and touch events to the gated wrappers below. A null
     * mVastAd makes the first line throw NullPointerException, so setVastAd must have stored an ad
     * first.
     */
    private void initImpl() {
        setVideoURI(this.mVastAd.getVideoURL());
        setOnPreparedListener(this);
        setOnCompletionListener(this);
        setOnTouchListener(this);
        setOnErrorListener(this);
        this.videoDuration = this.mVastAd.getDurationInSeconds();
    }

    /**
     * With the SDK disabled the view reports a 0 by 0 size so it takes no room in its parent;
     * otherwise VideoView's own measurement sizes it to the video.
     */
    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        if (!DexBridge.isSDKEnabled("com.smaato")) {
            setMeasuredDimension(0, 0);
            return;
        }

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * Playback starts before the poller is posted, so the poller's first tick, queued with no
     * delay, runs against a player that has already been told to start.
     */
    public void startImpl() {
        super.start();
        startTrackingProgress();
    }

    /**
     * Clears every pending message on the handler before posting. This means a second start, for
     * example after finish paused the video, restarts a single poller instead of stacking two that
     * would each reschedule themselves.
     */
    private void startTrackingProgressImpl() {
        handler.removeCallbacksAndMessages(null);
        // Polls the playback position once a second and marks the reached progress events
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Ends the cycle without rescheduling once completion has been recorded.
                if (isVideoCompleted) {
                    return;
                }
                int duration = getDuration();
                // Integer percentage of the player's position over its duration, both in
                // milliseconds. At 5500 of 20000 it is 550000 / 20000 = 27, which is enough for
                // start and the first quartile but not for 50. A duration of 0 or less, as before
                // the media is prepared, gives 0, so no threshold beyond the impression is
                // reached.
                int percent = duration > 0 ? (getCurrentPosition() * 100) / duration : 0;
                // Rescheduling comes before the flag updates, so the poller keeps ticking every
                // second until completion is recorded or the handler is cleared.
                handler.postDelayed(this, 1000L);
                // Records only that a first tick happened, regardless of playback position.
                if (!isImpressionFired) {
                    isImpressionFired = true;
                }
                // Each threshold flag flips once and stays set. A jump past several thresholds
                // between ticks sets them all on one tick: a seek to 80 percent sets start and all
                // three quartiles together.
                if (!isStartFired && percent >= 5) {
                    isStartFired = true;
                }
                if (!firstQuartileHandled && percent >= 25) {
                    firstQuartileHandled = true;
                }
                if (!secondQuartileHandled && percent >= 50) {
                    secondQuartileHandled = true;
                }
                if (!thirdQuartileHandled && percent >= 75) {
                    thirdQuartileHandled = true;
                }
            }
        }, 0L);
    }

    /**
     * Runs once the media is ready. The size-change listener asks for a new layout whenever the
     * video's dimensions become known or change, so VideoView's onMeasure can fit the view to
     * them.
     */
    public void onPreparedImpl(final MediaPlayer mp) {
        mp.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener() {
            @Override
            public void onVideoSizeChanged(final MediaPlayer player, final int width, final int height) {
                VASTView.this.requestLayout();
            }
        });
    }

    /**
     * Scans the extensions in iteration order and returns the configuration map of the first one
     * whose name equals the looked-for name ignoring case, stopping at that match. Returns null
     * when the collection is empty or nothing matches. Throws NullPointerException on a null
     * collection or on an extension with a null name.
     */
    private static Map<String, String> getMoatParamsImpl(final Collection<Extension> extensions) {
        Map<String, String> result = null;
        for (Extension currentExtension : extensions) {
            if (currentExtension.getName().equalsIgnoreCase("moat")) {
                result = currentExtension.getConf();
                break;
            }
        }
        return result;
    }

    /**
     * Records completion before calling back, so the callback sees the final state and the poller
     * stops on its next tick; with no callback set, only the flag changes.
     */
    public void onCompletionImpl(final MediaPlayer mp) {
        this.isVideoCompleted = true;
        if (this.onVideoFinishedPlaying != null) {
            this.onVideoFinishedPlaying.onVideoFinishedPlaying();
        }
    }

    /**
     * Stops polling and pauses through finish, then returns true so VideoView treats the error as
     * handled and skips its default error handling.
     */
    public boolean onErrorImpl(final MediaPlayer mp, final int what, final int extra) {
        this.finish();
        return true;
    }

    /**
     * Returns false, so touches are never consumed here and pass on to the view's normal touch
     * handling.
     */
    public boolean onTouchImpl(final View v, final MotionEvent event) {
        return false;
    }

    /**
     * Tells the listener that a landing page is about to open. The listener is read through the
     * gated getter twice, and any exception from it is swallowed so it never reaches
     * handleMediaPlayerClick's caller.
     */
    private void callVideoOnClickListenerImpl() {
        try {
            if (this.getVastAdListener() != null) {
                this.getVastAdListener().onWillOpenLandingPage();
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Notifies the listener, then returns false in every case, leaving the click unconsumed for
     * whoever called it.
     */
    public boolean handleMediaPlayerClickImpl() {
        this.callVideoOnClickListener();
        return false;
    }

    /**
     * Clears the poller before pausing, so no tick runs against the paused player. The player is
     * paused rather than released, so a later start resumes playback and restarts polling. Any
     * exception is swallowed.
     */
    public void finishImpl() {
        try {
            this.handler.removeCallbacksAndMessages(null);
            this.pause();
        } catch (Exception ex) {
        }
    }

    public VASTAd getVastAdImpl() {
        return this.mVastAd;
    }

    public void setVastAdImpl(final VASTAd vastAd) {
        this.mVastAd = vastAd;
    }

    @Nullable
    public VASTAdListener getVastAdListenerImpl() {
        return this.vastAdListener;
    }

    public void setVastAdListenerImpl(final VASTAdListener vastAdListener) {
        this.vastAdListener = vastAdListener;
    }

    public boolean isAutoCloseDisabledImpl() {
        return this.isAutoCloseDisabled;
    }

    public void disableAutoCloseImpl(final boolean disable) {
        this.isAutoCloseDisabled = disable;
    }

    public int getAutoCloseDurationImpl() {
        return this.autoCloseDuration;
    }

    public void setAutoCloseDurationImpl(final int autoCloseDuration) {
        this.autoCloseDuration = autoCloseDuration;
    }

    /**
     * Tears down in order: stop the tracker if one exists, stop polling and pause, then drop the
     * finish callback, the listener and the ad. An exception at any step silently skips the
     * remaining ones. Afterwards the view holds no ad.
     */
    public void destroyImpl() {
        try {
            if (this.videoTracker != null) {
                stopTracking(this.videoTracker);
            }
            this.finish();
            this.onVideoFinishedPlaying = null;
            this.setVastAdListener(null);
            this.setVastAd(null);
        } catch (Exception ex) {
        }
    }

    public OnVideoFinishedPlaying getOnVideoFinishedPlayingImpl() {
        return this.onVideoFinishedPlaying;
    }

    public void setOnVideoFinishedPlayingImpl(final OnVideoFinishedPlaying onVideoFinishedPlaying) {
        this.onVideoFinishedPlaying = onVideoFinishedPlaying;
    }

    public boolean isRewardedVideoImpl() {
        return this.rewardedVideo;
    }

    protected void setIsRewardedVideoImpl(final boolean rewardedVideo) {
        this.rewardedVideo = rewardedVideo;
    }

    /**
     * Hands the listener back only when the view is rewarded and the listener implements
     * RewardedVideoListener. A rewarded view with a plain VASTAdListener gets null, and so does
     * any non-rewarded view.
     */
    @Nullable
    public RewardedVideoListener getRewardedVideoListenerImpl() {
        if (this.isRewardedVideo() && this.vastAdListener != null && this.vastAdListener instanceof RewardedVideoListener) {
            return (RewardedVideoListener) this.vastAdListener;
        }
        return null;
    }

    public int getVideoSkipIntervalImpl() {
        return this.mVideoSkipInterval;
    }

    /**
     * Reports a flag set by the progress poller; it stays false until start has run and playback
     * has reached the threshold.
     */
    public boolean isFirstQuartileHandledImpl() {
        return this.firstQuartileHandled;
    }

    public boolean isSecondQuartileHandledImpl() {
        return this.secondQuartileHandled;
    }

    public boolean isThirdQuartileHandledImpl() {
        return this.thirdQuartileHandled;
    }

    public boolean isImpressionFiredImpl() {
        return this.isImpressionFired;
    }

    public boolean isStartFiredImpl() {
        return this.isStartFired;
    }

    public boolean isFullScreenFiredImpl() {
        return this.isFullScreenFired;
    }

    // Every entry point below is measured by SafeDK and skipped while the SDK is disabled.

    private void callVideoOnClickListener() {
        Logger.d("SmaatoSOMASDK|SafeDK: Execution> Lcom/smaato/soma/video/VASTView;->callVideoOnClickListener()V");
        // While disabled, the landing-page notification is dropped entirely.
        if (!DexBridge.isSDKEnabled("com.smaato")) {
            return;
        }

        final StartTimeStats startTimeStats = StartTimeStats.getInstance();
        startTimeStats.startMeasure("com.smaato", "Lcom/smaato/soma/video/VASTView;->callVideoOnClickListener()V");
        callVideoOnClickListenerImpl();
        startTimeStats.stopMeasure("Lcom/smaato/soma/video/VASTView;->callVideoOnClickListener()V");
    }

    private static Map<String, String> getMoatParams(final Collection<Extension> collection) {
        Logger.d("SmaatoSOMASDK|SafeDK: Execution> Lcom/smaato/soma/video/VASTView;->getMoatParams(Ljava/util/Collection;)Ljava/util/Map;");
        if (!DexBridge.isSDKEnabled("com.smaato")) {
            // While disabled, the extensions are not scanned, and the result comes from
            // DexBridge.generateEmptyObject for the Map type.
            return (Map<String, String>) DexBridge.generateEmptyObject("Ljava/util/Map;");
        }

        final StartTimeStats startTimeStats = StartTimeStats.getInstance();
        startTimeStats.startMeasure("com.smaato", "Lcom/smaato/soma/video/VASTView;->getMoatParams(Ljava/util/Collection;)Ljava/util/Map;");
        Map<String, String> methodReturn = getMoatParamsImpl(collection);
        startTimeStats.stopMeasure("Lcom/smaato/soma/video/VASTView;->getMoatParams(Ljava/util/Collection;)Ljava/util/Map;");
        return methodReturn;
    }

    private void init() {
        Logger.d("SmaatoSOMASDK|SafeDK: Execution> Lcom/smaato/soma/video/VASTView;->init()V");
        // While disabled, the player gets no URI and no listeners, so nothing plays through this
        // path.
        if (!DexBridge.isSDKEnabled("com.smaato")) {
            return;
        }

        final StartTimeStats startTimeStats = StartTimeStats.getInstance();
        startTimeStats.startMeasure("com.smaato", "Lcom/smaato/soma/video/VASTView;->init()V");
        initImpl();
        startTimeStats.stopMeasure("Lcom/smaato/soma/video/VASTView;->init()V");
    }

    /**
     * Gated on the "com.ixdenor.analytics" key rather than the one used elsewhere in this class. The
     * tracker must be non-null because it is dereferenced unchecked.
     */
    public static void stopTracking(final NativeVideoTracker tracker) {
        Logger.d("MoatAnalytics|SafeDK: Call> Lcom/ixdenor/analytics/mobile/sma/NativeVideoTracker;->stopTracking()V");
        if (!DexBridge.isSDKEnabled("com.ixdenor.analytics")) {
            return;
        }

        final StartTimeStats startTimeStats = StartTimeStats.getInstance();
        startTimeStats.startMeasure("com.ixdenor.analytics", "Lcom/ixdenor/analytics/mobile/sma/NativeVideoTracker;->stopTracking()V");
        tracker.stopTracking();
        startTimeStats.stopMeasure("Lcom/ixdenor/analytics/mobile/sma/NativeVideoTracker;->stopTracking()V");
    }

    private void startTrackingProgress() {
        Logger.d("SmaatoSOMASDK|SafeDK: Execution> Lcom/smaato/soma/video/VASTView;->startTrackingProgress()V");
        if (!DexBridge.isSDKEnabled("com.smaato")) {
            // While disabled, no poller is posted, so every progress flag stays false.
            return;
        }

        final StartTimeStats startTimeStats = StartTimeStats.getInstance();
        startTimeStats.startMeasure("com.smaato", "Lcom/smaato/soma/video/VASTView;->startTrackingProgress()V");
        startTrackingProgressImpl();
        startTimeStats.stopMeasure("Lcom/smaato/soma/video/VASTView;->startTrackingProgress()V");
    }

    public void destroy() {
        Logger.d("SmaatoSOMASDK|SafeDK: Execution> Lcom/smaato/soma/video/VASTView;->destroy()V");
        // While disabled, nothing is torn down: the tracker, callback, listener and ad all stay
        // referenced.
        if (!DexBridge.isSDKEnabled("com.smaato")) {
            return;
        }

        final StartTimeStats startTimeStats = StartTimeStats.getInstance();
        startTimeStats.startMeasure("com.smaato", "Lcom/smaato/soma/video/VASTView;->destroy()V");
        destroyImpl();
        startTimeStats.stopMeasure("Lcom/smaato/soma/video/VASTView;->destroy()V");
    }

    public void disableAutoClose(final boolean autoCloseDisabled) {
        Logger.d("SmaatoSOMASDK|SafeDK: Execution> Lcom/smaato/soma/video/VASTView;->disableAutoClose(Z)V");
        if (!DexBridge.isSDKEnabled("com.smaato")) {
            return;
        }

        final StartTimeStats startTimeStats = StartTimeStats.getInstance();
        startTimeStats.startMeasure("com.smaato", "Lcom/smaato/soma/video/VASTView;->disableAutoClose(Z)V");
        disableAutoCloseImpl(autoCloseDisabled);
        startTimeStats.stopMeasure("Lcom/smaato/soma/video/VASTView;->disableAutoClose(Z)V");
    }

    public void finish() {
        Logger.d("SmaatoSOMASDK|SafeDK: Execution> Lcom/smaato/soma/video/VASTView;->finish()V");
        // The disabled path neither cancels the poller nor pauses the player.
        if (!DexBridge.isSDKEnabled("com.smaato")) {
            return;
        }

        final StartTimeStats startTimeStats = StartTimeStats.getInstance();
        startTimeStats.startMeasure("com.smaato", "Lcom/smaato/soma/video/VASTView;->finish()V");
        finishImpl();
        startTimeStats.stopMeasure("Lcom/smaato/soma/video/VASTView;->finish()V");
    }

    public int getAutoCloseDuration() {
        Logger.d("SmaatoSOMASDK|SafeDK: Execution> Lcom/smaato/soma/video/VASTView;->getAutoCloseDuration()I");
        if (!DexBridge.isSDKEnabled("com.smaato")) {
            // Disabled getters return type defaults rather than stored values: 0 for the int
            // getters, false for the boolean ones and null for the object ones. Here that means 0
            // even though the field defaults to 3.
            return 0;
        }

        final StartTimeStats startTimeStats = StartTimeStats.getInstance();
        startTimeStats.startMeasure("com.smaato", "Lcom/smaato/soma/video/VASTView;->getAutoCloseDuration()I");
        final int methodReturn = getAutoCloseDurationImpl();
        startTimeStats.stopMeasure("Lcom/smaato/soma/video/VASTView;->getAutoCloseDuration()I");
        return methodReturn;
    }

    public OnVideoFinishedPlaying getOnVideoFinishedPlaying() {
        Logger.d("SmaatoSOMASDK|SafeDK: Execution> Lcom/smaato/soma/video/VASTView;->getOnVideoFinishedPlaying()Lcom/smaato/soma/video/VASTView$OnVideoFinishedPlaying;");
        if (!DexBridge.isSDKEnabled("com.smaato")) {
            return null;
        }

        final StartTimeStats startTimeStats = StartTimeStats.getInstance();
        startTimeStats.startMeasure("com.smaato", "Lcom/smaato/soma/video/VASTView;->getOnVideoFinishedPlaying()Lcom/smaato/soma/video/VASTView$OnVideoFinishedPlaying;");
        final OnVideoFinishedPlaying methodReturn = getOnVideoFinishedPlayingImpl();
        startTimeStats.stopMeasure("Lcom/smaato/soma/video/VASTView;->getOnVideoFinishedPlaying()Lcom/smaato/soma/video/VASTView$OnVideoFinishedPlaying;");
        return methodReturn;
    }

    @Nullable
    public RewardedVideoListener getRewardedVideoListener() {
        Logger.d("SmaatoSOMASDK|SafeDK: Execution> Lcom/smaato/soma/video/VASTView;->getRewardedVideoListener()Lcom/smaato/soma/video/RewardedVideoListener;");
        if (!DexBridge.isSDKEnabled("com.smaato")) {
            return null;
        }

        final StartTimeStats startTimeStats = StartTimeStats.getInstance();
        startTimeStats.startMeasure("com.smaato", "Lcom/smaato/soma/video/VASTView;->getRewardedVideoListener()Lcom/smaato/soma/video/RewardedVideoListener;");
        final RewardedVideoListener methodReturn = getRewardedVideoListenerImpl();
        startTimeStats.stopMeasure("Lcom/smaato/soma/video/VASTView;->getRewardedVideoListener()Lcom/smaato/soma/video/RewardedVideoListener;");
        return methodReturn;
    }

    public VASTAd getVastAd() {
        Logger.d("SmaatoSOMASDK|SafeDK: Execution> Lcom/smaato/soma/video/VASTView;->getVastAd()Lcom/smaato/soma/internal/vast/VASTAd;");
        if (!DexBridge.isSDKEnabled("com.smaato")) {
            return null;
        }

        final StartTimeStats startTimeStats = StartTimeStats.getInstance();
        startTimeStats.startMeasure("com.smaato", "Lcom/smaato/soma/video/VASTView;->getVastAd()Lcom/smaato/soma/internal/vast/VASTAd;");
        final VASTAd methodReturn = getVastAdImpl();
        startTimeStats.stopMeasure("Lcom/smaato/soma/video/VASTView;->getVastAd()Lcom/smaato/soma/internal/vast/VASTAd;");
        return methodReturn;
    }

    @Nullable
    public VASTAdListener getVastAdListener() {
        Logger.d("SmaatoSOMASDK|SafeDK: Execution> Lcom/smaato/soma/video/VASTView;->getVastAdListener()Lcom/smaato/soma/video/VASTAdListener;");
        if (!DexBridge.isSDKEnabled("com.smaato")) {
            return null;
        }

        final StartTimeStats startTimeStats = StartTimeStats.getInstance();
        startTimeStats.startMeasure("com.smaato", "Lcom/smaato/soma/video/VASTView;->getVastAdListener()Lcom/smaato/soma/video/VASTAdListener;");
        final VASTAdListener methodReturn = getVastAdListenerImpl();
        startTimeStats.stopMeasure("Lcom/smaato/soma/video/VASTView;->getVastAdListener()Lcom/smaato/soma/video/VASTAdListener;");
        return methodReturn;
    }

    public int getVideoSkipInterval() {
        Logger.d("SmaatoSOMASDK|SafeDK: Execution> Lcom/smaato/soma/video/VASTView;->getVideoSkipInterval()I");
        if (!DexBridge.isSDKEnabled("com.smaato")) {
            return 0;
        }

        final StartTimeStats startTimeStats = StartTimeStats.getInstance();
        startTimeStats.startMeasure("com.smaato", "Lcom/smaato/soma/video/VASTView;->getVideoSkipInterval()I");
        final int methodReturn = getVideoSkipIntervalImpl();
        startTimeStats.stopMeasure("Lcom/smaato/soma/video/VASTView;->getVideoSkipInterval()I");
        return methodReturn;
    }

    public boolean handleMediaPlayerClick() {
        Logger.d("SmaatoSOMASDK|SafeDK: Execution> Lcom/smaato/soma/video/VASTView;->handleMediaPlayerClick()Z");
        if (!DexBridge.isSDKEnabled("com.smaato")) {
            // While disabled, a click is neither reported to the listener nor consumed.
            return false;
        }

        final StartTimeStats startTimeStats = StartTimeStats.getInstance();
        startTimeStats.startMeasure("com.smaato", "Lcom/smaato/soma/video/VASTView;->handleMediaPlayerClick()Z");
        final boolean methodReturn = handleMediaPlayerClickImpl();
        startTimeStats.stopMeasure("Lcom/smaato/soma/video/VASTView;->handleMediaPlayerClick()Z");
        return methodReturn;
    }

    public boolean isAutoCloseDisabled() {
        Logger.d("SmaatoSOMASDK|SafeDK: Execution> Lcom/smaato/soma/video/VASTView;->isAutoCloseDisabled()Z");
        if (!DexBridge.isSDKEnabled("com.smaato")) {
            return false;
        }

        final StartTimeStats startTimeStats = StartTimeStats.getInstance();
        startTimeStats.startMeasure("com.smaato", "Lcom/smaato/soma/video/VASTView;->isAutoCloseDisabled()Z");
        final boolean methodReturn = isAutoCloseDisabledImpl();
        startTimeStats.stopMeasure("Lcom/smaato/soma/video/VASTView;->isAutoCloseDisabled()Z");
        return methodReturn;
    }

    public boolean isFirstQuartileHandled() {
        Logger.d("SmaatoSOMASDK|SafeDK: Execution> Lcom/smaato/soma/video/VASTView;->isFirstQuartileHandled()Z");
        if (!DexBridge.isSDKEnabled("com.smaato")) {
            return false;
        }

        final StartTimeStats startTimeStats = StartTimeStats.getInstance();
        startTimeStats.startMeasure("com.smaato", "Lcom/smaato/soma/video/VASTView;->isFirstQuartileHandled()Z");
        final boolean methodReturn = isFirstQuartileHandledImpl();
        startTimeStats.stopMeasure("Lcom/smaato/soma/video/VASTView;->isFirstQuartileHandled()Z");
        return methodReturn;
    }

    public boolean isFullScreenFired() {
        Logger.d("SmaatoSOMASDK|SafeDK: Execution> Lcom/smaato/soma/video/VASTView;->isFullScreenFired()Z");
        if (!DexBridge.isSDKEnabled("com.smaato")) {
            return false;
        }

        final StartTimeStats startTimeStats = StartTimeStats.getInstance();
        startTimeStats.startMeasure("com.smaato", "Lcom/smaato/soma/video/VASTView;->isFullScreenFired()Z");
        final boolean methodReturn = isFullScreenFiredImpl();
        startTimeStats.stopMeasure("Lcom/smaato/soma/video/VASTView;->isFullScreenFired()Z");
        return methodReturn;
    }

    public boolean isImpressionFired() {
        Logger.d("SmaatoSOMASDK|SafeDK: Execution> Lcom/smaato/soma/video/VASTView;->isImpressionFired()Z");
        if (!DexBridge.isSDKEnabled("com.smaato")) {
            return false;
        }

        final StartTimeStats startTimeStats = StartTimeStats.getInstance();
        startTimeStats.startMeasure("com.smaato", "Lcom/smaato/soma/video/VASTView;->isImpressionFired()Z");
        final boolean methodReturn = isImpressionFiredImpl();
        startTimeStats.stopMeasure("Lcom/smaato/soma/video/VASTView;->isImpressionFired()Z");
        return methodReturn;
    }

    public boolean isRewardedVideo() {
        Logger.d("SmaatoSOMASDK|SafeDK: Execution> Lcom/smaato/soma/video/VASTView;->isRewardedVideo()Z");
        if (!DexBridge.isSDKEnabled("com.smaato")) {
            return false;
        }

        final StartTimeStats startTimeStats = StartTimeStats.getInstance();
        startTimeStats.startMeasure("com.smaato", "Lcom/smaato/soma/video/VASTView;->isRewardedVideo()Z");
        final boolean methodReturn = isRewardedVideoImpl();
        startTimeStats.stopMeasure("Lcom/smaato/soma/video/VASTView;->isRewardedVideo()Z");
        return methodReturn;
    }

    public boolean isSecondQuartileHandled() {
        Logger.d("SmaatoSOMASDK|SafeDK: Execution> Lcom/smaato/soma/video/VASTView;->isSecondQuartileHandled()Z");
        if (!DexBridge.isSDKEnabled("com.smaato")) {
            return false;
        }

        final StartTimeStats startTimeStats = StartTimeStats.getInstance();
        startTimeStats.startMeasure("com.smaato", "Lcom/smaato/soma/video/VASTView;->isSecondQuartileHandled()Z");
        final boolean methodReturn = isSecondQuartileHandledImpl();
        startTimeStats.stopMeasure("Lcom/smaato/soma/video/VASTView;->isSecondQuartileHandled()Z");
        return methodReturn;
    }

    public boolean isStartFired() {
        Logger.d("SmaatoSOMASDK|SafeDK: Execution> Lcom/smaato/soma/video/VASTView;->isStartFired()Z");
        if (!DexBridge.isSDKEnabled("com.smaato")) {
            return false;
        }

        final StartTimeStats startTimeStats = StartTimeStats.getInstance();
        startTimeStats.startMeasure("com.smaato", "Lcom/smaato/soma/video/VASTView;->isStartFired()Z");
        final boolean methodReturn = isStartFiredImpl();
        startTimeStats.stopMeasure("Lcom/smaato/soma/video/VASTView;->isStartFired()Z");
        return methodReturn;
    }

    public boolean isThirdQuartileHandled() {
        Logger.d("SmaatoSOMASDK|SafeDK: Execution> Lcom/smaato/soma/video/VASTView;->isThirdQuartileHandled()Z");
        if (!DexBridge.isSDKEnabled("com.smaato")) {
            return false;
        }

        final StartTimeStats startTimeStats = StartTimeStats.getInstance();
        startTimeStats.startMeasure("com.smaato", "Lcom/smaato/soma/video/VASTView;->isThirdQuartileHandled()Z");
        final boolean methodReturn = isThirdQuartileHandledImpl();
        startTimeStats.stopMeasure("Lcom/smaato/soma/video/VASTView;->isThirdQuartileHandled()Z");
        return methodReturn;
    }

    @Override
    public void onCompletion(final MediaPlayer mediaPlayer) {
        Logger.d("SmaatoSOMASDK|SafeDK: Execution> Lcom/smaato/soma/video/VASTView;->onCompletion(Landroid/media/MediaPlayer;)V");
        // While disabled, completion is not recorded, so isVideoCompleted stays false, the poller
        // keeps rescheduling and the callback is not called.
        if (!DexBridge.isSDKEnabled("com.smaato")) {
            return;
        }

        final StartTimeStats startTimeStats = StartTimeStats.getInstance();
        startTimeStats.startMeasure("com.smaato", "Lcom/smaato/soma/video/VASTView;->onCompletion(Landroid/media/MediaPlayer;)V");
        onCompletionImpl(mediaPlayer);
        startTimeStats.stopMeasure("Lcom/smaato/soma/video/VASTView;->onCompletion(Landroid/media/MediaPlayer;)V");
    }

    @Override
    public boolean onError(final MediaPlayer mediaPlayer, final int what, final int extra) {
        Logger.d("SmaatoSOMASDK|SafeDK: Execution> Lcom/smaato/soma/video/VASTView;->onError(Landroid/media/MediaPlayer;II)Z");
        // Returning false while disabled leaves the error to VideoView's default handling instead
        // of finishing the view.
        if (!DexBridge.isSDKEnabled("com.smaato")) {
            return false;
        }

        final StartTimeStats startTimeStats = StartTimeStats.getInstance();
        startTimeStats.startMeasure("com.smaato", "Lcom/smaato/soma/video/VASTView;->onError(Landroid/media/MediaPlayer;II)Z");
        final boolean methodReturn = onErrorImpl(mediaPlayer, what, extra);
        startTimeStats.stopMeasure("Lcom/smaato/soma/video/VASTView;->onError(Landroid/media/MediaPlayer;II)Z");
        return methodReturn;
    }

    @Override
    public void onPrepared(final MediaPlayer mediaPlayer) {
        Logger.d("SmaatoSOMASDK|SafeDK: Execution> Lcom/smaato/soma/video/VASTView;->onPrepared(Landroid/media/MediaPlayer;)V");
        // While disabled, no size-change listener is attached, so the view is not laid out again
        // when the video's dimensions arrive.
        if (!DexBridge.isSDKEnabled("com.smaato")) {
            return;
        }

        final StartTimeStats startTimeStats = StartTimeStats.getInstance();
        startTimeStats.startMeasure("com.smaato", "Lcom/smaato/soma/video/VASTView;->onPrepared(Landroid/media/MediaPlayer;)V");
        onPreparedImpl(mediaPlayer);
        startTimeStats.stopMeasure("Lcom/smaato/soma/video/VASTView;->onPrepared(Landroid/media/MediaPlayer;)V");
    }

    @Override
    public boolean onTouch(final View view, final MotionEvent motionEvent) {
        Logger.d("SmaatoSOMASDK|SafeDK: Execution> Lcom/smaato/soma/video/VASTView;->onTouch(Landroid/view/View;Landroid/view/MotionEvent;)Z");
        if (!DexBridge.isSDKEnabled("com.smaato")) {
            return false;
        }

        final StartTimeStats startTimeStats = StartTimeStats.getInstance();
        startTimeStats.startMeasure("com.smaato", "Lcom/smaato/soma/video/VASTView;->onTouch(Landroid/view/View;Landroid/view/MotionEvent;)Z");
        final boolean methodReturn = onTouchImpl(view, motionEvent);
        startTimeStats.stopMeasure("Lcom/smaato/soma/video/VASTView;->onTouch(Landroid/view/View;Landroid/view/MotionEvent;)Z");
        return methodReturn;
    }

    public void setAutoCloseDuration(final int autoCloseDuration) {
        Logger.d("SmaatoSOMASDK|SafeDK: Execution> Lcom/smaato/soma/video/VASTView;->setAutoCloseDuration(I)V");
        // Disabled setters drop the new value, so the field keeps whatever it held before, such as
        // the constructor's default of 3 here.
        if (!DexBridge.isSDKEnabled("com.smaato")) {
            return;
        }

        final StartTimeStats startTimeStats = StartTimeStats.getInstance();
        startTimeStats.startMeasure("com.smaato", "Lcom/smaato/soma/video/VASTView;->setAutoCloseDuration(I)V");
        setAutoCloseDurationImpl(autoCloseDuration);
        startTimeStats.stopMeasure("Lcom/smaato/soma/video/VASTView;->setAutoCloseDuration(I)V");
    }

    /**
     * Protected, so only this package and subclasses can change the rewarded flag after
     * construction.
     */
    protected void setIsRewardedVideo(final boolean rewardedVideo) {
        Logger.d("SmaatoSOMASDK|SafeDK: Execution> Lcom/smaato/soma/video/VASTView;->setIsRewardedVideo(Z)V");
        if (!DexBridge.isSDKEnabled("com.smaato")) {
            return;
        }

        final StartTimeStats startTimeStats = StartTimeStats.getInstance();
        startTimeStats.startMeasure("com.smaato", "Lcom/smaato/soma/video/VASTView;->setIsRewardedVideo(Z)V");
        setIsRewardedVideoImpl(rewardedVideo);
        startTimeStats.stopMeasure("Lcom/smaato/soma/video/VASTView;->setIsRewardedVideo(Z)V");
    }

    public void setOnVideoFinishedPlaying(final OnVideoFinishedPlaying onVideoFinishedPlaying) {
        Logger.d("SmaatoSOMASDK|SafeDK: Execution> Lcom/smaato/soma/video/VASTView;->setOnVideoFinishedPlaying(Lcom/smaato/soma/video/VASTView$OnVideoFinishedPlaying;)V");
        if (!DexBridge.isSDKEnabled("com.smaato")) {
            return;
        }

        final StartTimeStats startTimeStats = StartTimeStats.getInstance();
        startTimeStats.startMeasure("com.smaato", "Lcom/smaato/soma/video/VASTView;->setOnVideoFinishedPlaying(Lcom/smaato/soma/video/VASTView$OnVideoFinishedPlaying;)V");
        setOnVideoFinishedPlayingImpl(onVideoFinishedPlaying);
        startTimeStats.stopMeasure("Lcom/smaato/soma/video/VASTView;->setOnVideoFinishedPlaying(Lcom/smaato/soma/video/VASTView$OnVideoFinishedPlaying;)V");
    }

    public void setVastAd(final VASTAd vastAd) {
        Logger.d("SmaatoSOMASDK|SafeDK: Execution> Lcom/smaato/soma/video/VASTView;->setVastAd(Lcom/smaato/soma/internal/vast/VASTAd;)V");
        if (!DexBridge.isSDKEnabled("com.smaato")) {
            return;
        }

        final StartTimeStats startTimeStats = StartTimeStats.getInstance();
        startTimeStats.startMeasure("com.smaato", "Lcom/smaato/soma/video/VASTView;->setVastAd(Lcom/smaato/soma/internal/vast/VASTAd;)V");
        setVastAdImpl(vastAd);
        startTimeStats.stopMeasure("Lcom/smaato/soma/video/VASTView;->setVastAd(Lcom/smaato/soma/internal/vast/VASTAd;)V");
    }

    public void setVastAdListener(@Nullable final VASTAdListener vastAdListener) {
        Logger.d("SmaatoSOMASDK|SafeDK: Execution> Lcom/smaato/soma/video/VASTView;->setVastAdListener(Lcom/smaato/soma/video/VASTAdListener;)V");
        // Passing null clears the listener; destroyImpl does this through this gated wrapper.
        if (!DexBridge.isSDKEnabled("com.smaato")) {
            return;
        }

        final StartTimeStats startTimeStats = StartTimeStats.getInstance();
        startTimeStats.startMeasure("com.smaato", "Lcom/smaato/soma/video/VASTView;->setVastAdListener(Lcom/smaato/soma/video/VASTAdListener;)V");
        setVastAdListenerImpl(vastAdListener);
        startTimeStats.stopMeasure("Lcom/smaato/soma/video/VASTView;->setVastAdListener(Lcom/smaato/soma/video/VASTAdListener;)V");
    }

    @Override
    public void start() {
        Logger.d("SmaatoSOMASDK|SafeDK: Execution> Lcom/smaato/soma/video/VASTView;->start()V");
        // Unlike every other wrapper, the disabled path still plays the video through super.start,
        // but without timing and without the progress poller.
        if (!DexBridge.isSDKEnabled("com.smaato")) {
            super.start();
            return;
        }

        final StartTimeStats startTimeStats = StartTimeStats.getInstance();
        startTimeStats.startMeasure("com.smaato", "Lcom/smaato/soma/video/VASTView;->start()V");
        startImpl();
        startTimeStats.stopMeasure("Lcom/smaato/soma/video/VASTView;->start()V");
    }

    /**
     * Single-method callback invoked from onCompletionImpl after completion is recorded; it is set
     * through setOnVideoFinishedPlaying and cleared by destroyImpl.
     */
    protected interface OnVideoFinishedPlaying {
        void onVideoFinishedPlaying();
    }
}
