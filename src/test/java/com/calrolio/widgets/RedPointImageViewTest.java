/*
 * Draws RedPointImageView into a 100×100 bitmap and samples three pixels. The test checks that an
 * opaque red point shows near the top-right corner only after setRedPointVisible(true), and that
 * the other corners stay empty.
 */
package com.calrolio.widgets;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import static org.junit.Assert.assertEquals;

/**
 * Native graphics mode makes Canvas drawing write real pixels into the bitmap, which getPixel then
 * reads.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RedPointImageViewTest {

	private static int[] draw(RedPointImageView view) {
		Bitmap bitmap = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		// The samples are taken at top-right (90,10), top-left (10,10) and bottom-right (90,90).
		return new int[]{bitmap.getPixel(90, 10), bitmap.getPixel(10, 10), bitmap.getPixel(90, 90)};
	}

	@Test
	public void drawsAFilledRedPointNearTheTopRightWhileVisible() {
		RedPointImageView view = new RedPointImageView(RuntimeEnvironment.getApplication());
		// Exact 100×100 measure and layout make the view's bounds match the bitmap, so the corner
		// samples fall where the view draws.
		view.measure(View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
		view.layout(0, 0, 100, 100);

		int[] hidden = draw(view);
		assertEquals(Color.TRANSPARENT, hidden[0]);

		view.setRedPointVisible(true);
		int[] shown = draw(view);
		assertEquals(Color.RED, shown[0]);
		assertEquals(Color.TRANSPARENT, shown[1]);
		assertEquals(Color.TRANSPARENT, shown[2]);
	}
}
