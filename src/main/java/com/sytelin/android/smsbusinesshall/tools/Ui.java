/*
 * Draws the app's screens onto an Android Canvas through one shared static Paint and two shared
 * Rects, which every method reconfigures just before it draws. A call leaves its colour, style and
 * text size on the paint, and the next call that needs one of them sets it again. clipDraw and the
 * stretch family reuse the same two Rects, so all drawing is meant to come from one thread.
 * Pictures that hold several rows or columns are cut into equal strips, and one strip is drawn
 * through a nine-piece stretch.
 */
package com.sytelin.android.smsbusinesshall.tools;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

import com.sytelin.android.smsbusinesshall.MainCanvas;

import java.io.IOException;
import java.io.InputStream;

/**
 * Drawing helpers for the canvas. Colours come as 0xRRGGBB and are drawn opaque; y of a text is
 * its top. The stretch methods keep the edge pixels of a picture and stretch its middle.
 */
public class Ui {
	// 0xffffffff stands for "no colour" in fillRoundRect
	private static final int NONE = 0xffffffff;

	/**
	 * Bitmap filtering smooths the scaled middle pieces in stretch. The bitmap draws take this
	 * paint's alpha, which setColor always leaves at 255.
	 */
	public static Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
	/**
	 * Scratch rectangles that clipDraw and stretch overwrite on every call, so drawing allocates
	 * nothing per piece.
	 */
	private static Rect src = new Rect();
	private static Rect dst = new Rect();

	/**
	 * The stream is closed in finally even when decoding throws. BitmapFactory gives null rather
	 * than an exception for data it cannot decode, so callers can receive null here.
	 */
	public static Bitmap loadImageFromAssetFile(Context context, String fileName) throws IOException {
		InputStream in = context.getAssets().open(fileName);
		try {
			return BitmapFactory.decodeStream(in);
		} finally {
			in.close();
		}
	}

	/**
	 * Leaves size set on the shared paint as a side effect. The float width is truncated toward
	 * zero, so 31.8 becomes 31.
	 */
	public static int getTextWidth(String str, int size) {
		paint.setTextSize(size);
		return (int) paint.measureText(str);
	}

	/**
	 * Draws at natural size with no scaling. The colour left on the paint does not tint the
	 * bitmap, only its opaque alpha is used.
	 */
	public static void drawImage(Canvas g, Bitmap img, int x, int y) {
		g.drawBitmap(img, x, y, paint);
	}

	/** Draws the w x h piece of img at srcX, srcY. */
	public static void clipDraw(Canvas g, Bitmap img, int x, int y, int w, int h, int srcX, int srcY) {
		// Right and bottom are exclusive, so srcX 10 with w 20 copies columns 10 to 29 into x to
		// x+19. Source and destination are the same size, so nothing is scaled.
		src.set(srcX, srcY, srcX + w, srcY + h);
		dst.set(x, y, x + w, y + h);
		g.drawBitmap(img, src, dst, paint);
	}

	private static void setColor(int color, Paint.Style style) {
		// OR-ing in the alpha byte makes 0x336699 become 0xff336699, and any alpha bits the caller
		// passes are overwritten with ff.
		paint.setColor(0xff000000 | color);
		paint.setStyle(style);
	}

	public static void fillRect(Canvas g, int x, int y, int w, int h, int color) {
		setColor(color, Paint.Style.FILL);
		g.drawRect(x, y, x + w, y + h, paint);
	}

	public static void drawRect(Canvas g, int x, int y, int w, int h, int color) {
		// Stroke style with the paint's default width, so the border is centred on the rectangle's
		// edges rather than drawn inside them.
		setColor(color, Paint.Style.STROKE);
		g.drawRect(x, y, x + w, y + h, paint);
	}

	public static void drawLine(Canvas g, int x1, int y1, int x2, int y2, int color) {
		setColor(color, Paint.Style.STROKE);
		g.drawLine(x1, y1, x2, y2, paint);
	}

	/** r is the corner's diameter; fill or stroke NONE draws no fill or no border. */
	public static void fillRoundRect(Canvas g, int x, int y, int w, int h, int r, int fill, int stroke) {
		// Allocates a new RectF on each call, unlike the shared src and dst.
		RectF rect = new RectF(x, y, x + w, y + h);
		// Only the exact value 0xffffffff is skipped, so white passed as 0xffffff is not NONE and
		// still draws.
		if (fill != NONE) {
			setColor(fill, Paint.Style.FILL);
			// The shift halves the diameter to a radius: r 10 gives 5, and an odd r rounds down,
			// so 7 gives 3.
			g.drawRoundRect(rect, r >> 1, r >> 1, paint);
		}
		if (stroke != NONE) {
			// The border is drawn after the fill so it lies on top of it.
			setColor(stroke, Paint.Style.STROKE);
			g.drawRoundRect(rect, r >> 1, r >> 1, paint);
		}
	}

