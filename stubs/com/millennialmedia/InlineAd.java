// Stands in for the Millennial Media SDK (com.millennialmedia.InlineAd): a banner placement. A request
// answers on the main thread: a plain view of the requested size goes into the container and the
// request succeeds, or it fails when the placement id is empty or the SDK was not initialised.
// A click on the placed view reaches onClicked; a succeeded ad is requested again every refresh interval.
package com.millennialmedia;

import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

public class InlineAd {

	/**
	 * This stub calls only onRequestSucceeded, onRequestFailed and onClicked. The resize, expand,
	 * collapse and left-application callbacks never fire here, whereas the SDK calls them as a
	 * rich-media ad changes or sends the user out of the app.
	 */
	public interface InlineListener {
		void onRequestSucceeded(InlineAd ad);

		void onRequestFailed(InlineAd ad, InlineErrorStatus errorStatus);

		void onClicked(InlineAd ad);

		void onResize(InlineAd ad, int width, int height);

		void onResized(InlineAd ad, int width, int height, boolean toOriginalSize);

		void onExpanded(InlineAd ad);

		void onCollapsed(InlineAd ad);

		void onAdLeftApplication(InlineAd ad);
	}

	public static class InlineErrorStatus {
		private final String description;

		InlineErrorStatus(String description) {
			this.description = description;
		}

		@Override
		public String toString() {
			return description;
		}
	}

	public static class AdSize {
		public static final AdSize BANNER = new AdSize(320, 50);
		public static final AdSize FULL_BANNER = new AdSize(468, 60);

		final int width;
		final int height;

		private AdSize(int width, int height) {
			this.width = width;
			this.height = height;
		}
	}

	public static class InlineAdMetadata {
		AdSize adSize = AdSize.BANNER;

		public InlineAdMetadata setAdSize(AdSize adSize) {
			this.adSize = adSize;
			return this;
		}
	}

	private final Handler handler = new Handler(Looper.getMainLooper());
	private final String placementId;
	private final ViewGroup container;
	private InlineListener listener;
	private int refreshInterval;
	private InlineAdMetadata lastMetadata;
	private View adView;
	private boolean destroyed;

	private final Runnable refresh = new Runnable() {
		public void run() {
			request(lastMetadata);
		}
	};

	private InlineAd(String placementId, ViewGroup container) {
		this.placementId = placementId;
		this.container = container;
	}

	public static InlineAd createInstance(String placementId, ViewGroup container) throws MMException {
		return new InlineAd(placementId, container);
	}

	public void setListener(InlineListener listener) {
		this.listener = listener;
	}

	public void setRefreshInterval(int refreshInterval) {
		this.refreshInterval = refreshInterval;
	}

	public void request(final InlineAdMetadata metadata) {
		lastMetadata = metadata;
		handler.removeCallbacks(refresh);
		final InlineErrorStatus error = placementId == null || placementId.isEmpty()
				? new InlineErrorStatus("no ad: empty placement id")
				: MMSDK.isInitialized(container.getContext()) ? null : new InlineErrorStatus("no ad: MMSDK not initialized");
		handler.post(new Runnable() {
			public void run() {
				if (destroyed) {
					return;
				}
				if (error != null) {
					listener.onRequestFailed(InlineAd.this, error);
					return;
				}
				container.removeView(adView);
				float density = container.getResources().getDisplayMetrics().density;
				adView = new View(container.getContext());
				// A click only reaches onClicked and no landing page opens, unlike the SDK's ad,
				// which opens its click-through.
				adView.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						listener.onClicked(InlineAd.this);
					}
				});
				container.addView(adView, (int) (metadata.adSize.width * density), (int) (metadata.adSize.height * density));
				listener.onRequestSucceeded(InlineAd.this);
				if (refreshInterval > 0) {
					handler.postDelayed(refresh, refreshInterval);
				}
			}
		});
	}

	public void destroy() {
		destroyed = true;
		handler.removeCallbacks(refresh);
		container.removeView(adView);
		adView = null;
	}
}
