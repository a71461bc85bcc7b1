/*
 * Shows a centred pop-up with a title and wrapped text, either as a warning that can close itself
 * after a delay or as a question with confirm and cancel. Open a message with openWarningMsg or
 * openAskMsg, then feed key and touch events, call update each frame and draw it. Set the soft-key
 * listener after opening, since close clears it. A touch on a button is turned into the matching
 * soft-key event, and any key-up on a soft key closes the pop-up.
 */
package com.sytelin.android.smsbusinesshall.model;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.KeyEvent;

import com.sytelin.android.smsbusinesshall.Drawer;
import com.sytelin.android.smsbusinesshall.MainCanvas;
import com.sytelin.android.smsbusinesshall.tools.Tools;
import com.sytelin.android.smsbusinesshall.tools.Ui;

import java.io.IOException;

public class PopMessage {
	private String title;
	private String[] contents;
	private byte type;
	public static final byte TYPE_WARNING = 0;
	public static final byte TYPE_ASK = 1;
	private int width, height;
	private int x, y;
	private Bitmap bg;
	private Button[] buttons;
	private Bitmap imgBtnUp;
	private Bitmap imgBtnDown;
	private boolean isShow;
	private long openTime;
	private int displaySec;
	private boolean showButton;
	/**
	 * On-screen buttons exist only on screens at least 176 wide with pointer events; otherwise
	 * their images are not loaded and only keys drive the pop-up.
	 */
	private boolean hasButton =  MainCanvas.screenWidth >= 176 && MainCanvas.hasPointerEvent;