	public static void drawText(Canvas g, String str, int x, int y, int size, int color) {
		setColor(color, Paint.Style.FILL);
		// The baseline is y + (size - ascent - descent) / 2 in float arithmetic, with ascent
		// negative. For size 20, ascent -18 and descent 5 it is y + 16.5. The text size stays on
		// the paint afterwards.
		paint.setTextSize(size);
		// centres the glyphs in the size-high line that starts at y
		g.drawText(str, x, y + (size - paint.ascent() - paint.descent()) / 2, paint);
	}

	public static void drawShadowString(Canvas g, String str, int x, int y, int color, int shadowColor, int size) {
		// The shadow goes first, one pixel right and down, so the main text covers it. Note that
		// size is the last argument here but comes before color in drawText.
		drawText(g, str, x + 1, y + 1, size, shadowColor);
		drawText(g, str, x, y, size, color);
	}

	/** One line every size + MainCanvas.spaceHeight pixels. */
	public static void drawMultiText(Canvas g, String[] strs, int x, int y, int width, int color, int size) {
		// Lines start size + spaceHeight apart: size 16 and spaceHeight 10 put them at y, y+26 and
		// y+52. An empty array draws nothing.
		for (int i = 0; i < strs.length; i++) {
			drawText(g, strs[i], x, y + i * (size + MainCanvas.spaceHeight), size, color);
		}
	}

	/** Row index of the rows stacked in img, stretched to width. Returns the row's height. */
	public static int drawHorizonRect(Canvas g, Bitmap img, int x, int y, int width, int edge, int index, int rows) {
		// Integer division drops any leftover rows of pixels. For a 90-pixel-high picture with 4
		// rows, h is 22 and the bottom 2 pixels are never drawn. The return value lets a caller
		// step y down past the row.
		int h = img.getHeight() / rows;
		// edgeY 0 makes the top and bottom bands zero-high, so only the middle band's three pieces
		// draw: fixed left and right edges and a stretched centre.
		stretch(g, img, 0, index * h, img.getWidth(), h, x, y, width, h, edge, 0);
		return h;
	}

	/** Column index of the cols side by side in img, stretched to height. */
	public static void drawVerticalRect(Canvas g, Bitmap img, int x, int y, int height, int edge, int index, int cols) {
		// Leftover columns from the division are dropped, and edgeX 0 leaves only the top, middle
		// and bottom pieces of the column.
		int w = img.getWidth() / cols;
		stretch(g, img, index * w, 0, w, img.getHeight(), x, y, w, height, 0, edge);
	}

	/** Row index of the rows stacked in img, stretched to w x h. */
	public static void drawImgRect(Canvas g, Bitmap img, int x, int y, int w, int h, int edgeX, int edgeY, int index, int rows) {
		// Unlike drawHorizonRect, both directions may stretch, each keeping its own edge width.
		int rowHeight = img.getHeight() / rows;
		stretch(g, img, 0, index * rowHeight, img.getWidth(), rowHeight, x, y, w, h, edgeX, edgeY);
	}

	// nine pieces: the corners as they are, the sides and the middle stretched
	private static void stretch(Canvas g, Bitmap img, int sx, int sy, int sw, int sh,
			int x, int y, int w, int h, int edgeX, int edgeY) {
		// Each array holds four cut lines that make three spans. For sw 30, edgeX 10 and w 100,
		// the source spans are 0-10, 10-20 and 20-30, and the target spans are 0-10, 10-90 and
		// 90-100. The corners are copied 1:1 and the 10-pixel middle is stretched to 80.
		int[] srcX = {sx, sx + edgeX, sx + sw - edgeX, sx + sw};
		int[] srcY = {sy, sy + edgeY, sy + sh - edgeY, sy + sh};
		int[] dstX = {x, x + edgeX, x + w - edgeX, x + w};
		int[] dstY = {y, y + edgeY, y + h - edgeY, y + h};
		for (int i = 0; i < 3; i++) {
			for (int j = 0; j < 3; j++) {
				// Pieces that are empty or inverted are skipped. An edge of 0 makes the outer
				// pieces zero-wide. A target narrower than two edges inverts the middle: w 15 with
				// edge 10 gives cut lines x, x+10, x+5, x+15, so the middle is skipped while both
				// 10-pixel edges still draw and overlap by 5 pixels.
				if (srcX[j] < srcX[j + 1] && srcY[i] < srcY[i + 1] && dstX[j] < dstX[j + 1] && dstY[i] < dstY[i + 1]) {
					src.set(srcX[j], srcY[i], srcX[j + 1], srcY[i + 1]);
					dst.set(dstX[j], dstY[i], dstX[j + 1], dstY[i + 1]);
					g.drawBitmap(img, src, dst, paint);
				}
			}
		}
	}
}
