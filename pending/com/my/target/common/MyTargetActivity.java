/*
 * Hosts a screen whose behaviour comes from a handler stored in the static field e before launch.
 * onCreate claims and clears that handler, builds a FrameLayout container, and passes it with the
 * intent to the handler's b; the other lifecycle callbacks forward to the handler's methods. When
 * the app's target SDK and the device are both at level 35 or higher, the container is wrapped in
 * an a_2 frame with four edge views and an insets listener. When the window attaches, those edges
 * get a translucent black background and the bar icon style is picked from its brightness. Without
 * a handler or intent the activity finishes at once.
 */
package com.my.target.common;

import app.share.MultiCallbackListener;

import edgetoedge.EdgeToEdgeHelper;

import statusbar.StatusBarAppearance;

import app.view.util.NavBarAppearance;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsetsController;
import android.widget.FrameLayout;

import insets.InsetsListener;

import appearance.DarkAppearance;

import compat.StatusBarStyle;

/**
 * Activity whose lifecycle events are forwarded to the handler left in
 * {@link #e} before the activity is started.
 */
public class MyTargetActivity extends Activity {

	/** Handler taken over (and cleared) by the next created activity. */
	public static b e;

	public interface b {
		/** @return {@code false} to consume the back press */
		boolean d();

		void e(MyTargetActivity activity);

		void h();

		void g();

		void f();

		void c();

		void b(MyTargetActivity activity, Intent intent, FrameLayout frameLayout);

	}

	public b a;
	public FrameLayout b_4;

	@Override
	public final void onAttachedToWindow() {
		super.onAttachedToWindow();

		// Nothing was set up when onCreate finished early, so window styling and the handler call
		// are skipped.
		if (a == null) {
			return;
		}

		int targetSdkVersion = getApplicationInfo().targetSdkVersion;
		int currentSdkVersion = Build.VERSION.SDK_INT;
		// Both the target SDK and the running platform must be 35 or above; otherwise c stays null
		// and no edge views exist.
		if (targetSdkVersion >= 35 && currentSdkVersion >= 35) {
			EdgeToEdgeHelper.enable(getWindow());
			d = getWindow().getInsetsController();
			if (c != null) {
				// Black with alpha 0xcc, which is 204 of 255 or about 80% opaque; all three RGB
				// parts are zero.
				int bgColor = Color.argb(0xcc, Color.red(Color.BLACK), Color.green(Color.BLACK),
						Color.blue(Color.BLACK));
				c.a.setBackground(new ColorDrawable(bgColor));
				c.d.setBackground(new ColorDrawable(bgColor));
				c.b.setBackground(new ColorDrawable(bgColor));
				c.c.setBackground(new ColorDrawable(bgColor));
				if (d != null) {
					// Perceived brightness decides between light and dark system bar icons
					float brigtness = Color.red(bgColor) * Color.red(bgColor) * 0.299f
							+ Color.green(bgColor) * Color.green(bgColor) * 0.587f
							+ Color.blue(bgColor) * Color.blue(bgColor) * 0.114f;
					// The squared weighted sum is compared with the squared midpoint 127.5 × 127.5
					// = 16256.25, so no square root is needed and alpha is ignored. For bgColor
					// the sum is 0, so the else branch runs.
					if (127.5f * 127.5f < brigtness) {
						NavBarAppearance.setLight(d);
						StatusBarAppearance.setLight(d);
					} else {
						DarkAppearance.apply(d);
						StatusBarStyle.clearLightStatusBar(d);
					}
				}
			}
		}
		// Called after the edge backgrounds and bar styling above have been applied.
		a.e(this);
	}

	@Override
	public final void onBackPressed() {
		// With no handler, the default back handling runs.
		if (a != null && !a.d()) {
			return;
		}
		super.onBackPressed();
	}

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Intent intent;
		intent = getIntent();
		// Taking and nulling the static handler ties each handler to one created activity. A later
		// instance with no fresh assignment finishes at once.
		a = e;
		e = null;
		if (a == null || intent == null) {
			finish();
			return;
		}

		// Container given to the handler; on API 35 and later it is nested inside c instead of
		// being the content view itself.
		b_4 = new FrameLayout(this);

		int targetSdkVersion = getApplicationInfo().targetSdkVersion;
		int currentSdkVersion = Build.VERSION.SDK_INT;
		if (targetSdkVersion >= 35 && currentSdkVersion >= 35) {
			c = new a_2(this);
			View contentFrame = this.b_4;

			c.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER));
			contentFrame.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT));
			// The content frame is added first, so the four edge views added after it draw on top
			// of it.
			c.addView(contentFrame);
			FrameLayout.LayoutParams topParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP);
			c.a.setLayoutParams(topParams);
			c.addView(c.a);
			FrameLayout.LayoutParams rightParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.MATCH_PARENT, Gravity.RIGHT);
			c.b.setLayoutParams(rightParams);
			c.addView(c.b);
			FrameLayout.LayoutParams bottomParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM);
			c.c.setLayoutParams(bottomParams);
			c.addView(c.c);
			FrameLayout.LayoutParams leftParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.MATCH_PARENT, Gravity.LEFT);
			c.d.setLayoutParams(leftParams);
			c.addView(c.d);
			MultiCallbackListener insetsCallback = new MultiCallbackListener(8, c, contentFrame);
			InsetsListener insetsListener = new InsetsListener(insetsCallback);
			c.setOnApplyWindowInsetsListener(insetsListener);
		}
		// The handler fills b_4 before any content view is set.
		a.b(this, intent, b_4);
		// c is null unless the API 35 branch above ran.
		View finalView = (c != null) ? c : b_4;
		setContentView(finalView);
	}

	@Override
	public final void onDestroy() {
		super.onDestroy();
		if (a != null) {
			a.g();
		}
	}

	@Override
	public final void onDetachedFromWindow() {
		d = null;
		super.onDetachedFromWindow();
	}

	@Override
	public final void onPause() {
		super.onPause();

		if (a != null) {
			a.h();
		}
	}

	@Override
	public final void onResume() {
		super.onResume();

		if (a != null) {
			a.f();
		}
	}

	/**
	 * Only the superclass runs; the handler has no start hook.
	 */
	@Override
	public final void onStart() {
		super.onStart();
	}

	@Override
	public final void onStop() {
		super.onStop();
		if (a != null) {
			a.c();
		}
	}

	/** Insets controller of the window while attached, on API 35 and later. */
	public WindowInsetsController d;
	/** Frame with backgrounds behind the system bars, on API 35 and later. */
	public a_2 c;

	/**
	 * Root view on API 35 and later. It holds the content frame plus four edge views, each placed
	 * by the gravity set in onCreate.
	 */
	public final class a_2 extends FrameLayout {
		/** Top edge. */
		public final View a;
		/** Right edge. */
		public final View b;
		/** Bottom edge. */
		public final View c;
		/** Left edge. */
		public final View d;

		public a_2(MyTargetActivity activity) {
			// Null attribute set and zero default style attribute and style resource.
			super(activity, null, 0, 0);
			this.a = new View(getContext());
			this.b = new View(getContext());
			this.c = new View(getContext());
			this.d = new View(getContext());
		}
	}
}
