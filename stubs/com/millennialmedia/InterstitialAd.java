// Stands in for the Millennial Media SDK (com.millennialmedia.InterstitialAd): a full-screen placement.
// A load answers on the main thread: the ad is ready, or the load fails when the placement id is empty
// or the SDK was not initialised. A shown ad is a plain dialog; a click on it reaches onClicked and
// closing it reaches onClosed.
package com.millennialmedia;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

public class InterstitialAd {

	public interface InterstitialListener {
		void onLoaded(InterstitialAd ad);

		void onLoadFailed(InterstitialAd ad, InterstitialErrorStatus errorStatus);

		void onShown(InterstitialAd ad);

		void onShowFailed(InterstitialAd ad, InterstitialErrorStatus errorStatus);

		void onClosed(InterstitialAd ad);

		void onClicked(InterstitialAd ad);

		void onAdLeftApplication(InterstitialAd ad);

		void onExpired(InterstitialAd ad);
	}

	public static class InterstitialErrorStatus {
		private final String description;

		InterstitialErrorStatus(String description) {
			this.description = description;
		}

		@Override
		public String toString() {
			return description;
		}
	}

	public final String placementId;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private InterstitialListener listener;
	private boolean ready;
	private boolean destroyed;
	private Dialog dialog;

	private InterstitialAd(String placementId) {
		this.placementId = placementId;
	}

	public static InterstitialAd createInstance(String placementId) throws MMException {
		return new InterstitialAd(placementId);
	}

	public void setListener(InterstitialListener listener) {
		this.listener = listener;
	}

	public boolean isReady() {
		return ready;
	}

	// The metadata is not read: the plugin passes none.
	public void load(Context context, Object metadata) {
		final InterstitialErrorStatus error = placementId == null || placementId.isEmpty()
				? new InterstitialErrorStatus("no ad: empty placement id")
				: MMSDK.isInitialized(context) ? null : new InterstitialErrorStatus("no ad: MMSDK not initialized");
		handler.post(new Runnable() {
			public void run() {
				if (destroyed) {
					return;
				}
				if (error != null) {
					listener.onLoadFailed(InterstitialAd.this, error);
				} else {
					ready = true;
					listener.onLoaded(InterstitialAd.this);
				}
			}
		});
	}

	public void show(Context context) throws MMException {
		if (!ready) {
			throw new MMException("no interstitial loaded for " + placementId);
		}
		ready = false;
		View content = new View(context);
		content.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				listener.onClicked(InterstitialAd.this);
			}
		});
		dialog = new Dialog(context, android.R.style.Theme_NoTitleBar_Fullscreen);
		dialog.setContentView(content);
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			public void onDismiss(DialogInterface d) {
				if (!destroyed) {
					listener.onClosed(InterstitialAd.this);
				}
			}
		});
		dialog.show();
		handler.post(new Runnable() {
			public void run() {
				if (!destroyed) {
					listener.onShown(InterstitialAd.this);
				}
			}
		});
	}

	public void destroy() {
		destroyed = true;
		ready = false;
		if (dialog != null) {
			dialog.dismiss();
		}
	}
}
