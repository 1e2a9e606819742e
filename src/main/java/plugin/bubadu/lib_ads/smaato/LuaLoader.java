/*
 * Exposes Smaato SDK ad calls to Lua as a Corona plugin. Requiring the library runs invoke, which
 * registers twelve named functions under the name Lua passes in. Each load_* function parses a
 * publisher id and an ad space id on the calling thread. It then posts UI-thread work that creates
 * its ad object once and starts an asynchronous load, and returns true as soon as that work is
 * queued. The ad listeners record readiness in the *_loaded flags and report each status change
 * through BL_Events.sendRuntimeEvent with a "SmaatoEvent" map. show_interstitial, show_video and
 * show_skippable_video show only when their flag is set, and onExiting destroys every ad object.
 */
package plugin.bubadu.lib_ads.smaato;

import android.app.Application;
import android.content.res.Resources;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.ansca.corona.CoronaActivity;
import com.ansca.corona.CoronaEnvironment;
import com.ansca.corona.CoronaLua;
import com.ansca.corona.CoronaRuntime;
import com.ansca.corona.CoronaRuntimeListener;
import com.bubadu.utils.BL_Events;
import com.naef.jnlua.JavaFunction;
import com.naef.jnlua.LuaState;
import com.naef.jnlua.NamedJavaFunction;
import com.smaato.soma.AdDimension;
import com.smaato.soma.AdDownloaderInterface;
import com.smaato.soma.AdListenerInterface;
import com.smaato.soma.BannerStateListener;
import com.smaato.soma.BannerView;
import com.smaato.soma.BaseView;
import com.smaato.soma.ReceivedBannerInterface;
import com.smaato.soma.SOMA;
import com.smaato.soma.bannerutilities.constant.BannerStatus;
import com.smaato.soma.debug.Debugger;
import com.smaato.soma.interstitial.Interstitial;
import com.smaato.soma.interstitial.InterstitialAdListener;
import com.smaato.soma.video.RewardedVideo;
import com.smaato.soma.video.RewardedVideoListener;
import com.smaato.soma.video.VASTAdListener;
import com.smaato.soma.video.Video;

import java.util.HashMap;
import java.util.Map;

/**
 * One instance holds every ad object and flag. Each nested function and listener class is an inner
 * class that reads and writes these same fields, so Lua calls, UI-thread runnables and SDK
 * callbacks all share this state.
 */
@SuppressWarnings("WeakerAccess")
public class LuaLoader implements JavaFunction, CoronaRuntimeListener {

    // default values
    private boolean     debug_mode = false;
    /**
     * Set to true by load_banner and show_banner, and to false by hide_banner, always inside a
     * runnable on the UI thread.
     */
    private boolean     banner_visibility = true;
    /**
     * Each *_loaded flag starts false and becomes true only in its format's ready callback. It is
     * cleared when a new load of that format starts and when that load fails. init clears the
     * banner, interstitial and rewarded flags.
     */
    private boolean     banner_loaded = false;
    private boolean     interstitial_loaded = false;
    private boolean     rewarded_loaded = false;
    private boolean     skippable_loaded = false;
    /**
     * Copied into an ad object's user settings only when that object is first created. It
     * therefore affects a format only if set before that format's first load.
     */
    private boolean     use_coppa = true;
    /**
     * Lua registry reference, where -1 means none is held; onExiting passes it to
     * CoronaLua.deleteRef and then resets it to -1.
     */
    private int         fListener = -1;



    private static final String PLUGIN_VERSION = "plugin.bubadu.lib_ads.smaato 1.01";
    private static final String TAG = "plugin.smaato 1.01";

    /**
     * Each is created on the UI thread by its load function, reused by every later load of the
     * same format, and destroyed and set to null in onExiting.
     */
    private BannerView      banner;
    private Interstitial    interstitial;
    private Video           skippable_video;
    private RewardedVideo   rewarded_video;


