/*
 * Stand-in for the phone's display surface: Robolectric's SurfaceView gives no canvas to draw on.
 * This shadow hands MainCanvas a holder whose canvas draws into a Bitmap of the view's size; each
 * posted frame is kept for shots and tests.
 */
package stubs;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowSurfaceView;

@Implements(SurfaceView.class)
public class ShadowSurface extends ShadowSurfaceView {
	@RealObject
	private SurfaceView view;
	private final Holder holder = new Holder();

	@Implementation
	@Override
	protected SurfaceHolder getHolder() {
		return holder;
	}

	public class Holder extends FakeSurfaceHolder {
		private Bitmap back;
		private Bitmap frame;

		@Override
		public Canvas lockCanvas(Rect dirty) {
			if (back == null || back.getWidth() != view.getWidth() || back.getHeight() != view.getHeight()) {
				back = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
			}
			// The dirty rectangle is ignored, and the canvas covers the whole bitmap with the last
			// frame's pixels, whereas Android clips the locked canvas to that rectangle.
			return new Canvas(back);
		}

		@Override
		public synchronized void unlockCanvasAndPost(Canvas canvas) {
			frame = back.copy(Bitmap.Config.ARGB_8888, false);
		}

		/** The last posted frame, or null before the first. */
		public synchronized Bitmap frame() {
			return frame;
		}
	}
}
