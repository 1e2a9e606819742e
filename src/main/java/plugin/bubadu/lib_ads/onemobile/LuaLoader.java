/*
 * Connects a Lua app on the Corona runtime to the MMSDK ad library for one banner and one
 * interstitial. When the module is required, invoke registers nine Lua functions. Each ad function
 * reads its Lua arguments on the calling thread and posts the SDK and view work to the activity's
 * UI thread. It returns true at once, meaning only that the work was scheduled. Load and show
 * outcomes arrive later through the two listener classes, which raise "OnemobileEvent" runtime
 * events through BL_Events with provider, type and status keys, and sometimes an info key. The
 * setters change shared fields that init and load_banner read, so they must run before those calls
 * to take effect; onExiting destroys both ads.
 */
package plugin.bubadu.lib_ads.onemobile;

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
import com.millennialmedia.AppInfo;
import com.millennialmedia.InlineAd;
import com.millennialmedia.InterstitialAd;
import com.millennialmedia.MMException;
import com.millennialmedia.MMSDK;
import com.naef.jnlua.JavaFunction;
import com.naef.jnlua.LuaState;
import com.naef.jnlua.NamedJavaFunction;

import java.util.HashMap;
import java.util.Map;

// Entry point of the Lua library, loaded through require
public class LuaLoader implements JavaFunction, CoronaRuntimeListener
{

	private static final String PLUGIN_VERSION = "plugin.bubadu.lib_ads.onemobile 1.02";
	/**
	 * Prefix for every line written by print_debug.
	 */
	private static final String TAG = "plugin.onemobile 1.02";
	/**
	 * Off by default, so print_debug stays silent until Lua calls SetDebugMode(true).
	 */
	private boolean debug_mode = false;
	/**
	 * Read only inside init's UI-thread task, so SetCoppaMode must be called before init to reach
	 * the SDK.
	 */
	private boolean use_coppa = true;
	private boolean banner_visibility = true;
	private boolean banner_loaded = false;
	private boolean interstitial_loaded = false;
	/**
	 * Applied only when load_banner creates the banner, so changing it afterwards does not affect
	 * an existing banner.
	 */
	private int refresh_interval = 60000;
	/**
	 * banner, interstitial and ad_view are created, replaced and destroyed only inside UI-thread
	 * runnables.
	 */
	private InlineAd banner;
	private InterstitialAd interstitial;
	private FrameLayout ad_view;
	private int fListener = -1;

	/**
	 * Registering as a runtime listener is what lets onExiting run the ad teardown when the Corona
	 * runtime shuts down.
	 */
	public LuaLoader() {

		CoronaEnvironment.addRuntimeListener(this);

	}

	/**
	 * Writes to standard output, and only while debug_mode is true.
	 */
	private void print_debug(String msg) {
		if (debug_mode) {
			System.out.println(TAG + ": " + msg);
		}
	}

	/**
	 * Scales by the system display density; for example, 50 dp at density 2.0 gives 100.0 px.
	 */
	public static float pxFromDp(final float dp) {
		return dp * Resources.getSystem().getDisplayMetrics().density;
	}

	/**
	 * The int cast truncates; for example, 60 dp at density 1.33 gives 79.8 and returns 79.
	 */
	private static int dpToPx(int dp) {
		float px = dp * Resources.getSystem().getDisplayMetrics().density;
		return (int) px;
	}

	@Override
	public int invoke(LuaState L) {
		// These are the Lua entry points; getName on each class supplies the Lua-visible name.
		NamedJavaFunction[] luaFunctions = new NamedJavaFunction[]{
				new init(),
				new load_banner(),
				new show_banner(),
				new hide_banner(),
				new show_interstitial(),
				new load_interstitial(),
				new SetRefreshInterval(),
				new SetDebugMode(),
				new SetCoppaMode()
		};
		String libName = L.toString(1);
		// The table is registered under the name passed by require and left on the stack, which is
		// why invoke returns 1.
		L.register(libName, luaFunctions);
		return 1;
	}

