/*
 * Builds the ad's root RelativeLayout and manages it while it is on screen. reveal polls until the
 * layout is visible, can animate it in, and then notifyExposure starts an Open Measurement
 * session, marks the impression, dims the background and sends an exposureChange event with the
 * layout's bounds in dp. ViewAttacher starts the close timer and puts closeArea over the layout.
 * The timer counts down on the close button for closeButtonDelay ms, and then setupCloseButton
 * turns it into a working X and lets the back key close the ad. removeReferences drops the views
 * and context, and several steps check layout or closeButton for null before using them.
 */
package io.display.sdk.ads.components;

import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.os.CountDownTimer;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.webkit.WebView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.iab.omid.library.displayio.adsession.AdSession;
import com.iab.omid.library.displayio.adsession.AdSessionConfiguration;
import com.iab.omid.library.displayio.adsession.AdSessionContext;
import com.iab.omid.library.displayio.adsession.Owner;

import io.display.sdk.DioGenericActivity;
import io.display.sdk.ads.InterstitialContent;
import io.display.sdk.ads.CloseClickListener;
import io.display.sdk.ads.OpenListenerImpl;
import io.display.sdk.ads.CloseEnabledListenerImpl;
import io.display.sdk.ads.BackKeyListener;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Container extends Component {

	public Context context;

	public RelativeLayout layout;
	public View rootView;

	public TextView closeButton;
	public RelativeLayout closeArea;

	/**
	 * Whole seconds shown on the close button during the countdown; setupCloseButton sets it back
	 * to 0.
	 */
	public int secondsLeft;
	public CountDownTimer closeTimer;
	/**
	 * Seconds already drawn, so each value is written and animated once even though onTick fires
	 * every 250 ms; onFinish replaces it with a new list.
	 */
	public ArrayList<Integer> shownSeconds = new ArrayList<>();

	public OnCloseListener closeListener;
	public abstract static class OnCloseListener {}

	public OnCloseEnabledListener closeEnabledListener; //backButton
	public abstract static class OnCloseEnabledListener {}

	public OnOpenListener openListener;
	public abstract static class OnOpenListener {}

	public Container(Context context) {
		// Stores the application context rather than the one passed in, so the field never holds a
		// caller's Activity.
		this.context = context.getApplicationContext();
		layout = new RelativeLayout(this.context);
		// A fixed left-to-right direction keeps child placement the same under right-to-left
		// locales.
		layout.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
	}

	public ViewAttacher attacher;
	/**
	 * Starts the close timer, then inserts closeArea at child index 1, above the first child;
	 * addView at index 1 needs the layout to hold at least one child already.
	 */
	public class ViewAttacher implements Runnable {
		public ViewAttacher(Container$1 accessTag) {
		}

		@Override
		public void run() {
			startCloseTimer();
			// attach close area on top of wv
			if (layout != null) {
				layout.addView(closeArea, 1);
				// Drops any further queued runs of the attacher, so closeArea cannot be added a
				// second time.
				layout.removeCallbacks(attacher);
			}
		}
	}

	/**
	 * Posts itself again every visibilityDelay ms until the layout is on screen, then shows it.
	 * For example, a call with 1500 on a layout that is still off screen schedules Container$6 to
	 * try again 1500 ms later.
	 */
	public static void reveal(Container container, int visibilityDelay) {
		if (container.layout != null) {

			Rect rect = new Rect();
			container.layout.getHitRect(rect);
			// getLocalVisibleRect overwrites the rect and returns false while no part of the
			// layout is visible.
			if (!container.layout.getLocalVisibleRect(rect)) {
				// not on screen yet, check again later
				Handler handler = new Handler();
				// new Handler() binds to the calling thread's Looper, so reveal must run on a
				// thread that has one.
				handler.postDelayed(new Container$6(container, visibilityDelay), visibilityDelay);
				return;
			}

			if (container.layout != null) {
				if (container.isFeatureSet("rotate")) {

					ObjectAnimator rotateAnimator;
					// With mraidAd the layout slides in from the right by its own width over 800
					// ms; otherwise it turns from 270 to 360 degrees about the vertical axis over
					// 1200 ms.
					if (container.isFeatureSet("mraidAd")) {
						rotateAnimator = ObjectAnimator.ofFloat(container.layout,
								"translationX", container.layout.getWidth(), 0);
						rotateAnimator.setDuration(800);
					} else {
						rotateAnimator = ObjectAnimator.ofFloat(container.layout,
								"rotationY", 270f, 360f);
						rotateAnimator.setDuration(1200);
					}

					rotateAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
					// Container$7 makes the layout visible when the animation starts and reports
					// exposure when it ends.
					rotateAnimator.addListener(new Container$7(container));

					rotateAnimator.start();
				} else {

					// Without the rotate feature the layout is shown and exposure is reported at
					// once.
					container.layout.setVisibility(View.VISIBLE);
					container.notifyExposure();
				}
			}
		}
	}

	/**
	 * Draws the close button as an oval with a top-to-bottom gradient of the given colors, a 6 px
	 * white border and alpha 230 of 255; closeButton must be non-null.
	 */
	public final void setGradientBackground(int colors[]) {
		GradientDrawable gd = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, colors);
		gd.setShape(GradientDrawable.OVAL);
		gd.setStroke(6, Color.WHITE);
		gd.setAlpha(230);
		gd.setGradientType(GradientDrawable.LINEAR_GRADIENT);
		closeButton.setBackground(gd);
	}

	public final void startCloseTimer() {
		// closeButtonDelay is in milliseconds and goes straight to CountDownTimer; when it is
		// absent the button can be used at once.
		if (iOptions.containsKey("closeButtonDelay")) {
			startCountdown(iOptions.get("closeButtonDelay"));
			closeTimer.start();
		} else {
			setupCloseButton();
		}
	}

	/**
	 * Returns early once removeReferences has run. Clearing both click listeners means closeArea
	 * no longer handles taps, and only the X closes the ad.
	 */
	public final void setupCloseButton() {
		if (closeButton == null) {
			return;
		}
		secondsLeft = 0;
		closeButton.setText("X");
		int[] colors = {Color.DKGRAY, Color.BLACK};
		setGradientBackground(colors);

		closeButton.setOnClickListener(null);
		closeArea.setOnClickListener(null);
		closeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				removeReferences();
				if (closeListener != null) {
					// closeListener must be a CloseClickListener, or this cast throws
					// ClassCastException.
					CloseClickListener listener = (CloseClickListener) closeListener;
					listener.owner.setViewable(false);
					listener.owner.setContainerState("hidden");
					listener.owner.closeAd();
				}
			}
		});

		// user can close the ad by pressing the back button
		// once the close button is enabled
		if (closeEnabledListener != null) {
			// Back-key closing is enabled only when the owner has an activity, and the key
			// listener is attached only when it also has a web view.
			CloseEnabledListenerImpl listener = (CloseEnabledListenerImpl) closeEnabledListener;
			InterstitialContent content = listener.owner;
			DioGenericActivity activity = content.activity;
			if (activity != null) {
				activity.closeEnabled = true;
				WebView webView = content.webView;
				if (webView != null) {
					webView.setOnKeyListener(new BackKeyListener(listener));
				}
			}
		}
	}

	/**
	 * Replaces any earlier timer with one that ticks every 250 ms for duration ms, and the caller
	 * must start it. For example, 5000 ms gives ticks near 5000, 4750 and onward, shown as 5, 4,
	 * 3, 2, 1.
	 */
	public final void startCountdown(long duration) {
		if (closeTimer != null) {
			closeTimer.cancel();
		}

		closeTimer = new CountDownTimer(duration, 250) {

			@Override
			public void onTick(long digitalCountDownMillis) {

				if (closeButton == null) {
					return;
				}

				// Rounding up keeps the label at 5 from 5000 down to 4001 ms left and shows 1
				// rather than 0 in the last second.
				double seconds = Math.ceil((float) digitalCountDownMillis / 1000.0);
				secondsLeft = (int) seconds;

				if (!shownSeconds.contains(secondsLeft)) {
					shownSeconds.add(secondsLeft);
					String text = Integer.toString(secondsLeft);
					closeButton.setText(String.format(Locale.getDefault(), text));
					// Each new second pulses the button about its centre, shrinking to 95% over
					// 500 ms and then growing back over another 500 ms.
					ScaleAnimation shrink = new ScaleAnimation(1.0f, 0.95f, 1.0f, 0.95f,
							Animation.RELATIVE_TO_SELF, 0.5f,
							Animation.RELATIVE_TO_SELF, 0.5f);
					shrink.setDuration(500);
					shrink.setAnimationListener(new Animation.AnimationListener() {
						@Override
						public void onAnimationStart(Animation animation) {
						}

						@Override
						public void onAnimationEnd(Animation animation) {
							ScaleAnimation expand = new ScaleAnimation(0.95f, 1.0f, 0.95f, 1.0f,
									Animation.RELATIVE_TO_SELF, 0.5f,
									Animation.RELATIVE_TO_SELF, 0.5f);
							expand.setDuration(500);
							if (closeButton != null) {
								closeButton.startAnimation(expand);
							}
						}

						@Override
						public void onAnimationRepeat(Animation animation) {
						}
					});

					closeButton.startAnimation(shrink);
				}
			}

			@Override
			public void onFinish() {
				shownSeconds = new ArrayList<>();
				// When the countdown ends, the button becomes the active X.
				setupCloseButton();
			}
		};
	}

	/**
	 * Does nothing without an openListener, which must be an OpenListenerImpl.
	 */
	public final void notifyExposure() {
		if (openListener != null) {
			OpenListenerImpl listener = (OpenListenerImpl) openListener;
			OmController omController = OmController.getInstance();
			CustomWebView webView = listener.owner.webView;
			// The obstruction, background and bounds all come from the owner's container, which
			// may differ from this one.
			RelativeLayout obstruction = listener.owner.container.closeArea;
			AdSession session = null;
			if (!omController.activated) {
				Log.i("io.display.sdk.ads", "Open Measurement SDK is not activated");
			} else {
				AdSessionContext sessionContext = AdSessionContext.createHtmlAdSessionContext(omController.partner,
						webView, "");
				session = AdSession.createAdSession(AdSessionConfiguration.createAdSessionConfiguration(Owner.NATIVE,
						null, false), sessionContext);
				session.registerAdView(webView);
				if (obstruction != null) {
					session.addFriendlyObstruction(obstruction);
				}
				session.start();
				Log.i("io.display.sdk.ads", "OM session start");
			}
			// The owner gets a null session when Open Measurement is not activated.
			listener.owner.omAdSession = session;
			listener.owner.markImpressed();

			// fade in the dimmed background
			int transparent = Color.argb(0, 255, 255, 255);
			// Alpha 178 of 255 gives roughly 70% opacity.
			int dimmed = Color.argb(178, 25, 25, 25);
			ObjectAnimator.ofObject(listener.owner.container.layout, "backgroundColor", new ArgbEvaluator(),
					transparent, dimmed).setDuration(500).start();

			// The payload is 100 followed by the layout's bounds in dp, relative to its parent.
			JSONArray exposure = new JSONArray();
			exposure.put(100);
			try {
				JSONObject visibleRect = new JSONObject();
				Container adContainer = listener.owner.container;
				int x = adContainer.getDpFromPx(adContainer.layout.getLeft());
				int y = adContainer.getDpFromPx(adContainer.layout.getTop());
				visibleRect.put("x", x);
				visibleRect.put("y", y);
				int width = adContainer.getDpFromPx(adContainer.layout.getWidth());
				int height = adContainer.getDpFromPx(adContainer.layout.getHeight());
				visibleRect.put("width", width);
				visibleRect.put("height", height);
				exposure.put(visibleRect);
			} catch (JSONException e) {
				// If building the bounds fails, the event is still sent, carrying only 100.
				e.printStackTrace();
			}
			listener.owner.triggerEvent("exposureChange", exposure);
		}
	}

	/**
	 * rootView must be set, since its resources supply the display metrics; a densityDpi of 0
	 * falls back to density times 160.
	 */
	public int getDpFromPx(int px) {
		DisplayMetrics display = rootView.getResources().getDisplayMetrics();
		int densityDpi = display.densityDpi;
		if (densityDpi == 0) {
			densityDpi = (int) (display.density * 160f);
		}
		// Float division keeps fractional densities: 240 dpi gives ratio 1.5, so 300 px reports as
		// 200, and densities below 160 dpi give a ratio under 1.
		float densityRatio = densityDpi / 160f;
		return Math.round(px / densityRatio);
	}

	/**
	 * After this call, reveal and ViewAttacher skip the layout work, and setupCloseButton and the
	 * countdown ticks return early.
	 */
	public void removeReferences() {
		closeButton = null;
		closeArea = null;
		if (rootView != null && rootView instanceof ViewGroup) {
			((ViewGroup) rootView).removeAllViews();
		}
		rootView = null;
		layout = null;
		context = null;
	}
}
