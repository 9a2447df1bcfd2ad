/*
 * Tests CropContainerView by showing a 200x200 bitmap at 400x400, dragging the crop window by
 * (-30, -20), and checking the crop's size and the pixels around the red quarter's corner. Native
 * graphics mode makes drawing and getPixel real. The Edge enum holds the window's screen
 * coordinates, read before and after the drag.
 */
package com.lee.android.ui.image.crop.ui;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import com.lee.android.ui.image.crop.ui.edge.Edge;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CropContainerViewTest {

	@Test
	public void draggedWindowCropsThePixelsInsideIt() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		CropContainerView view = new CropContainerView(activity);
		// 200x200 image: red top-left quarter, white elsewhere; shown at 400x400
		Bitmap bitmap = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		canvas.drawColor(Color.WHITE);
		Paint red = new Paint();
		red.setColor(Color.RED);
		canvas.drawRect(0, 0, 100, 100, red);
		view.setImageBitmap(bitmap);
		layout(view);

		float left = Edge.LEFT.getCoordinate();
		float top = Edge.TOP.getCoordinate();
		// press inside the window and move it by (-30, -20)
		touch(view, MotionEvent.ACTION_DOWN, 200, 200);
		// Two moves of (-15, -10) add up to (-30, -20); the up at the last point adds nothing.
		touch(view, MotionEvent.ACTION_MOVE, 185, 190);
		touch(view, MotionEvent.ACTION_MOVE, 170, 180);
		touch(view, MotionEvent.ACTION_UP, 170, 180);
		assertEquals(left - 30, Edge.LEFT.getCoordinate(), 0.01f);
		assertEquals(top - 20, Edge.TOP.getCoordinate(), 0.01f);

		Bitmap cropped = view.getCroppedImage();
		// The crop spans whole pixels inside the edges, ceil of left and top and floor of right
		// and bottom, which the width and height checks expect.
		int x0 = (int) Math.ceil(Edge.LEFT.getCoordinate());
		int y0 = (int) Math.ceil(Edge.TOP.getCoordinate());
		assertEquals((int) Math.floor(Edge.RIGHT.getCoordinate()) - x0, cropped.getWidth());
		assertEquals((int) Math.floor(Edge.BOTTOM.getCoordinate()) - y0, cropped.getHeight());
		// the red quarter ends at 200,200 on screen, so at 200 - x0, 200 - y0 in the crop
		assertEquals(Color.RED, cropped.getPixel(200 - x0 - 3, 200 - y0 - 3));
		assertEquals(Color.WHITE, cropped.getPixel(200 - x0 + 3, 200 - y0 - 3));
		assertEquals(Color.WHITE, cropped.getPixel(200 - x0 - 3, 200 - y0 + 3));
	}

	private static void layout(View view) {
		// EXACTLY 400 fixes both sides, so the 200-pixel image is drawn at twice its size.
		int spec = View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY);
		view.measure(spec, spec);
		view.layout(0, 0, 400, 400);
	}

	private static void touch(View view, int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
	}
}