	// CoronaRuntimeListener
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

		final CoronaActivity activity = CoronaEnvironment.getCoronaActivity();
		if (activity == null) {
			print_debug("No activity");
			return;
		}
		activity.runOnUiThread(new Runnable() {
			public void run() {
			}
		});

	} // onSuspended

	@Override
	public void onResumed(CoronaRuntime runtime) {
		print_debug("onResumed");

		final CoronaActivity activity = CoronaEnvironment.getCoronaActivity();
		if (activity == null) {
			print_debug("No activity");
			return;
		}
		activity.runOnUiThread(new Runnable() {
			public void run() {
			}
		});

	} // onResumed

	@Override
	public void onExiting(CoronaRuntime runtime) {
		// The ads are destroyed on the UI thread because they own views. The Lua reference is
		// deleted on the calling thread even when there is no activity.
		print_debug("onExiting");

		final CoronaActivity activity = CoronaEnvironment.getCoronaActivity();
		if (activity == null) {
			print_debug("No activity");
		} else {
			activity.runOnUiThread(new Runnable() {
				public void run() {
					// Nulling the fields makes a later load create fresh instances instead of
					// touching destroyed ones.
					if (banner!=null) {
						banner.destroy();
						banner = null;
					}
					// The container is dropped but not removed from the overlay, so the next
					// load_banner builds a new container.
					ad_view = null;
					if (interstitial!=null) {
						interstitial.destroy();
						interstitial = null;
					}
				}
			});
		}
		CoronaLua.deleteRef(runtime.getLuaState(), fListener);
		fListener = -1;
	}

	private class SetCoppaMode implements NamedJavaFunction {
		@Override
		public String getName() {
			return "SetCoppaMode";
		}

		@Override
		public int invoke(LuaState L) {
			// checkBoolean raises a Lua error if the first argument is not a boolean.
			use_coppa = L.checkBoolean(1);
			return 0;
		}
	}

	private class SetRefreshInterval implements NamedJavaFunction {
		@Override
		public String getName() {
			return "SetRefreshInterval";
		}

		@Override
		public int invoke(LuaState L) {
			// checkInteger raises a Lua error for a non-numeric argument, leaving the previous
			// interval in place.
			refresh_interval = L.checkInteger(1);
			return 0;
		}
	}

	private class SetDebugMode implements NamedJavaFunction {
		@Override
		public String getName() {
			return "SetDebugMode";
		}

		@Override
		public int invoke(LuaState L) {
			debug_mode = L.checkBoolean(1);
			return 0;
		}
	}

	/**
	 * Maps SDK interstitial callbacks to Lua event statuses: loaded, noads (with the error text as
	 * info), opened, show_failed, closed and clicked.
	 */
	private class interstitialListener implements InterstitialAd.InterstitialListener {

		@Override
		public void onLoaded(InterstitialAd ad) {
			print_debug("interstitial onLoaded");
			// Set on success and cleared on failure or when a show is attempted.
			interstitial_loaded = true;
			Map<String, String> params = new HashMap<String, String>();
			params.put("provider", "onemobile");
			params.put("type", "interstitial");
			params.put("status", "loaded");
			BL_Events.sendRuntimeEvent("OnemobileEvent",params);
		}

		@Override
		public void onLoadFailed(InterstitialAd ad, InterstitialAd.InterstitialErrorStatus errorStatus) {
			print_debug("interstitial onLoadFailed");
			interstitial_loaded = false;
			Map<String, String> params = new HashMap<String, String>();
			params.put("provider", "onemobile");
			params.put("type", "interstitial");
			params.put("status", "noads");
			params.put("info", errorStatus.toString());
			BL_Events.sendRuntimeEvent("OnemobileEvent",params);
		}

		@Override
		public void onShown(InterstitialAd ad) {
			print_debug("interstitial onShown");
			Map<String, String> params = new HashMap<String, String>();
			params.put("provider", "onemobile");
			params.put("type", "interstitial");
			params.put("status", "opened");
			BL_Events.sendRuntimeEvent("OnemobileEvent",params);
		}

		@Override
		public void onShowFailed(InterstitialAd ad, InterstitialAd.InterstitialErrorStatus errorStatus) {
			print_debug("interstitial onShowFailed");
			Map<String, String> params = new HashMap<String, String>();
			params.put("provider", "onemobile");
			params.put("type", "interstitial");
			params.put("status", "show_failed");
			BL_Events.sendRuntimeEvent("OnemobileEvent",params);
		}

		@Override
		public void onClosed(InterstitialAd ad) {
			print_debug("interstitial onClosed");
			Map<String, String> params = new HashMap<String, String>();
			params.put("provider", "onemobile");
			params.put("type", "interstitial");
			params.put("status", "closed");
			BL_Events.sendRuntimeEvent("OnemobileEvent",params);
		}

		@Override
		public void onClicked(InterstitialAd ad) {
			print_debug("interstitial onClicked");
			Map<String, String> params = new HashMap<String, String>();
			params.put("provider", "onemobile");
			params.put("type", "interstitial");
			params.put("status", "clicked");
			BL_Events.sendRuntimeEvent("OnemobileEvent",params);
		}

		@Override
		public void onAdLeftApplication(InterstitialAd ad) {
			print_debug("interstitial onAdLeftApplication");
		}

		@Override
		public void onExpired(InterstitialAd ad) {
			print_debug("interstitial onExpired");
		}

	}

	private class show_interstitial implements NamedJavaFunction {
		@Override
		public String getName() {
			return "show_interstitial";
		}

		@Override
		public int invoke(LuaState L) {
			print_debug("show_interstitial");

			final CoronaActivity activity = CoronaEnvironment.getCoronaActivity();
			if (activity == null) {
				print_debug("No activity");
				L.pushBoolean(false);
				return 1;
			}
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {

					if (interstitial!=null) {
						if (interstitial.isReady()) {
							// The flag is cleared before show, so it stays false even if show
							// throws.
							interstitial_loaded = false;
							try {
								interstitial.show(activity);
							} catch (MMException e) {
								e.printStackTrace();
							}
						}
					}

				}
			});
			L.pushBoolean(true);
			return 1;
		}
	}

	private class load_interstitial implements NamedJavaFunction {
		@Override
		public String getName() {
			return "load_interstitial";
		}

		@Override
		public int invoke(LuaState L) {
			print_debug("load_interstitial");

			final String placement_id;
			try {
				placement_id = L.checkString(2,"");
				print_debug("interstitial placement_id: " + placement_id);
			} catch (Exception error) {
				error.printStackTrace();
				L.pushBoolean(false);
				return 1;
			}

			final CoronaActivity activity = CoronaEnvironment.getCoronaActivity();
			if (activity == null) {
				print_debug("No activity");
				L.pushBoolean(false);
				return 1;
			}
			activity.runOnUiThread(new Runnable() {
				public void run() {

					// A different placement id destroys the current interstitial and creates a new
					// one. The same id reuses the instance, so repeated loads do not recreate it.
					if (interstitial!=null) {
						if (!interstitial.placementId.equals(placement_id)) {
							print_debug("destroy existing interstitial " + interstitial.placementId);
							interstitial.destroy();
							interstitial = null;
						}
					}

					if (interstitial==null) {
						// If createInstance throws, interstitial stays null, the block below is
						// skipped, and Lua receives no event for this load.
						try {
							interstitial = InterstitialAd.createInstance(placement_id);
							interstitial.setListener(new interstitialListener());
						} catch (MMException e) {
							e.printStackTrace();
						}
					}

					if (interstitial!=null) {
						if (!interstitial.isReady()) {
							interstitial.load(activity, null);
						} else {
							Map<String, String> params = new HashMap<String, String>();
							params.put("provider", "onemobile");
							params.put("type", "interstitial");
							params.put("status", "loaded");
							params.put("info", "already_loaded");
							BL_Events.sendRuntimeEvent("OnemobileEvent",params);
						}
					}

				}
			});
			L.pushBoolean(true);
			return 1;
		}
	}

	/**
	 * Raises banner events with status loaded, noads (with the error text as info) or clicked; the
	 * resize, expand, collapse and leave-app callbacks are only logged.
	 */
	private class bannerListener implements InlineAd.InlineListener {

		@Override
		public void onRequestSucceeded(InlineAd ad) {
			print_debug("banner onRequestSucceeded");
			banner_loaded = true;
			Map<String, String> params = new HashMap<String, String>();
			params.put("provider", "onemobile");
			params.put("type", "banner");
			params.put("status", "loaded");
			BL_Events.sendRuntimeEvent("OnemobileEvent",params);
		}

		@Override
		public void onRequestFailed(InlineAd ad, InlineAd.InlineErrorStatus errorStatus) {
			print_debug("banner onRequestFailed " + errorStatus.toString());
			banner_loaded = false;
			Map<String, String> params = new HashMap<String, String>();
			params.put("provider", "onemobile");
			params.put("type", "banner");
			params.put("status", "noads");
			params.put("info", errorStatus.toString());
			BL_Events.sendRuntimeEvent("OnemobileEvent",params);
		}

		@Override
		public void onClicked(InlineAd ad) {
			print_debug("banner onClicked");
			Map<String, String> params = new HashMap<String, String>();
			params.put("provider", "onemobile");
			params.put("type", "banner");
			params.put("status", "clicked");
			BL_Events.sendRuntimeEvent("OnemobileEvent",params);
		}

		@Override
		public void onResize(InlineAd ad, int width, int height) {
			print_debug("banner onResize");
		}

		@Override
		public void onResized(InlineAd ad, int width, int height, boolean toOriginalSize) {
			print_debug("banner onResized");
		}

		@Override
		public void onExpanded(InlineAd ad) {
			print_debug("banner onExpanded");
		}

		@Override
		public void onCollapsed(InlineAd ad) {
			print_debug("banner onCollapsed");
		}

		@Override
		public void onAdLeftApplication(InlineAd ad) {
			print_debug("banner onAdLeftApplication");
		}
	}

	private class hide_banner implements NamedJavaFunction {
		@Override
		public String getName() {
			return "hide_banner";
		}

		@Override
		public int invoke(LuaState L) {
			print_debug("hide_banner");

			final CoronaActivity activity = CoronaEnvironment.getCoronaActivity();
			if (activity == null) {
				print_debug("No activity");
				L.pushBoolean(false);
				return 1;
			}
			activity.runOnUiThread(new Runnable() {
				public void run() {
					banner_visibility = false;
					if (ad_view!=null) {
						ad_view.setVisibility(View.GONE);
						print_debug("set banner hidden");
					}
				}
			});
			L.pushBoolean(true);
			return 1;
		}
	}

	private class show_banner implements NamedJavaFunction {
		@Override
		public String getName() {
			return "show_banner";
		}

		@Override
		public int invoke(LuaState L) {
			print_debug("show_banner");

			final CoronaActivity activity = CoronaEnvironment.getCoronaActivity();
			if (activity == null) {
				print_debug("No activity");
				L.pushBoolean(false);
				return 1;
			}
			activity.runOnUiThread(new Runnable() {
				public void run() {
					banner_visibility = true;
					if (ad_view!=null) {
						ad_view.setVisibility(View.VISIBLE);
						print_debug("set banner visible");
					}
				}
			});
			L.pushBoolean(true);
			return 1;
		}
	}

	private class load_banner implements NamedJavaFunction {
		@Override
		public String getName() {
			return "load_banner";
		}

		@Override
		public int invoke(LuaState L) {
			print_debug("load_banner");

			final String placement_id;
			final String banner_position;
			final String banner_size;
			try {
				placement_id = L.checkString(2, "");
				banner_position = L.checkString(3, "top");
				banner_size = L.checkString(4, "small");
			} catch (Exception error) {
				error.printStackTrace();
				L.pushBoolean(false);
				return 1;
			}

			final CoronaActivity activity = CoronaEnvironment.getCoronaActivity();
			if (activity == null) {
				print_debug("No activity");
				L.pushBoolean(false);
				return 1;
			}
			activity.runOnUiThread(new Runnable() {
				public void run() {

					banner_visibility = true;

					// The container is built once, so the position and height from the first call
					// stay fixed. Later calls only make it visible again.
					if (ad_view==null) {
						print_debug("create banner container");

						// "small" gives a 50 dp container; any other size gives 60 dp.
						int banner_height = dpToPx(banner_size.equals("small") ? 50 : 60);

						FrameLayout.LayoutParams adsParams;
						// Only "bottom" anchors the container to the bottom; every other position
						// value anchors it to the top.
						if (banner_position.equals("bottom")) {
							adsParams = new FrameLayout.LayoutParams(
									FrameLayout.LayoutParams.MATCH_PARENT,
									banner_height, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
						} else {
							adsParams = new FrameLayout.LayoutParams(
									FrameLayout.LayoutParams.MATCH_PARENT,
									banner_height, Gravity.TOP | Gravity.CENTER_HORIZONTAL);
						}

						ad_view = new FrameLayout(activity);

						// The container goes into the Corona overlay view, which draws it above
						// the app content.
						FrameLayout overlay = activity.getOverlayView();
						overlay.addView(ad_view, adsParams);
					} else {
						ad_view.setVisibility(View.VISIBLE);
					}

					// The banner is created once with the first placement id and the current
					// refresh_interval. Later calls reuse it, so a new placement id is not
					// applied.
					if(banner == null)
					{
						print_debug("create new banner");
						try {
							banner = InlineAd.createInstance(placement_id, ad_view);
							banner.setListener(new bannerListener());
							banner.setRefreshInterval(refresh_interval);
						} catch (MMException e) {
							e.printStackTrace();
						}
					}
					// Every call sends a new request, and the ad size follows this call's size
					// argument: BANNER for "small" and FULL_BANNER otherwise.
					if (banner!=null) {
						InlineAd.AdSize ad_size = banner_size.equals("small") ? InlineAd.AdSize.BANNER : InlineAd.AdSize.FULL_BANNER;

						InlineAd.InlineAdMetadata inlineAdMetadata = new InlineAd.InlineAdMetadata()
								.setAdSize(ad_size);

						banner.request(inlineAdMetadata);
					}

				}
			});
			L.pushBoolean(true);
			return 1;
		}
	}

	// [Lua] init( site_id )
	private class init implements NamedJavaFunction {
		@Override
		public String getName() {
			return "init";
		}

		@Override
		public int invoke(LuaState L) {
			print_debug("init");

			// Both loaded flags are reset on every init call, whatever state the ads were in.
			banner_loaded = false;
			interstitial_loaded = false;

			final String site_id = L.checkString(1,"");
			print_debug("site id: " + site_id);

			final CoronaActivity activity = CoronaEnvironment.getCoronaActivity();
			if (activity == null) {
				print_debug("No activity");
				L.pushBoolean(false);
				return 1;
			}
			activity.runOnUiThread(new Runnable() {
				public void run() {
					Application app = activity.getApplication();
					// The SDK is initialized before the app info is set. If either step throws,
					// the trace is printed and Lua has still received true.
					try {
						MMSDK.initialize(app);
						AppInfo app_info = new AppInfo();
						app_info.setSiteId(site_id);
						app_info.setCoppa(use_coppa);
						MMSDK.setAppInfo(app_info);
					} catch (MMException e) {
						e.printStackTrace();
					}
				}
			});
			L.pushBoolean(true);
			return 1;
		}
	}

}
