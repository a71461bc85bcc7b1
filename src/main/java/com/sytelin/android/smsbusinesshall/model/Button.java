/*
 * Draws a labelled image button and tracks its pressed and checked state from touch events. A
 * plain button is checked only while held, and a check button flips its state on each release
 * inside its bounds. mIsPush picks the pressed or released image in draw, while mCheck is the
 * logical state reported to the OnTouchListener. Key events go to a separate OnKeyEventListener.
 * Position comes from moveTo or the setters and must be set before draw or hit tests.
 */
package com.sytelin.android.smsbusinesshall.model;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.sytelin.android.smsbusinesshall.Drawer;
import com.sytelin.android.smsbusinesshall.tools.Ui;

public class Button {

	private Bitmap mImgReleased;
	private Bitmap mImgPressed;
	private int mWidth;
	private int mHeight;
	public static final int TYPE_BUTTON = 0;
	public static final int TYPE_CHECK = 1;
	private int mType = TYPE_BUTTON;
	private boolean mCheck = false;
	private boolean mIsPush = false;
	private OnTouchListener mListener;
	private int mX;
	private int mY;
	private String name;
	private int edge;
	
	public Button(final String name,final int width,final int edge,final Bitmap imgUp, final Bitmap imgDown) {
		this(name,width,edge,imgUp,imgDown, TYPE_BUTTON);
	}
        
	public Button(final String name,final int width, final int edge,final Bitmap imgUp, final Bitmap imgDown, final int type) {
		this.edge = edge;
		this.name = name;
		mImgReleased = imgUp;
		mImgPressed = imgDown;
		mType = type;
		mCheck = false;
		mIsPush = false;
		mWidth = width;

		// Height comes only from the released image; with no image it stays 0, so isCollided never
		// matches.
		if(mImgReleased != null){
			mHeight = mImgReleased.getHeight();
		}
	}

	public int getType() {
		return mType;
	}

	public void setType(final int type) {
		this.mType = type;
	}

	public int getX() {
		return mX;
	}

	public void setX(final int x) {
		this.mX = x;
	}

	public int getY() {
		return mY;
	}

	public void setY(final int y) {
		this.mY = y;
	}

	public int getWidth() {
		return mWidth;
	}

	public int getHeight() {
		return mHeight;
	}

	/**
	 * Sets the pressed flag too, so a checked check button is drawn with the pressed image.
	 */
	public void setCheck(final boolean isCheck) {
		this.mCheck = isCheck;
		this.mIsPush = isCheck;
	}

	public boolean isCheck() {
		return mCheck;
	}

	public void moveTo(final int x, final int y) {
		this.mX = x;
		this.mY = y;
	}

	public void draw(Canvas canvas) {
		Bitmap img = mImgReleased;
		if (mIsPush && mImgPressed != null) {
			img = mImgPressed;
		}
		if (img != null) {
			Ui.drawHorizonRect(canvas,img, mX, mY, mWidth,edge, 0, 1);
			// Centres the label: with width 100 and text width 40 it starts at mX + 30. The shift
			// applies to the whole difference because subtraction binds tighter than >>.
			Ui.drawShadowString(canvas, name, mX + (mWidth - Ui.getTextWidth(name,Drawer.SMALL_FONT_SIZE) >> 1), mY + ((mHeight - Drawer.SMALL_FONT_SIZE) >> 1), 0x00ffffff, 0x00000000, Drawer.SMALL_FONT_SIZE);
		}
	}

	public boolean isCollided(final int x, final int y) {
		// The right edge is inclusive and the bottom edge exclusive, so with mX 10 and width 20 a
		// touch at x 30 still hits.
		if (x >= mX && x <= mX + mWidth && y >= mY && y < mY + mHeight) {
			return true;
		}
		return false;
	}

	/**
	 * Returns the listener's result only when the point hits the button and a listener is set,
	 * otherwise false.
	 */
	public boolean onTouchEvent(final int x, final int y, final boolean isUp) {
		boolean isHandle = false;
		if (isCollided(x, y)) {
			if (isUp) {
				if (mType == TYPE_BUTTON) {
					mCheck = false;
				} else {
					mCheck = !mCheck;
				}
				mIsPush = mCheck;
				if (mListener != null) {
					isHandle = mListener.onTouchUp(mCheck);
				}
			} else {
				// A check button keeps its state on press; only the image changes until release.
				if (mType == TYPE_BUTTON) {
					mCheck = true;
				}
				mIsPush = true;
				if (mListener != null) {
					isHandle = mListener.onTouchDown(mCheck);
				}
				
			}
		}
		// After any release, also outside, a check button is drawn as its checked state.
		if (isUp) {
			if (mType == TYPE_BUTTON)
				mCheck = false;
			mIsPush = mCheck;
		}
		return isHandle;

	}

	public boolean onKeyEvent(final int keyCode, final boolean isKeyUp) {
		if (mKeyListener != null) {
			return isKeyUp ? mKeyListener.onKeyUp(keyCode) : mKeyListener.onKeyDown(keyCode);
		}
		return false;
	}

	public void setTouchListener(final OnTouchListener lis) {
		this.mListener = lis;
	}

	private OnKeyEventListener mKeyListener;

	public void setKeyListener(final OnKeyEventListener lis) {
		this.mKeyListener = lis;
	}

	/**
	 * 按钮点击监听器
	 */
	public interface OnTouchListener {
		/**
		 * 按钮按下时
		 * 
		 * @param isCheck
		 *            经过响应处理后按钮的状态 是否选中
		 * @return 是否已处理该触屏事件
		 */
		boolean onTouchDown(final boolean isCheck);

		/**
		 * 按钮抬起时<br>
		 * 此时会根据双态类型自动修改按钮的选中状态
		 * 
		 * @param isCheck
		 *            经过响应处理后按钮的状态 是否选中
		 * @return 是否已处理该触屏事件
		 */
		boolean onTouchUp(final boolean isCheck);
	}

	public interface OnKeyEventListener {
		boolean onKeyDown(final int keyCode);

		boolean onKeyUp(final int keyCode);
	}
}
