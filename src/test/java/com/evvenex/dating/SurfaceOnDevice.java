package com.evvenex.dating;

import android.graphics.PixelFormat;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import org.robolectric.shadows.ShadowSurfaceView;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * The device's display for SurfaceViews (the camera preview): a SurfaceView's surface is created,
 * at the view's size, once the view shows in its window, and destroyed when it no longer shows.
 * AppHost plays it for the windows of the app's activities.
 */
final class SurfaceOnDevice {

	private static final Map<SurfaceView, Boolean> created = new WeakHashMap<>();

	private SurfaceOnDevice() {
	}

	/** Creates or destroys the surfaces of the SurfaceViews under root; true when one changed. */
	static boolean compose(View root) {
		boolean changed = false;
		if (root instanceof SurfaceView) {
			SurfaceView view = (SurfaceView) root;
			boolean shown = view.isShown() && view.getWidth() > 0 && view.getHeight() > 0;
			if (shown != created.getOrDefault(view, false)) {
				created.put(view, shown);
				ShadowSurfaceView.FakeSurfaceHolder holder = (ShadowSurfaceView.FakeSurfaceHolder) view.getHolder();
				for (SurfaceHolder.Callback c : holder.getCallbacks().toArray(new SurfaceHolder.Callback[0])) {
					if (!shown) c.surfaceDestroyed(holder);
					else {
						c.surfaceCreated(holder);
						c.surfaceChanged(holder, PixelFormat.OPAQUE, view.getWidth(), view.getHeight());
					}
				}
				changed = true;
			}
		}
		for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) changed |= compose(((ViewGroup) root).getChildAt(i));
		return changed;
	}
}