    /**
     * Prints to standard output, prefixed with TAG, only while SetDebugMode has turned debug_mode
     * on.
     */
    private void print_debug(String msg) {
        if (debug_mode) {
            System.out.println(TAG + ": " + msg);
        }
    }

    /**
     * Multiplies by the system display density and truncates toward zero. For example, at density
     * 2.0, 50 dp gives 100 px; at 1.5, 90 dp gives 135 px; at 1.33, 50 dp gives 66.5, which is cut
     * to 66.
     */
    private static int dpToPx(int dp) {
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density);
    }
    @SuppressWarnings("unused")
    private static int pxToDp(int px) {
        return (int) (px / Resources.getSystem().getDisplayMetrics().density);
    }


    /**
     * Registering here lets the runtime deliver onLoaded through onExiting to this same instance,
     * the one that owns the ad objects.
     */
    public LuaLoader() {
        CoronaEnvironment.addRuntimeListener(this);
    }

    @Override
    public int invoke(LuaState L) {
        // Each entry becomes a Lua function keyed by the string its getName returns, so changing
        // one of those strings changes the name Lua code must call.
        NamedJavaFunction[] luaFunctions = new NamedJavaFunction[] {

                new init(),
                new load_banner(),
                new show_banner(),
                new hide_banner(),
                new show_interstitial(),
                new load_interstitial(),
                new load_skippable_video(),
                new show_skippable_video(),
                new load_video(),
                new show_video(),
                new SetDebugMode(),
                new SetCoppaMode()

        };
        // Argument 1 is the library name that require passed in. register builds a table of that
        // name holding the functions and leaves it on the stack, and returning 1 hands that table
        // back to Lua.
        String libName = L.toString( 1 );
        L.register(libName, luaFunctions);

        return 1;
    }

    @Override
    public void onLoaded(CoronaRuntime runtime) {
        print_debug("onLoaded");
    }

    @Override
    public void onStarted(CoronaRuntime runtime) {
        print_debug("onStarted");
    }

    @Override
    public void onSuspended(CoronaRuntime runtime) {
        print_debug("onSuspended");
        // Get the current Corona activity reference.
        CoronaActivity activity = CoronaEnvironment.getCoronaActivity();
        if (activity == null) {
            print_debug("No activity");
            return;
        }
        // Run the following code on the UI thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {

            }
        });

    }

    @Override
    public void onResumed(CoronaRuntime runtime) {
        print_debug("onResumed");
        // Get the current Corona activity reference.
        CoronaActivity activity = CoronaEnvironment.getCoronaActivity();
        if (activity == null) {
            print_debug("No activity");
            return;
        }

        // Run the following code on the UI thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {

            }
        });
    }

    /**
     * Destruction is posted to the UI thread, where the ad views live. The Lua reference removal
     * below runs at once on the calling thread, so it can finish before the ad objects are
     * destroyed.
     */
    @Override
    public void onExiting(CoronaRuntime runtime) {
        print_debug("onExiting");
        CoronaActivity activity = CoronaEnvironment.getCoronaActivity();
        if (activity == null) {
            print_debug("No activity");
        } else {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    // Each reference is nulled after destroy, so a later load creates a new object
                    // instead of reusing a destroyed one, and a second teardown skips it.
                    if (banner != null) {
                        banner.destroy();
                        banner = null;
                    }
                    if (interstitial != null) {
                        interstitial.destroy();
                        interstitial = null;
                    }
                    if (skippable_video != null) {
                        skippable_video.destroy();
                        skippable_video = null;
                    }
                    if (rewarded_video != null) {
                        rewarded_video.destroy();
                        rewarded_video = null;
                    }
                }
            });
        }

        // Remove the Lua listener reference.
        CoronaLua.deleteRef( runtime.getLuaState(), fListener );
        // Runs whether or not an activity was found, so the field always ends at -1 after exit.
        fListener = -1;
    }





    /**
     * Lua: init() returns true after SOMA.init receives the Application, or false when no Corona
     * activity is current.
     */
    private class init implements NamedJavaFunction {

        @Override
        public String getName() {
            return "init";
        }

        @Override
        public int invoke(LuaState L) {
            print_debug("init");
            // Clearing these makes show_interstitial and show_video return false until a ready
            // callback arrives after this call.
            banner_loaded = false;
            interstitial_loaded = false;
            rewarded_loaded = false;

            CoronaActivity activity = CoronaEnvironment.getCoronaActivity();
            if (activity == null) {
                print_debug("No activity");
                L.pushBoolean(false);
            } else {
                // SOMA.init runs directly on the calling thread rather than being posted, and is
                // handed the Application, not the activity.
                Application app = activity.getApplication();
                SOMA.init(app);
                L.pushBoolean(true);
            }

            return 1;
        }
    }



    /**
     * Lua: load_banner(publisherId, adSpaceId, position, size), with the ids passed as strings. It
     * returns false on unparsable ids or when there is no activity, and true once UI work is
     * queued. The outcome arrives later as a SmaatoEvent with status loaded or noads.
     */
    private class load_banner implements NamedJavaFunction {

        @Override
        public String getName() {
            return "load_banner";
        }

        @Override
        public int invoke(LuaState L) {
            print_debug("load_banner");

            Long publisher_id;
            Long ad_space_id;
            String banner_position;
            String banner_size;
            try {
                // Missing or nil arguments take these defaults. An empty id, a value such as
                // "12a", or a number above Long.MAX_VALUE makes Long.parseLong throw
                // NumberFormatException. The catch turns that into a false return with nothing
                // posted. A valid string such as "1100042525" parses to 1100042525L.
                String s_publisher_id = L.checkString(1, "");
                String s_ad_space_id = L.checkString(2, "");
                // Only the exact strings "bottom" and "big" are matched. Every other value,
                // including "Bottom" or "BIG", falls back to top placement and the small size.
                banner_position = L.checkString(3, "top");
                banner_size = L.checkString(4, "small");
                publisher_id = Long.parseLong(s_publisher_id);
                ad_space_id = Long.parseLong(s_ad_space_id);
                print_debug("banner publisher_id: " + publisher_id);
                print_debug("banner ad_space_id:  " + ad_space_id);
            } catch (Exception ex) {
                ex.printStackTrace();
                L.pushBoolean(false);
                return 1;
            }

            // The activity is looked up only after parsing succeeds; a null activity returns false
            // before any banner work is posted.
            CoronaActivity activity = CoronaEnvironment.getCoronaActivity();
            if (activity == null) {
                print_debug("No activity");
                L.pushBoolean(false);
                return 1;
            }

            // All view and SDK work runs on the UI thread. The Lua call has already returned by
            // the time this runs, so the captured ids and strings must be effectively final.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    banner_visibility = true;
                    // The banner is created only on the first call. Later calls reuse it, so ids,
                    // position, size or COPPA values given after that have no effect; the banner
                    // is just made visible again and reloaded.
                    if (banner == null) {
                        print_debug("create new banner");
                        banner = new BannerView(activity);
                        banner.getAdSettings().setPublisherId(publisher_id);
                        banner.getAdSettings().setAdspaceId(ad_space_id);
                        banner.getUserSettings().setCOPPA(use_coppa);
                        banner.setScalingEnabled(false);

                        AdDimension size;
                        int size_dp;
                        // "big" maps to LEADERBOARD with a 90 dp slot; anything else maps to
                        // DEFAULT with 50 dp. dpToPx turns that height into the pixel height fixed
                        // in the layout params, for example 90 dp at density 2.0 becomes 180 px.
                        if (banner_size.equals("big")) {
                            size = AdDimension.LEADERBOARD;
                            size_dp = 90;
                        } else {
                            size = AdDimension.DEFAULT;
                            size_dp = 50;
                        }

                        banner.getAdSettings().setAdDimension(size);
                        int banner_height = dpToPx(size_dp);
                        // The banner goes into Corona's overlay FrameLayout with wrap-content
                        // width and the fixed height, centered horizontally against the top or
                        // bottom edge.
                        FrameLayout layout = activity.getOverlayView();
                        FrameLayout.LayoutParams adsParams;
                        if (banner_position.equals("bottom")) {
                            adsParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, banner_height, Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
                        } else {
                            adsParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, banner_height, Gravity.CENTER_HORIZONTAL | Gravity.TOP);
                        }

                        layout.addView(banner, adsParams);

                        // Listeners are attached only at creation, so every later reload of this
                        // banner reports through these same instances.
                        banner.addAdListener(new bannerListener());
                        banner.setBannerStateListener(new bannerStateListener());
                    } else {
                        banner.setVisibility(View.VISIBLE);
                    }

                    // Cleared before each request so a true left from the previous ad does not
                    // stand while the new one loads; onReceiveAd sets it again.
                    banner_loaded = false;
                    banner.asyncLoadNewBanner();
                }
            });

            // true only reports that the runnable was posted, not that an ad was received.
            L.pushBoolean(true);
            return 1;
        }
    }






    /**
     * Every banner response arrives in onReceiveAd, and its status, not a separate failure
     * callback, tells a failed request from a received ad.
     */
    private class bannerListener implements AdListenerInterface {

        @Override
        public void onReceiveAd(AdDownloaderInterface adDownloaderInterface, ReceivedBannerInterface receivedBannerInterface) {
            print_debug("banner onReceiveAd");
            // On ERROR, the event carries status noads and the SDK's error message under info. A
            // successful response sends status loaded without an info entry.
            if (receivedBannerInterface.getStatus() == BannerStatus.ERROR) {
                print_debug(receivedBannerInterface.getErrorCode() + " : " + receivedBannerInterface.getErrorMessage());
                banner_loaded = false;
                Map<String, String> params = new HashMap<>();
                params.put("provider", "smaato");
                params.put("type", "banner");
                params.put("status", "noads");
                params.put("info", receivedBannerInterface.getErrorMessage());
                BL_Events.sendRuntimeEvent("SmaatoEvent", params);
            } else {
                banner_loaded = true;
                Map<String, String> params = new HashMap<>();
                params.put("provider", "smaato");
                params.put("type", "banner");
                params.put("status", "loaded");
                BL_Events.sendRuntimeEvent("SmaatoEvent", params);
            }
        }
    }


    /**
     * Only opening the landing page is reported, as status clicked; closing it is only logged.
     */
    private class bannerStateListener implements BannerStateListener {
        @Override
        public void onWillOpenLandingPage(BaseView baseView) {
            print_debug("banner onWillOpenLandingPage");
            Map<String, String> params = new HashMap<>();
            params.put("provider", "smaato");
            params.put("type", "banner");
            params.put("status", "clicked");
            BL_Events.sendRuntimeEvent("SmaatoEvent", params);
        }

        @Override
        public void onWillCloseLandingPage(BaseView baseView) {
            print_debug("banner onWillCloseLandingPage");
        }
    }




    /**
     * Lua: show_banner() makes an existing banner visible. It returns true whenever an activity
     * exists, even before any banner was created, because the visibility change happens later on
     * the UI thread.
     */
    private class show_banner implements NamedJavaFunction {
        @Override
        public String getName() {
            return "show_banner";
        }

        @Override
        public int invoke(LuaState L) {
            print_debug("show_banner");

            // Get the current Corona activity reference.
            final CoronaActivity activity = CoronaEnvironment.getCoronaActivity();
            if (activity == null) {
                print_debug("No activity");
                L.pushBoolean(false);
                return 1;
            }
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    banner_visibility = true;
                    if (banner != null) {
                        banner.setVisibility(View.VISIBLE);
                        print_debug("set banner visible");
                    }
                }
            });
            L.pushBoolean(true);
            return 1;
        }
    }


    /**
     * Lua: hide_banner(). GONE takes the banner out of layout while leaving it attached to the
     * overlay, so show_banner or the next load_banner can make it visible again.
     */
    private class hide_banner implements NamedJavaFunction {
        @Override
        public String getName() {
            return "hide_banner";
        }

        @Override
        public int invoke(LuaState L) {
            print_debug("hide_banner");
            // Get the current Corona activity reference.
            final CoronaActivity activity = CoronaEnvironment.getCoronaActivity();
            if (activity == null) {
                print_debug("No activity");
                L.pushBoolean(false);
                return 1;
            }

            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    banner_visibility = false;
                    if (banner != null) {
                        banner.setVisibility(View.GONE);
                        print_debug("set banner hidden");
                    }
                }
            });
            L.pushBoolean(true);
            return 1;
        }
    }





    /**
     * Lua: load_interstitial(publisherId, adSpaceId) uses the same parsing and return rules as
     * load_banner, with no position or size.
     */
    private class load_interstitial implements NamedJavaFunction {

        @Override
        public String getName() {
            return "load_interstitial";
        }

        @Override
        public int invoke(LuaState L) {
            print_debug("load_interstitial");

            Long publisher_id;
            Long ad_space_id;
            try {
                String s_publisher_id = L.checkString(1, "");
                String s_ad_space_id = L.checkString(2, "");
                publisher_id = Long.parseLong(s_publisher_id);
                ad_space_id = Long.parseLong(s_ad_space_id);
                print_debug("interstitial publisher_id: " + publisher_id);
                print_debug("interstitial ad_space_id:  " + ad_space_id);
            } catch (Exception ex) {
                ex.printStackTrace();
                L.pushBoolean(false);
                return 1;
            }

            CoronaActivity activity = CoronaEnvironment.getCoronaActivity();
            if (activity == null) {
                print_debug("No activity");
                L.pushBoolean(false);
                return 1;
            }

            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    // The listener, ids and COPPA value are set only when the object is created,
                    // so the first call's ids stay in effect for every later load.
                    if (interstitial == null) {
                        interstitial = new Interstitial(activity);
                        interstitial.setInterstitialAdListener(new interstitialAdListener());
                        interstitial.getAdSettings().setPublisherId(publisher_id);
                        interstitial.getAdSettings().setAdspaceId(ad_space_id);
                        interstitial.getUserSettings().setCOPPA(use_coppa);
                    }

                    interstitial_loaded = false;
                    // The result arrives through interstitialAdListener, as onReadyToShow or
                    // onFailedToLoadAd.
                    interstitial.asyncLoadNewBanner();
                }
            });

            L.pushBoolean(true);
            return 1;
        }
    }

    /**
     * Maps the SDK callbacks to SmaatoEvent statuses with type interstitial: loaded, noads,
     * opened, closed and clicked. Only the first two change interstitial_loaded.
     */
    private class interstitialAdListener implements InterstitialAdListener {

        @Override
        public void onReadyToShow() {
            print_debug("interstitial onReadyToShow");
            interstitial_loaded = true;
            Map<String, String> params = new HashMap<>();
            params.put("provider", "smaato");
            params.put("type", "interstitial");
            params.put("status", "loaded");
            BL_Events.sendRuntimeEvent("SmaatoEvent", params);
        }

        @Override
        public void onFailedToLoadAd() {
            print_debug("interstitial onFailedToLoadAd");
            interstitial_loaded = false;
            Map<String, String> params = new HashMap<>();
            params.put("provider", "smaato");
            params.put("type", "interstitial");
            params.put("status", "noads");
            BL_Events.sendRuntimeEvent("SmaatoEvent", params);
        }

        @Override
        public void onWillShow() {
            print_debug("interstitial onWillShow");
            Map<String, String> params = new HashMap<>();
            params.put("provider", "smaato");
            params.put("type", "interstitial");
            params.put("status", "opened");
            BL_Events.sendRuntimeEvent("SmaatoEvent", params);
        }

        @Override
        public void onWillClose() {
            print_debug("interstitial onWillClose");
            Map<String, String> params = new HashMap<>();
            params.put("provider", "smaato");
            params.put("type", "interstitial");
            params.put("status", "closed");
            BL_Events.sendRuntimeEvent("SmaatoEvent", params);
        }

        @Override
        public void onWillOpenLandingPage() {
            print_debug("interstitial onWillOpenLandingPage");
            Map<String, String> params = new HashMap<>();
            params.put("provider", "smaato");
            params.put("type", "interstitial");
            params.put("status", "clicked");
            BL_Events.sendRuntimeEvent("SmaatoEvent", params);
        }
    }

    /**
     * Lua: show_interstitial() runs on the calling thread, not posted to the UI thread. Clearing
     * the flag before show makes each loaded ad showable once; a second call returns false until
     * another load reaches onReadyToShow.
     */
    private class show_interstitial implements NamedJavaFunction {
        @Override
        public String getName() {
            return "show_interstitial";
        }

        @Override
        public int invoke(LuaState L) {
            print_debug("show_interstitial");

            if ((interstitial != null)&&(interstitial_loaded)) {
                interstitial_loaded = false;
                interstitial.show();
                L.pushBoolean(true);
                return 1;
            }
            L.pushBoolean(false);
            return 1;
        }
    }


    /**
     * Lua: load_video(publisherId, adSpaceId) loads the rewarded video with the same parsing,
     * creation and return rules as load_interstitial.
     */
    private class load_video implements NamedJavaFunction {

        @Override
        public String getName() {
            return "load_video";
        }

        @Override
        public int invoke(LuaState L) {
            print_debug("load_video");

            Long publisher_id;
            Long ad_space_id;
            try {
                String s_publisher_id = L.checkString(1, "");
                String s_ad_space_id = L.checkString(2, "");
                publisher_id = Long.parseLong(s_publisher_id);
                ad_space_id = Long.parseLong(s_ad_space_id);
                print_debug("rewarded_video publisher_id: " + publisher_id);
                print_debug("rewarded_video ad_space_id:  " + ad_space_id);
            } catch (Exception ex) {
                ex.printStackTrace();
                L.pushBoolean(false);
                return 1;
            }

            CoronaActivity activity = CoronaEnvironment.getCoronaActivity();
            if (activity == null) {
                print_debug("No activity");
                L.pushBoolean(false);
                return 1;
            }

            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    // As with the interstitial, the listener, ids and COPPA value are fixed at
                    // first creation and reused by each later load.
                    if (rewarded_video == null) {
                        rewarded_video = new RewardedVideo(activity);
                        rewarded_video.setRewardedVideoListener(new rewardedVideoAdListener());
                        rewarded_video.getAdSettings().setPublisherId(publisher_id);
                        rewarded_video.getAdSettings().setAdspaceId(ad_space_id);
                        rewarded_video.getUserSettings().setCOPPA(use_coppa);
                    }

                    rewarded_loaded = false;
                    rewarded_video.asyncLoadNewBanner();
                }
            });

            L.pushBoolean(true);
            return 1;
        }
    }

    /**
     * Besides the loaded, noads, opened, closed and clicked statuses with type rewardedVideo, this
     * sends show_video_started when playback starts and show_video_finished when it completes. The
     * three quartile callbacks only log.
     */
    private class rewardedVideoAdListener implements RewardedVideoListener {

        @Override
        public void onReadyToShow() {
            print_debug("rewarded_video onReadyToShow");
            rewarded_loaded = true;
            Map<String, String> params = new HashMap<>();
            params.put("provider", "smaato");
            params.put("type", "rewardedVideo");
            params.put("status", "loaded");
            BL_Events.sendRuntimeEvent("SmaatoEvent", params);
        }

        @Override
        public void onFailedToLoadAd() {
            print_debug("rewarded_video onFailedToLoadAd");
            rewarded_loaded = false;
            Map<String, String> params = new HashMap<>();
            params.put("provider", "smaato");
            params.put("type", "rewardedVideo");
            params.put("status", "noads");
            BL_Events.sendRuntimeEvent("SmaatoEvent", params);
        }

        @Override
        public void onWillShow() {
            print_debug("rewarded_video onWillShow");
            Map<String, String> params = new HashMap<>();
            params.put("provider", "smaato");
            params.put("type", "rewardedVideo");
            params.put("status", "opened");
            BL_Events.sendRuntimeEvent("SmaatoEvent", params);
        }

        @Override
        public void onWillClose() {
            print_debug("rewarded_video onWillClose");
            Map<String, String> params = new HashMap<>();
            params.put("provider", "smaato");
            params.put("type", "rewardedVideo");
            params.put("status", "closed");
            BL_Events.sendRuntimeEvent("SmaatoEvent", params);
        }

        @Override
        public void onWillOpenLandingPage() {
            print_debug("rewarded_video onWillOpenLandingPage");
            Map<String, String> params = new HashMap<>();
            params.put("provider", "smaato");
            params.put("type", "rewardedVideo");
            params.put("status", "clicked");
            BL_Events.sendRuntimeEvent("SmaatoEvent", params);
        }

        @Override
        public void onRewardedVideoStarted() {
            print_debug("rewarded_video onRewardedVideoStarted");
            Map<String, String> params = new HashMap<>();
            params.put("provider", "smaato");
            params.put("type", "rewardedVideo");
            params.put("status", "show_video_started");
            BL_Events.sendRuntimeEvent("SmaatoEvent", params);
        }

        @Override
        public void onFirstQuartileCompleted() {
            print_debug("rewarded_video onFirstQuartileCompleted");
        }

        @Override
        public void onSecondQuartileCompleted() {
            print_debug("rewarded_video onSecondQuartileCompleted");
        }

        @Override
        public void onThirdQuartileCompleted() {
            print_debug("rewarded_video onThirdQuartileCompleted");
        }

        /**
         * This is the only callback that sends show_video_finished, separate from the closed
         * status sent by onWillClose.
         */
        @Override
        public void onRewardedVideoCompleted() {
            print_debug("rewarded_video onRewardedVideoCompleted");
            Map<String, String> params = new HashMap<>();
            params.put("provider", "smaato");
            params.put("type", "rewardedVideo");
            params.put("status", "show_video_finished");
            BL_Events.sendRuntimeEvent("SmaatoEvent", params);
        }
    }

    /**
     * Lua: show_video() follows the same one-show-per-load rule as show_interstitial, using
     * rewarded_loaded.
     */
    private class show_video implements NamedJavaFunction {
        @Override
        public String getName() {
            return "show_video";
        }

        @Override
        public int invoke(LuaState L) {
            print_debug("show_video");

            if ((rewarded_video != null) && (rewarded_loaded)) {
                rewarded_loaded = false;
                rewarded_video.show();
                L.pushBoolean(true);
                return 1;
            }
            L.pushBoolean(false);
            return 1;
        }
    }


    /**
     * Lua: load_skippable_video(publisherId, adSpaceId) loads a Video object the same way
     * load_video loads the rewarded one. Results arrive through videoAdListener with type
     * skippableVideo.
     */
    private class load_skippable_video implements NamedJavaFunction {

        @Override
        public String getName() {
            return "load_skippable_video";
        }

        @Override
        public int invoke(LuaState L) {
            print_debug("load_skippable_video");

            Long publisher_id;
            Long ad_space_id;
            try {
                String s_publisher_id = L.checkString(1, "");
                String s_ad_space_id = L.checkString(2, "");
                publisher_id = Long.parseLong(s_publisher_id);
                ad_space_id = Long.parseLong(s_ad_space_id);
                print_debug("skippable_video publisher_id: " + publisher_id);
                print_debug("skippable_video ad_space_id:  " + ad_space_id);
            } catch (Exception ex) {
                ex.printStackTrace();
                L.pushBoolean(false);
                return 1;
            }

            CoronaActivity activity = CoronaEnvironment.getCoronaActivity();
            if (activity == null) {
                print_debug("No activity");
                L.pushBoolean(false);
                return 1;
            }

            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    if (skippable_video == null) {
                        skippable_video = new Video(activity);
                        skippable_video.setVastAdListener(new videoAdListener());
                        skippable_video.getAdSettings().setPublisherId(publisher_id);
                        skippable_video.getAdSettings().setAdspaceId(ad_space_id);
                        skippable_video.getUserSettings().setCOPPA(use_coppa);
                    }

                    skippable_loaded = false;
                    skippable_video.asyncLoadNewBanner();
                }
            });

            L.pushBoolean(true);
            return 1;
        }
    }

    /**
     * Sends the same five statuses as the interstitial listener, with type skippableVideo. Only
     * onReadyToShow and onFailedToLoadAd change skippable_loaded.
     */
    private class videoAdListener implements VASTAdListener {

        @Override
        public void onReadyToShow() {
            print_debug("skippable_video onReadyToShow");
            skippable_loaded = true;
            Map<String, String> params = new HashMap<>();
            params.put("provider", "smaato");
            params.put("type", "skippableVideo");
            params.put("status", "loaded");
            BL_Events.sendRuntimeEvent("SmaatoEvent", params);
        }

        @Override
        public void onFailedToLoadAd() {
            print_debug("skippable_video onFailedToLoadAd");
            skippable_loaded = false;
            Map<String, String> params = new HashMap<>();
            params.put("provider", "smaato");
            params.put("type", "skippableVideo");
            params.put("status", "noads");
            BL_Events.sendRuntimeEvent("SmaatoEvent", params);
        }

        @Override
        public void onWillShow() {
            print_debug("skippable_video onWillShow");
            Map<String, String> params = new HashMap<>();
            params.put("provider", "smaato");
            params.put("type", "skippableVideo");
            params.put("status", "opened");
            BL_Events.sendRuntimeEvent("SmaatoEvent", params);
        }

        @Override
        public void onWillClose() {
            print_debug("skippable_video onWillClose");
            Map<String, String> params = new HashMap<>();
            params.put("provider", "smaato");
            params.put("type", "skippableVideo");
            params.put("status", "closed");
            BL_Events.sendRuntimeEvent("SmaatoEvent", params);
        }

        @Override
        public void onWillOpenLandingPage() {
            print_debug("skippable_video onWillOpenLandingPage");
            Map<String, String> params = new HashMap<>();
            params.put("provider", "smaato");
            params.put("type", "skippableVideo");
            params.put("status", "clicked");
            BL_Events.sendRuntimeEvent("SmaatoEvent", params);
        }

    }

    /**
     * Lua: show_skippable_video() shows only when skippable_loaded is set, and clears it first, so
     * one completed load allows one show.
     */
    private class show_skippable_video implements NamedJavaFunction {
        @Override
        public String getName() {
            return "show_skippable_video";
        }

        @Override
        public int invoke(LuaState L) {
            print_debug("show_skippable_video");

            if ((skippable_video != null)&&(skippable_loaded)) {
                skippable_loaded = false;
                skippable_video.show();
                L.pushBoolean(true);
                return 1;
            }
            L.pushBoolean(false);
            return 1;
        }
    }


    /**
     * Lua: SetDebugMode(flag) pushes no return values. checkBoolean raises a Lua error when
     * argument 1 is not a boolean. SDK crash reporting is turned off on every call, whatever the
     * flag.
     */
    private class SetDebugMode implements NamedJavaFunction {

        @Override
        public String getName() {
            return "SetDebugMode";
        }

        @Override
        public int invoke(LuaState L) {
            debug_mode = L.checkBoolean(1);
            Debugger.enableCrashReporting(false);
            return 0;
        }
    }

    /**
     * Lua: SetCoppaMode(flag) changes use_coppa only for ad objects created afterwards. An object
     * already created keeps the value it was given, because each load function applies the setting
     * only on creation.
     */
    private class SetCoppaMode implements NamedJavaFunction {

        @Override
        public String getName() {
            return "SetCoppaMode";
        }

        @Override
        public int invoke(LuaState L) {
            use_coppa = L.checkBoolean(1);
            return 0;
        }
    }
}
