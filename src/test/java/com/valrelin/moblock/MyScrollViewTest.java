/*
 * Lays out a MyScrollView holding a 400 px view v2 above a 5000 px view v, so there is room to
 * scroll. Each drag feeds a down-and-move pair straight to the view and records whether it
 * intercepts the move and handles the down. With v set and visible, drags that start inside v2 are
 * left alone and drags below it are taken. Once v is gone, or when v was never set, the scroll
 * view takes every drag.
 */
package com.valrelin.moblock;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MyScrollViewTest {
	MyScrollView scroll;
	View v, v2;

	@Before
	public void layOut() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		scroll = new MyScrollView(activity);
		LinearLayout content = new LinearLayout(activity);
		content.setOrientation(LinearLayout.VERTICAL);
		v = new View(activity);
		v2 = new View(activity);
		content.addView(v2, new LinearLayout.LayoutParams(200, 400));
		content.addView(v, new LinearLayout.LayoutParams(200, 5000));
		scroll.addView(content);
		activity.setContentView(scroll);
		// Draining the looper runs the layout pass so that getLocationInWindow returns real
		// positions.
		Apps.idle();
	}

	/** A drag of 300 px upwards from (x, y): does the view take it, by intercepting or handling? */
	boolean[] drag(float x, float y) {
		long t = SystemClock.uptimeMillis();
		MotionEvent down = MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0);
		MotionEvent move = MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x, y - 300, 0);
		scroll.onInterceptTouchEvent(down);
		boolean intercepted = scroll.onInterceptTouchEvent(move);
		boolean handled = scroll.onTouchEvent(down);
		return new boolean[] { intercepted, handled };
	}

	@Test
	public void touchesInsideV2AreLeftToItWhileVIsVisible() {
		scroll.setV(v);
		scroll.setV2(v2);
		int[] at = new int[2];
		v2.getLocationInWindow(at);
		// 350 px down lies inside v2's 400 px height; the 800 px drag below starts inside v.
		boolean[] inside = drag(at[0] + 100, at[1] + 350);
		assertFalse(inside[0]);
		assertFalse(inside[1]);
		boolean[] outside = drag(at[0] + 100, at[1] + 800);
		assertTrue(outside[0]);
		assertTrue(outside[1]);

		v.setVisibility(View.GONE);
		boolean[] hidden = drag(at[0] + 100, at[1] + 350);
		assertTrue(hidden[0]);
		assertTrue(hidden[1]);
	}

	@Test
	public void withoutVItScrollsEverywhere() {
		scroll.setV2(v2);
		boolean[] taken = drag(100, 100);
		assertTrue(taken[0]);
		assertTrue(taken[1]);
	}
}
