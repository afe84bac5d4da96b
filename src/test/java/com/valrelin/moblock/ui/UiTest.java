/*
 * Builds views on a plain Robolectric activity to test the ui package. LockAlarmDlg's cv and cv2
 * must be the ImageViews found under img and img2. MfeRichMessageView.newView with -1 must give
 * accessors that match their ids, and a layout whose root is another view class must fail with a
 * ClassCastException.
 */
package com.valrelin.moblock.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Activity;
import android.widget.ImageView;

import com.valrelin.moblock.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UiTest {
	Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

	@Test
	public void bellDialogHoldsBothImages() {
		LockAlarmDlg dlg = new LockAlarmDlg.Builder(activity).create();
		assertSame(dlg.findViewById(R.id.img), dlg.cv);
		assertSame(dlg.findViewById(R.id.img2), dlg.cv2);
		assertTrue(dlg.cv instanceof ImageView);
		assertTrue(dlg.cv2 instanceof ImageView);
	}

	@Test
	public void richMessageViewInflatesDefaultOrGivenLayout() {
		MfeRichMessageView view = MfeRichMessageView.newView(activity, -1);
		assertSame(view.findViewById(R.id.mfe_msg_img), view.getMsgImg());
		assertSame(view.findViewById(R.id.mfe_msg_text), view.getMsg());
		try {
			// kmain's root is the lock screen's TextView, not a MfeRichMessageView
			MfeRichMessageView.newView(activity, R.layout.kmain);
			fail();
		} catch (ClassCastException e) {
			// The message names TextView, the actual root type, which shows that the cast of the
			// inflated root is what failed.
			assertTrue(e.getMessage(), e.getMessage().contains("TextView"));
		}
	}
}