	public PopMessage(){
		try {
			bg = Ui.loadImageFromAssetFile(MainCanvas.context, MainCanvas.folder+"popbg.png");
			if(hasButton){
				imgBtnUp = Ui.loadImageFromAssetFile(MainCanvas.context, MainCanvas.folder+"popbutton_up.png");
				imgBtnDown = Ui.loadImageFromAssetFile(MainCanvas.context, MainCanvas.folder+"popbutton_pressed.png");
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public void openWarningMsg(String title, String content, int displaySec, boolean showButton){
		// Must be set before init, which adds room for the button row only when it is true.
		this.showButton = showButton;
		init(title, content);
		this.displaySec = displaySec;
		type = TYPE_WARNING;
		openTime = System.currentTimeMillis();
		isShow = true;
		if(hasButton){
			buttons = new Button[1];
			buttons[0] = new Button("确定", width>>1, 5, imgBtnUp, imgBtnDown);
			buttons[0].moveTo(x + ((width - buttons[0].getWidth())>>1), y+height-MainCanvas.spaceHeight-buttons[0].getHeight());
		}
	}

	public void openAskMsg(String title, String content){
		this.showButton = true;
		init(title, content);
		type = TYPE_ASK;
		isShow = true;
		if(hasButton){
			buttons = new Button[2];
			// Splits the width into two buttons with three equal margins: width 200 and spacing 4
			// give buttons of 94 at x+4 and x+102.
			buttons[0] = new Button("确定", (width - MainCanvas.spaceHeight*3)>>1, 5, imgBtnUp, imgBtnDown);
			buttons[0].moveTo(x + MainCanvas.spaceHeight, y+height-MainCanvas.spaceHeight-buttons[0].getHeight());
			buttons[1] = new Button("取消", (width - MainCanvas.spaceHeight*3)>>1, 5, imgBtnUp, imgBtnDown);
			buttons[1].moveTo(x + (MainCanvas.spaceHeight<<1) + buttons[0].getWidth(), y+height-MainCanvas.spaceHeight-buttons[1].getHeight());
		}
	}

	private void init(String title, String content){
		width = bg.getWidth();
		this.title = title;
		contents = Tools.split(content, Drawer.paint, Drawer.SMALL_FONT_SIZE, width - (MainCanvas.spaceHeight<<1));
		// One row for the title plus one per text line, each font size plus spacing, and a bottom
		// margin: 2 lines, font 12 and spacing 4 give 3*16+4 = 52.
		height = (contents.length+1)*(MainCanvas.spaceHeight+Drawer.SMALL_FONT_SIZE)+MainCanvas.spaceHeight;
		if(hasButton && showButton){
			height += imgBtnUp.getHeight() + MainCanvas.spaceHeight;
		}
		x = (MainCanvas.screenWidth - width)>>1;
		y = (MainCanvas.screenHeight - height)>>1;
	}

	private OnSoftKeyListener softKeyListener;
	public boolean onKeyEvent(int keyCode, boolean isKeyUp){
		boolean isHandle = false;
		if(isShow){
			// Enter acts like the left soft key. The listener runs before close, which clears it,
			// so it sees the pop-up still open.
			if(keyCode == KeyEvent.KEYCODE_SOFT_LEFT || keyCode == KeyEvent.KEYCODE_ENTER){
				if(softKeyListener != null){
					isHandle = softKeyListener.onLeftSoftKey(isKeyUp);
				}
				if(isKeyUp){
					close();
				}
			}
			else if(keyCode == KeyEvent.KEYCODE_SOFT_RIGHT){
				if(softKeyListener != null){
					isHandle = softKeyListener.onRightSoftKey(isKeyUp);
				}
				if(isKeyUp){
					close();
				}
			}
		}
		return isHandle;
	}

	public boolean onTouchEvent(int x, int y, boolean isKeyUp){
		if(isShow){
			if(buttons!= null && showButton){
				for(int i=0; i<buttons.length; i++){
					// Every button gets the event for its pressed image. The first hit then maps
					// index 0 to the left soft key and any other index to the right.
					buttons[i].onTouchEvent(x, y, isKeyUp);
					if(buttons[i].isCollided(x, y)){
						if(i==0){
							return onKeyEvent(KeyEvent.KEYCODE_SOFT_LEFT, isKeyUp);
						}
						else{
							return onKeyEvent(KeyEvent.KEYCODE_SOFT_RIGHT, isKeyUp);
						}
					}
				}
			}
		}
		return false;
	}
	
	public void setSoftKeyListener(OnSoftKeyListener listener){
		this.softKeyListener = listener;
	}

	public interface OnSoftKeyListener {
		public boolean onLeftSoftKey(boolean isKeyUp);
		public boolean onRightSoftKey(boolean isKeyUp);
	}

	public void draw(Canvas canvas){
		if(isShow){
			int edge = 32;
			if(MainCanvas.screenWidth >= 320 && MainCanvas.screenHeight >= 320){
				edge = 37;
			}
			Ui.drawVerticalRect(canvas, bg, x, y, height, edge, 0, 1);
			Ui.drawShadowString(canvas, title,
				x + ((width - Ui.getTextWidth(title, Drawer.SMALL_FONT_SIZE))>>1), y + MainCanvas.spaceHeight, 0x00ffffff, 0x00000000, Drawer.SMALL_FONT_SIZE);
			// A single line is centred; several lines are left-aligned at the margin, one row per
			// font size plus spacing.
			if(contents.length == 1){
				Ui.drawShadowString(canvas, contents[0],
						x + ((width - Ui.getTextWidth(contents[0], Drawer.SMALL_FONT_SIZE))>>1), y+(MainCanvas.spaceHeight<<1)+Drawer.SMALL_FONT_SIZE,
							0x00ffffff, 0x00000000, Drawer.SMALL_FONT_SIZE);
			}
			else{
				int yy = y+(MainCanvas.spaceHeight<<1)+Drawer.SMALL_FONT_SIZE;
				for(int i=0; i<contents.length; i++){
					Ui.drawShadowString(canvas, contents[i],
							x + MainCanvas.spaceHeight, yy+(Drawer.SMALL_FONT_SIZE+MainCanvas.spaceHeight)*i, 0x00ffffff, 0x00000000, Drawer.SMALL_FONT_SIZE);
				}
			}
			if(buttons!=null && showButton){
				for(int i=0; i<buttons.length; i++){
					buttons[i].draw(canvas);
				}
			}
		}
	}

	public void update(long curTime){
		// Only warnings with a positive delay close themselves: displaySec 3 closes once more than
		// 3000 ms have passed since opening, and 0 keeps it open until a key.
		if(type == TYPE_WARNING && displaySec>0 && curTime>openTime + displaySec*1000){
			close();
		}
	}

	public void close(){
		displaySec = 0;
		isShow = false;
		softKeyListener = null;
		title = null;
		contents = null;
		buttons = null;
	}

	public boolean isShow(){
		return isShow;
	}
}
