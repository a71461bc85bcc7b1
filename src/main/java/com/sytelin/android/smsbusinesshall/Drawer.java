/*
 * Renders the app onto an Android Canvas: a loading screen, or a running screen of tiled
 * background, scroll bar, the active menu's child items as a vertical list, a top status bar with
 * title, a bottom four-slot tab bar and an optional popup over a mask. Bitmaps come from asset
 * files under MainCanvas.folder: three loading images at construction and the rest in groups
 * through initImages, with isLoadImg reporting when the running-screen set is complete.
 * drawContent lays out items and writes each one's x, y, width and height back into its MenuItem.
 * drawScrollBar runs before it in the same frame and reads those values as the previous frame left
 * them. checkItemsPosition then moves the menu's offset for fling and bounce-back while
 * setCheckItemsPosition has enabled it.
 */
package com.sytelin.android.smsbusinesshall;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import com.sytelin.android.smsbusinesshall.model.MenuItem;
import com.sytelin.android.smsbusinesshall.tools.Tools;
import com.sytelin.android.smsbusinesshall.tools.Ui;

import java.io.IOException;

public class Drawer {

	/**
	 * Screen size in pixels, set by the constructor and setScreenWidthHeight; isLargeScreen is
	 * recomputed from it each time.
	 */
	private int screenWidth;
	private int screenHeight;
	// 游戏主类的引用
	private MainCanvas parent;
	// 画笔
	public static Paint paint = new Paint();
	public static Rect rect = new Rect();

	// 字体信息
	public static int SMALL_FONT_SIZE = 16;
	public static int MEDIUM_FONT_SIZE = 20;
	public static int LARGE_FONT_SIZE = 24;
	// 图片

	private Bitmap imgMask;
	/**
	 * Loaded with the loading images, but releaseLoadingImg keeps it because drawBg uses it on the
	 * running screen; only releaseImage recycles it.
	 */
	private Bitmap imgBg;
	private Bitmap imgLoading;
	private Bitmap imgLoadingPic;
	private Bitmap imgStatusBarBg;
	private Bitmap imgStatusBarBg2;
	private Bitmap imgLogoBg;
	private Bitmap imgTitle;
	private Bitmap imgTitleBg_Normal;
	private Bitmap imgTitleBg_Pressed;
	private Bitmap imgTitleBg_Selected;
	private Bitmap imgTitleIcons;
	private Bitmap imgArrow;
	private Bitmap imgButton;
	private Bitmap imgInput;
	/**
	 * Loaded only when screenWidth is exactly 360; drawImageLink cuts it into six equal horizontal
	 * slices, one per main-menu row.
	 */
	private Bitmap imgIndexPage;
	/**
	 * Icon strip of square cells whose side is the bitmap height; iconIndex 1 to 99 picks cell
	 * iconIndex - 1.
	 */
	private Bitmap imgIndexIcon;
	/**
	 * Icon grid of five columns by seven rows, used for iconIndex 100 and above except 300.
	 */
	private Bitmap imgIndexIcon2;
	/**
	 * Single whole icon used only when iconIndex is exactly 300.
	 */
	private Bitmap imgIndexIcon3;
	private Bitmap imgScrollBar;
	private Bitmap imgBtnBack;
	private Bitmap imgBtnQuit;

	/**
	 * Result of drawScrollBar for the current frame; when true the list rows end before the bar
	 * instead of keeping a symmetric right margin.
	 */
	private boolean isDrawScrollBar = false;
	/**
	 * Set by setCheckItemsPosition and cleared by checkItemsPosition on the first frame in which
	 * it moves nothing.
	 */
	private boolean canCheckItemsPosition = false;
	/**
	 * Scroll velocity in pixels per frame; positive values lower the menu offset, negative values
	 * raise it, and checkItemsPosition decays it toward zero.
	 */
	private int moveSpeed = 0;
	/**
	 * Marquee state for a title wider than the screen: the counter grows while isTitleMoveOn is
	 * false and shrinks while it is true.
	 */
	private int titleMoveCounter;
	private boolean isTitleMoveOn;

	/**
	 * True only when both screen sides are at least 320, e.g. 320x480 is large and 240x320 is not;
	 * it picks corner radii, paddings and scroll-bar margins.
	 */
	private boolean isLargeScreen = false;

	public Drawer(MainCanvas parent, int screenWidth, int screenHeight) {
		this.parent = parent;
		this.screenWidth = screenWidth;
		this.screenHeight = screenHeight;
		isLargeScreen = !(this.screenWidth < 320 || this.screenHeight < 320);

		// Loads the loading-screen images at once so drawLoading has something to show before
		// initImages has run.
		initLoadingImg();
	}

	/**
	 * Only the size and isLargeScreen change here; no image is reloaded, so imgIndexPage keeps
	 * whatever state the old width gave it.
	 */
	public void setScreenWidthHeight(int screenWidth, int screenHeight) {
		this.screenWidth = screenWidth;
		this.screenHeight = screenHeight;
		isLargeScreen = !(this.screenWidth < 320 || this.screenHeight < 320);
	}

	/**
	 * True once every bitmap the running screen dereferences without a null check is loaded;
	 * imgIndexPage is required only at width 360, the same condition under which initImages loads
	 * it.
	 */
	public boolean isLoadImg() {
		return imgMask != null && imgStatusBarBg != null
				&& imgStatusBarBg2 != null && imgTitle != null
				&& imgTitleBg_Normal != null && imgTitleBg_Pressed != null
				&& imgTitleBg_Selected != null && imgTitleIcons != null
				&& imgArrow != null && imgButton != null && imgInput != null
				&& (imgIndexPage != null || screenWidth != 360)
				&& imgIndexIcon != null && imgIndexIcon2 != null
				&& imgIndexIcon3 != null && imgScrollBar != null
				&& imgLogoBg != null && imgBtnBack != null && imgBtnQuit != null;

	}

	/**
	 * Each image is loaded only while its field is null, so repeated calls skip what is already
	 * loaded; an exception stops the remaining loads in this call and is only printed.
	 */
	public void initLoadingImg() {
		try {
			if (imgBg == null) {
				imgBg = Ui.loadImageFromAssetFile(MainCanvas.context,
						MainCanvas.folder + "bg.png");
			}

			if (imgLoading == null) {
				imgLoading = Ui.loadImageFromAssetFile(MainCanvas.context,
						MainCanvas.folder + "loading.png");
			}

			if (imgLoadingPic == null) {
				imgLoadingPic = Ui.loadImageFromAssetFile(MainCanvas.context,
						MainCanvas.folder + "loadingimg.png");
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * After this, drawLoading draws only its fill colour, since both images it needs are null.
	 */
	public void releaseLoadingImg() {
		if (imgLoading != null) {
			imgLoading.recycle();
			imgLoading = null;
		}

		if (imgLoadingPic != null) {
			imgLoadingPic.recycle();
			imgLoadingPic = null;
		}
	}

	/**
	 * Loads one group of images per counter value; only 2, 4, 6, 8, 10, 14, 18, 22, 24 and 26 do
	 * anything, so a caller stepping a counter through those values loads the full set. Each group
	 * loads only null fields, so calling a value again is harmless.
	 */
	public void initImages(int counter) {
		switch (counter) {
		case 2:
			try {
				if (imgMask == null)
					imgMask = Ui.loadImageFromAssetFile(MainCanvas.context,
							MainCanvas.folder + "mask.png");

				if (imgStatusBarBg == null) {
					imgStatusBarBg = Ui
							.loadImageFromAssetFile(MainCanvas.context,
									MainCanvas.folder
											+ "statusbar_background.png");
				}

				if (imgStatusBarBg2 == null) {
					imgStatusBarBg2 = Ui
							.loadImageFromAssetFile(MainCanvas.context,
									MainCanvas.folder
											+ "statusbar_background2.png");
				}

				// The status bar image's height becomes the layout height of the top bar; if a
				// load above throws, this assignment is skipped.
				parent.statusBarHeight = imgStatusBarBg.getHeight();

			} catch (IOException e) {
				e.printStackTrace();
			}
			break;
		case 4:
			try {
				if (imgTitle == null) {
					imgTitle = Ui.loadImageFromAssetFile(MainCanvas.context,
							MainCanvas.folder + "title.png");
				}

				if (imgTitleBg_Normal == null) {
					imgTitleBg_Normal = Ui.loadImageFromAssetFile(
							MainCanvas.context, MainCanvas.folder
									+ "title_normal.png");
				}

				// The normal tab background's height becomes the bottom tab bar height used by
				// draw, drawTitle and the scroll logic.
				parent.tabHeight = imgTitleBg_Normal.getHeight();

			} catch (IOException e) {
				e.printStackTrace();
			}

			break;
		case 6:
			try {
				if (imgTitleBg_Pressed == null) {
					imgTitleBg_Pressed = Ui.loadImageFromAssetFile(
							MainCanvas.context, MainCanvas.folder
									+ "title_pressed.png");
				}
				if (imgTitleBg_Selected == null) {
					imgTitleBg_Selected = Ui.loadImageFromAssetFile(
							MainCanvas.context, MainCanvas.folder
									+ "title_selected.png");
				}

			} catch (IOException e) {
				e.printStackTrace();
			}
			break;
		case 8:
			try {
				if (imgTitleIcons == null) {
					imgTitleIcons = Ui.loadImageFromAssetFile(
							MainCanvas.context, MainCanvas.folder
									+ "title_icons.png");
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			break;
		case 10:
			try {
				if (imgArrow == null) {
					imgArrow = Ui.loadImageFromAssetFile(MainCanvas.context,
							MainCanvas.folder + "arrow.png");
				}
				if (imgButton == null) {
					imgButton = Ui.loadImageFromAssetFile(MainCanvas.context,
							MainCanvas.folder + "button.png");
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			break;
		case 14:
			try {
				if (imgInput == null) {
					imgInput = Ui.loadImageFromAssetFile(MainCanvas.context,
							MainCanvas.folder + "input.png");
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			break;
		case 18:
			try {
				// Only at width 360 is this image needed, since drawContent uses drawImageLink
				// only at that width.
				if (imgIndexPage == null && screenWidth == 360) {
					imgIndexPage = Ui.loadImageFromAssetFile(MainCanvas.context,
							MainCanvas.folder + "indexpage.png");
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			break;

		case 22:
			try {
				if (imgIndexIcon == null) {
					imgIndexIcon = Ui.loadImageFromAssetFile(MainCanvas.context,
							MainCanvas.folder + "indexIcons.png");
				}
				if (imgIndexIcon2 == null) {
					imgIndexIcon2 = Ui.loadImageFromAssetFile(
							MainCanvas.context, MainCanvas.folder
									+ "indexIcons2.png");
				}
				if (imgIndexIcon3 == null) {
					imgIndexIcon3 = Ui.loadImageFromAssetFile(
							MainCanvas.context, MainCanvas.folder
									+ "indexIcons3.png");
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			break;

		case 24:
			try {
				if (imgScrollBar == null) {
					imgScrollBar = Ui.loadImageFromAssetFile(
							MainCanvas.context, MainCanvas.folder
									+ "scrollbar.png");
				}

				if (imgLogoBg == null) {
					imgLogoBg = Ui.loadImageFromAssetFile(MainCanvas.context,
							MainCanvas.folder + "logobg.png");
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			break;

		case 26:
			try {

				if (imgBtnBack == null) {
					imgBtnBack = Ui.loadImageFromAssetFile(MainCanvas.context,
							MainCanvas.folder + "btn_back.png");
				}

				if (imgBtnQuit == null) {
					imgBtnQuit = Ui.loadImageFromAssetFile(MainCanvas.context,
							MainCanvas.folder + "btn_quit.png");
				}

			} catch (IOException e) {
				e.printStackTrace();
			}
			break;
		}
	}

	/**
	 * Recycles and nulls every running-screen bitmap plus imgBg, after which isLoadImg returns
	 * false and initImages would reload them; the two loading images are left to
	 * releaseLoadingImg.
	 */
	public void releaseImage() {
		if (imgBg != null) {
			imgBg.recycle();
			imgBg = null;
		}

		if (imgMask != null) {
			imgMask.recycle();
			imgMask = null;
		}

		if (imgStatusBarBg != null) {
			imgStatusBarBg.recycle();
			imgStatusBarBg = null;
		}

		if (imgStatusBarBg2 != null) {
			imgStatusBarBg2.recycle();
			imgStatusBarBg2 = null;
		}

		if (imgTitleBg_Normal != null) {
			imgTitleBg_Normal.recycle();
			imgTitleBg_Normal = null;
		}
		if (imgTitleBg_Pressed != null) {
			imgTitleBg_Pressed.recycle();
			imgTitleBg_Pressed = null;
		}
		if (imgTitleBg_Selected != null) {
			imgTitleBg_Selected.recycle();
			imgTitleBg_Selected = null;
		}
		if (imgTitleIcons != null) {
			imgTitleIcons.recycle();
			imgTitleIcons = null;
		}
		if (imgArrow != null) {
			imgArrow.recycle();
			imgArrow = null;
		}
		if (imgButton != null) {
			imgButton.recycle();
			imgButton = null;
		}
		if (imgInput != null) {
			imgInput.recycle();
			imgInput = null;
		}

		if (imgIndexIcon != null) {
			imgIndexIcon.recycle();
			imgIndexIcon = null;
		}

		if (imgIndexIcon2 != null) {
			imgIndexIcon2.recycle();
			imgIndexIcon2 = null;
		}
		if (imgIndexIcon3 != null) {
			imgIndexIcon3.recycle();
			imgIndexIcon3 = null;
		}
		if (imgScrollBar != null) {
			imgScrollBar.recycle();
			imgScrollBar = null;
		}

		if (imgBtnBack != null) {
			imgBtnBack.recycle();
			imgBtnBack = null;
		}

		if (imgBtnQuit != null) {
			imgBtnQuit.recycle();
			imgBtnQuit = null;
		}

		if (imgTitle != null) {
			imgTitle.recycle();
			imgTitle = null;
		}

		if (imgLogoBg != null) {
			imgLogoBg.recycle();
			imgLogoBg = null;
		}

		if (imgIndexPage != null) {
			imgIndexPage.recycle();
			imgIndexPage = null;
		}
	}

	/** 用背景图片填充整个矩形区域 */
	public void fillImgBg(Canvas g, Bitmap img, int x, int y, int width,
			int height) {
		// Tiles img across the area with column and row counts rounded up, so the last tiles may
		// run past the area; e.g. width 320 with 100-pixel tiles gives 3 + 1 = 4 columns. A null
		// img draws nothing; a non-null one must have nonzero width and height.
		if (img != null) {
			int imgWidth = img.getWidth();
			int imgHeight = img.getHeight();
			int col = width / imgWidth + (width % imgWidth == 0 ? 0 : 1);
			int row = height / imgHeight + (height % imgHeight == 0 ? 0 : 1);
			for (int i = 0; i < row; i++) {
				for (int j = 0; j < col; j++) {
					Ui.drawImage(g, img, j * imgWidth + x, i * imgHeight + y);
				}
			}
		}
	}

	/** 背景 */
	private void drawBg(Canvas g) {
		// Tiles the background image once across the top, rounding the column count up, then fills
		// whatever lies below its height with 0xffffff; with no image the whole screen gets that
		// fill.
		if (imgBg != null) {
			int imgWidth = imgBg.getWidth();
			int col = (screenWidth / imgWidth)
					+ (screenWidth % imgWidth == 0 ? 0 : 1);

			for (int i = 0; i < col; i++) {
				Ui.drawImage(g, imgBg, i * imgWidth, 0);
			}

			if (imgBg.getHeight() < screenHeight) {
				Ui.fillRect(g, 0, imgBg.getHeight(), screenWidth, screenHeight
						- imgBg.getHeight(), 0xffffff);
			}
		} else {
			Ui.fillRect(g, 0, 0, screenWidth, screenHeight, 0xffffff);
		}
	}

	/** 绘制 */
	public void draw(Canvas g, byte gameState) {
		// The running screen is painted back to front: drawScrollBar first so isDrawScrollBar is
		// known before rows are sized, then the list, then the title and tab bars so rows scrolled
		// under them are covered, then the mask and popup on top. States other than these two draw
		// nothing.
		switch (gameState) {
		case MainCanvas.GAME_STATE_LOGO:
			drawLoading(g);
			break;
		case MainCanvas.GAME_STATE_RUN:
			drawBg(g);

			isDrawScrollBar = drawScrollBar(g);

			drawContent(g);

			drawTitle(g);

			if (parent.popMsg.isShow()) {
				// Without pointer events the mask stops at the tab bar, leaving the tab bar
				// uncovered under the popup.
				fillImgBg(
						g,
						imgMask,
						0,
						0,
						screenWidth,
						screenHeight
								- (MainCanvas.hasPointerEvent ? 0
										: parent.tabHeight));
				parent.popMsg.draw(g);
			}
			break;
		default:

			break;
		}
	}

	/** 加载界面绘制 */
	private void drawLoading(Canvas g) {
		Ui.fillRect(g, 0, 0, screenWidth, screenHeight, 0x4980);

		// The top picture is drawn, centred horizontally, only when the bottom loading image is
		// also present.
		if (imgLoadingPic != null && imgLoading != null) {
			Ui.drawImage(g, imgLoadingPic,
					(screenWidth - imgLoadingPic.getWidth()) >> 1, 0);
		}

		if (imgLoading != null) {
			// Bottom margin of the loading image: 120 for heights of 800 or more, 40 above 320, 5
			// at exactly 240, otherwise 35, and 5 in any landscape size; e.g. 480x800 gives 120
			// and 320x240 gives 5.
			int value = 35;
			if (screenHeight >= 800) {
				value = 120;
			} else if (screenHeight > 320) {
				value = 40;
			} else if (screenHeight == 240) {
				value = 5;
			}
			if (screenWidth > screenHeight) {
				value = 5;
			}

			Ui.drawImage(g, imgLoading,
					(screenWidth - imgLoading.getWidth()) >> 1, screenHeight
							- imgLoading.getHeight() - value);
		}
	}

	/**
	 * Restarts the title marquee at its left-aligned, forward phase.
	 */
	public void resetTitleCounter() {
		this.titleMoveCounter = 0;
		this.isTitleMoveOn = false;
	}

	/** 标题 */
	private void drawTitle(Canvas g) {
		int y, width, height;
		y = 0;
		int col;
		// 画标题背景
		if (imgStatusBarBg.getWidth() < screenWidth) {
			col = ((screenWidth - imgStatusBarBg.getWidth()) >> 1)
					/ imgStatusBarBg2.getWidth() + 1;
			for (int i = 0; i < col; i++) {
				Ui.drawImage(g, imgStatusBarBg2, imgStatusBarBg2.getWidth() * i,
						y);
				Ui.drawImage(g, imgStatusBarBg2, screenWidth
						- imgStatusBarBg2.getWidth() * (i + 1), y);
			}
		}
		Ui.drawImage(g, imgStatusBarBg,
				(screenWidth - imgStatusBarBg.getWidth()) >> 1, y);

		String title = parent.curMenu.name;
		int titleMoveSpeed = 3;
		Bitmap img = null;
		// The main menu and its direct child menus show the title image instead of the menu name.
		if (parent.curMenu == parent.mainMenu || parent.curMenu.parent == parent.mainMenu) {
			title = parent.mainMenu.name;
			img = imgTitle;
		}
		int font = SMALL_FONT_SIZE;
		if (screenWidth >= 176) {
			font = LARGE_FONT_SIZE;
		}

		if (img != null) {
			Ui.drawImage(g, img, (screenWidth - img.getWidth()) >> 1,
					(parent.statusBarHeight - img.getHeight()) >> 1);

		} else {
			int rectWidth = screenWidth;
			int strWidth = Ui.getTextWidth(title, font);
			int xx = 0;

			// Marquee: going forward, the text stays at x 0 until the counter passes 10, then
			// shifts left by counter - 10 until the counter exceeds overflow + 10 and the
			// direction flips. Going back, it holds at -overflow until the counter drops below
			// overflow - 10, then slides right until the counter drops below -10. With overflow 60
			// and step 3, the forward turn comes when the counter reaches 72.
			if (strWidth > rectWidth) {
				if (isTitleMoveOn) {
					titleMoveCounter -= titleMoveSpeed;
					if (titleMoveCounter < 0 - 10)
						isTitleMoveOn = false;
					if (titleMoveCounter < strWidth - rectWidth - 10) {
						xx -= (titleMoveCounter + 10);
					} else {
						xx -= (strWidth - rectWidth);
					}

				} else {
					titleMoveCounter += titleMoveSpeed;
					if (titleMoveCounter > strWidth - rectWidth + 10)
						isTitleMoveOn = true;
					if (titleMoveCounter > 10)
						xx -= (titleMoveCounter - 10);
				}

			} else {
				// A title that fits is centred and the marquee counter is left untouched.
				xx = (screenWidth - strWidth) >> 1;
			}
			Ui.drawShadowString(g, title, xx,
					(parent.statusBarHeight - font) >> 1, 0xffffff, 0, font);

		}

		// 菜单标题
		y = screenHeight - parent.tabHeight;
		// The tab bar is split into four equal slots: slots 0 to 2 hold icons and slot 3 holds the
		// back or quit button.
		width = screenWidth / 4;
		height = parent.tabHeight;
		// 画标签背景
		int tempWidth = 0;
		int tempX = 0;
		int tempY = 0;
		col = screenWidth / imgTitleBg_Normal.getWidth()
				+ (screenWidth % imgTitleBg_Normal.getWidth() == 0 ? 0 : 1);
		for (int i = 0; i < col; i++) {
			Ui.drawImage(g, imgTitleBg_Normal,
					imgTitleBg_Normal.getWidth() * i, y);
		}
		// The pressed highlight is used while a tab is being pressed; otherwise only the selected
		// highlight appears.
		if (parent.tabPressedIndex >= 0) {
			img = imgTitleBg_Pressed;
		} else {
			img = imgTitleBg_Selected;
		}
		tempWidth = width - 10;
		// Highlights are inset 5 pixels on each side of their slot; isRightDown forces the pressed
		// highlight onto slot 3 regardless of tabPressedIndex.
		tempX = ((parent.isRightDown ? 3 : parent.tabPressedIndex) * width) + 5;
		tempY = y + ((height - img.getHeight()) >> 1);

		// A pressed tab other than the current one gets the pressed image and the current tab then
		// gets the selected one; when the pressed tab is the current tab, the current slot is
		// drawn with the pressed image.
		if (parent.tabPressedIndex >= 0
				&& parent.tabPressedIndex != parent.tabIndex) {
			Ui.drawHorizonRect(g, img, tempX, tempY, tempWidth, 5, 0, 1);
			img = imgTitleBg_Selected;
		}

		tempX = (parent.tabIndex * width) + 5;
		tempY = y + ((height - img.getHeight()) >> 1);

		Ui.drawHorizonRect(g, img, tempX, tempY, tempWidth, 5, 0, 1);

		// imgTitleIcons holds three icon columns in two rows; the lower row is drawn for the
		// current tab and the upper row for the others.
		int iconWidth = imgTitleIcons.getWidth() / 3;
		int iconHeightTemp = imgTitleIcons.getHeight() >> 1;

		y += (height - iconHeightTemp) >> 1;

		for (int i = 0; i < 3; i++) {
			Ui.clipDraw(g, imgTitleIcons, (width * i)
					+ ((width - iconWidth) >> 1), y, iconWidth, iconHeightTemp,
					i * iconWidth,
					(parent.tabIndex == i ? iconHeightTemp : 0));
		}

		// 右侧
		img = imgBtnBack;
		String str = "返回";

		// The back button is the default; the quit button replaces it only when no popup is
		// showing and the current menu is mainMenu.child.
		if (!parent.popMsg.isShow()
				&& (parent.curMenu == parent.mainMenu || parent.curMenu.parent == parent.mainMenu)) {
			if (parent.curMenu == parent.mainMenu.child) {
				str = "退出";
				img = imgBtnQuit;
			}
		}

		// The button image has two rows, and the lower one is drawn while tabIndex is 3; the text
		// fallback is used only when that image is null.
		if (img != null) {
			int height_ = img.getHeight() >> 1;
			Ui.clipDraw(g, img, screenWidth - width + ((width - img.getWidth())>>1), screenHeight - parent.tabHeight
					+ ((parent.tabHeight - height_) >> 1), img.getWidth(),
					height_, 0, parent.tabIndex == 3 ? height_ : 0);
		} else if (str != null) {
			Ui.drawText(g, str, screenWidth - SMALL_FONT_SIZE*2 + ((width-SMALL_FONT_SIZE*2)>>1),
					screenHeight - parent.tabHeight
							+ ((parent.tabHeight - SMALL_FONT_SIZE) >> 1),
					SMALL_FONT_SIZE, 0xffffff);
		}
	}

	/** 绘制列表普通条 **/
	private void drawLinkBg(Canvas g, MenuItem item, int x, int y, int width,
			int height, int index, boolean f, boolean l) {

		// Rows of one group form a single rounded panel. A first row (f) is drawn r pixels taller
		// unless it is also last, so its rounded bottom lies under the next row, which is drawn
		// over it. Middle rows are plain stroked rectangles. A last row (l) is a rounded rectangle
		// whose top r pixels are refilled and stroked square. The fill is 0x90cc11 when pressed,
		// 0xd9f95d when index equals the parent's itemIndex, and 0xffffff otherwise.
		int r = isLargeScreen ? 20 : 10;

		int colorStroke = 0xb3b3b3;// 边框颜色
		int colorFill = 0xffffff;
		if (item.isPressed) {
			colorFill = 0x90cc11;
		} else {
			if (item.parent.itemIndex == index) {
				colorFill = 0xd9f95d;
			} else {
				colorFill = 0xffffff;
			}
		}

		if (f) {
			Ui.fillRoundRect(g, x, y, width - 1, height + (l ? 0 : r), r,
					colorFill, colorStroke);
		} else {
			if (l) {
				Ui.fillRoundRect(g, x, y, width - 1, height, r, colorFill,
						colorStroke);
				Ui.fillRect(g, x, y + 1, width, r, colorFill);
				Ui.drawLine(g, x, y, x, y + r, colorStroke);
				Ui.drawLine(g, x + width - 1, y, x + width - 1, y + r, colorStroke);
				Ui.drawLine(g, x, y, x + width - 1, y, colorStroke);
			} else {
				Ui.fillRect(g, x, y, width, height, colorFill);
				Ui.drawRect(g, x, y, width - 1, height, colorStroke);
			}
		}

	}

	/** 绘制列表 */
	private int drawLink(Canvas g, MenuItem item, int x, int y, int index) {
		// 画列表
		int xx, yy, width, height;
		// Draws one single-column list row at screen y and returns its height, which drawContent
		// stores in item.height and adds to its layout position.
		String[] strs = null;
		xx = x;
		yy = y;
		int strlen = 1; // 列表1行
		int lineSpace = 5;
		Bitmap img = null;
		int se = 0;
		int imgWidth = 0;
		int imgHeight = 0;

		// iconIndex picks the icon: 300 is the whole imgIndexIcon3, 100 and above a grid cell of
		// imgIndexIcon2, 1 to 99 a square cell of imgIndexIcon; zero or less draws no icon and
		// leaves the text at the left.
		if (item.iconIndex == 300) {
			img = imgIndexIcon3;
			imgWidth = img.getWidth();
			imgHeight = img.getHeight();
		} else if (item.iconIndex >= 100) {
			img = imgIndexIcon2;
				imgWidth = img.getWidth() / 5;
				imgHeight = img.getHeight() / 7;

		} else if (item.iconIndex > 0) {
			img = imgIndexIcon;
			imgHeight = img.getHeight();
			imgWidth = imgHeight;
		}

		// The row starts spaceHeight / 2 from the left and ends before the scroll bar plus 4 or 2
		// pixels, or spaceHeight / 2 from the right without one; e.g. width 320, spaceHeight 20
		// and no bar give 320 - 10 - 10 = 300.
		width = screenWidth - (MainCanvas.spaceHeight >> 1);

		if (isDrawScrollBar) {
			se = imgScrollBar.getWidth()
					+ (isLargeScreen ? 4 : 2);
		} else {
			se = MainCanvas.spaceHeight >> 1;
		}

		width -= se;
		xx += (item.iconIndex > 0 ? imgWidth : 0);
		xx += (SMALL_FONT_SIZE >> 1);
		// Text may use the width between its start and the arrow, with a right margin equal to x;
		// a longer name is wrapped by Tools.split into several lines.
		int size = screenWidth - xx - x - imgArrow.getWidth();
		// 列表标题超过一行的
		if (Ui.getTextWidth(item.name, MEDIUM_FONT_SIZE) > size) {
			strs = Tools.split(item.name, Ui.paint, MEDIUM_FONT_SIZE, size);
			strlen = strs.length;
		}
		int h = (MEDIUM_FONT_SIZE + lineSpace) * strlen;
		// Height is one font size plus 10 or 5 padding plus 25 per name line, but at least
		// spaceHeight plus the icon height; e.g. one line on a large screen gives 20 + 10 + 25 =
		// 55.
		height = MEDIUM_FONT_SIZE + (isLargeScreen ? 10 : 5) + h; // 列表高度
		// 为自定义图片留点边
		if (height < MainCanvas.spaceHeight + imgHeight) {
			height = MainCanvas.spaceHeight + imgHeight;
		}

		// 画列表边框
		drawLinkBg(g, item, MainCanvas.spaceHeight >> 1, yy, width, height,
				index, item.preItem == null, item.nextItem == null);

		if (img != null) {
			if (item.iconIndex == 300) {
				Ui.drawImage(g, imgIndexIcon3, x,
						((height - imgHeight) >> 1) + yy);
			} else if (item.iconIndex >= 100) {
				// Grid cell: column is (iconIndex - 100) % 5 and row is (iconIndex - 100) / 5, so
				// iconIndex 112 takes column 2, row 2.
				Ui.clipDraw(g, img, x, yy + ((height - imgHeight) >> 1),
						imgWidth, imgHeight, ((item.iconIndex - 100) % 5)
								* imgWidth, ((item.iconIndex - 100) / 5)
								* imgHeight);
			} else {
				Ui.clipDraw(g, img, x, yy + ((height - imgHeight) >> 1),
						imgWidth, imgHeight, (item.iconIndex - 1) * imgWidth, 0);
			}
		}

		// Centres the text block vertically: for one line in a 55-pixel row the text starts (55 -
		// 20) / 2 = 17 pixels down.
		yy += (height - (MEDIUM_FONT_SIZE * strlen) - ((strlen - 1) * lineSpace)) >> 1;

		if (strs == null) {
			Ui.drawText(g, item.name, xx, yy, MEDIUM_FONT_SIZE, 0);
		} else {
			for (int i = 0; i < strs.length; i++) {
				Ui.drawText(g, strs[i], xx, yy, MEDIUM_FONT_SIZE, 0);
				yy += MEDIUM_FONT_SIZE + lineSpace;
			}
		}
		Ui.drawImage(g, imgArrow, screenWidth - x - imgArrow.getWidth(), ((height - imgArrow.getHeight()) >> 1)
				+ y);
		return height;
	}

	/** 绘制带提示信息的列表 */
	private int drawLinkWithTips(Canvas g, MenuItem item, int x, int y,
			int index, boolean isDrawArrow, boolean isInline) {
		// Draws a list row with the name plus tip lines under it (or right-aligned when isInline)
		// and returns the row height; isDrawArrow also reserves room for the arrow.
		int xx, yy, width, height;
		String[] strs = null;
		String[] tips = null;

		xx = x;
		yy = y;
		int strlen = 1; // 列表1行
		int lineSpace = 5;
		Bitmap img = null;
		int imgWidth = 0;
		int imgHeight = 0;

		if (item.iconIndex == 300) {
			img = imgIndexIcon3;
			imgWidth = img.getWidth();
			imgHeight = img.getHeight();
		} else if (item.iconIndex >= 100) {
				img = imgIndexIcon2;
				imgWidth = img.getWidth() / 5;
				imgHeight = img.getHeight() / 7;

		} else if (item.iconIndex > 0) {
			img = imgIndexIcon;
			imgHeight = img.getHeight();
			imgWidth = imgHeight;
		}

		xx += (item.iconIndex > 0 ? imgWidth : 0);
		xx += (SMALL_FONT_SIZE >> 1);
		int size = screenWidth - xx - x
				- (isDrawArrow ? imgArrow.getWidth() : 2);
		// 列表标题超过一行的
		if (Ui.getTextWidth(item.name, MEDIUM_FONT_SIZE) > size) {
			strs = Tools.split(item.name, Ui.paint, MEDIUM_FONT_SIZE, size);
			strlen = strs.length;
		}
		// Tips are split at the same width as the name; every later step treats a null result as a
		// row without tips.
		tips = Tools.split(item.tips, Ui.paint, SMALL_FONT_SIZE, size);

		height = MainCanvas.spaceHeight + (MEDIUM_FONT_SIZE + lineSpace)
				* strlen;
		// The tip area is as many lines as the tips need, but at least two when tips exist, the
		// row is not inline and the type is not URL, and at least one otherwise. E.g. spaceHeight
		// 20 with one name line and one tip line, not inline: 20 + 25 + (21 * 2 - 5) = 82.
		int r = (!isInline && tips != null) && item.type != MenuItem.ITEM_TYPE_URL ? 2 : 1;

		if (tips != null) {
			if (tips.length > r) {
				r = tips.length;
			}
		}
		height += ((SMALL_FONT_SIZE + lineSpace) * r - lineSpace);

		// 画列表边框
		int w = 0;
		if (isDrawScrollBar) {
			w = imgScrollBar.getWidth()
					+ (isLargeScreen ? 4 : 2);
		} else {
			w = MainCanvas.spaceHeight >> 1;
		}
		width = (screenWidth - (MainCanvas.spaceHeight >> 1)) - w;

		drawLinkBg(g, item, MainCanvas.spaceHeight >> 1, yy, width, height,
				index, item.preItem == null, item.nextItem == null);

		if (img != null) {
			if (item.iconIndex == 300) {
				Ui.drawImage(g, imgIndexIcon3, x,
						((height - imgHeight) >> 1) + yy);
			} else if (item.iconIndex >= 100) {

					Ui.clipDraw(g, img, x, yy + ((height - imgHeight) >> 1),
							imgWidth, imgHeight, ((item.iconIndex - 100) % 5)
									* imgWidth, ((item.iconIndex - 100) / 5)
									* imgHeight);

			} else {
				Ui.clipDraw(g, img, x, yy + ((height - imgHeight) >> 1),
						imgWidth, imgHeight, (item.iconIndex - 1) * imgWidth, 0);
			}
		}
		yy += MainCanvas.spaceHeight >> 1;

		// Without tips the name is centred in the row; with exactly one tip line the name and tip
		// block is centred; otherwise text starts spaceHeight / 2 below the top.
		if (tips == null) {
			yy = y + ((height - MEDIUM_FONT_SIZE) >> 1);
		} else {
			if (tips.length == 1) {
				yy = y + ((height - MEDIUM_FONT_SIZE - lineSpace - SMALL_FONT_SIZE)
						>> 1);
			}

		}
		if (strs != null) {
			for (int i = 0; i < strs.length; i++) {
				Ui.drawText(g, strs[i], xx, yy, MEDIUM_FONT_SIZE, 0);
				yy += MEDIUM_FONT_SIZE + lineSpace;
			}
			// With exactly one tip line, an extra lineSpace gap is left between name and tip.
			if (tips != null && tips.length == 1) {
				yy += lineSpace;
			}
		} else {
			Ui.drawText(g, item.name, xx, yy, MEDIUM_FONT_SIZE, 0);
			yy += MEDIUM_FONT_SIZE + lineSpace
					+ (tips != null && tips.length == 1 ? lineSpace : 0);

		}
		// 绘制提示信息
		if (tips != null) {
			for (int i = 0; i < tips.length; i++) {
				if (!isInline) {
					Ui.drawText(g, tips[i], xx, yy, SMALL_FONT_SIZE, 0x333333);
				} else {
					// Inline tips end at the right edge of the text area, that is at xx + size.
					Ui.drawText(g, tips[i], xx + size
							- Ui.getTextWidth(tips[i], SMALL_FONT_SIZE), yy,
							SMALL_FONT_SIZE, 0x333333);
				}
				yy += SMALL_FONT_SIZE + lineSpace;
			}
		}
		// The arrow lines up with the first name line; with no tips it is centred in the row, and
		// with one tip line it drops 10 pixels.
		yy = (MainCanvas.spaceHeight >> 1) + y
				+ ((MEDIUM_FONT_SIZE - imgArrow.getHeight()) >> 1);
		if (tips == null) {
			yy = y + ((height - imgArrow.getHeight()) >> 1);
		} else {
			if (tips.length == 1) {
				yy += 10;
			}

		}
		if (isDrawArrow)
			Ui.drawImage(g, imgArrow,
					(screenWidth - x - imgArrow.getWidth()) , yy);
		return height;
	}

	/** 绘制带背景图片的列表 */
	private int drawImageLink(Canvas g, MenuItem item, int x, int y, int index) {
		// Draws a main-menu row at width 360 using slice index of imgIndexPage as its label and
		// returns slice height plus spaceHeight; index must name one of the six slices.
		int xx, yy, width, height;
		xx = x;
		yy = y;
		Bitmap img = null;
		int imgWidth = 0;
		int imgHeight = 0;
		int se = 0;

		if (item.iconIndex == 300) {
			img = imgIndexIcon3;
			imgWidth = img.getWidth();
			imgHeight = img.getHeight();
		} else if (item.iconIndex >= 100) {
				img = imgIndexIcon2;
				imgWidth = img.getWidth() / 5;
				imgHeight = img.getHeight() / 7;
		} else if (item.iconIndex > 0) {
			img = imgIndexIcon;
			imgHeight = img.getHeight();
			imgWidth = imgHeight;
		}
		int h = imgIndexPage.getHeight() / 6;
		width = screenWidth - (MainCanvas.spaceHeight >> 1);

		if (isDrawScrollBar) {
			se = imgScrollBar.getWidth()
					+ (isLargeScreen ? 4 : 2);
		} else {
			se = MainCanvas.spaceHeight >> 1;
		}

		width -= se;
		xx += (item.iconIndex > 0 ? imgWidth : 0);
		xx += 5;

		// 为自定义图片留点边
		height = h + MainCanvas.spaceHeight;

		// 画列表边框
		drawLinkBg(g, item, MainCanvas.spaceHeight >> 1, yy, width, height,
				index, item.preItem == null, item.nextItem == null);

		if (img != null) {
			if (item.iconIndex == 300) {
				Ui.drawImage(g, imgIndexIcon3, x,
						((height - imgHeight) >> 1) + yy);
			} else if (item.iconIndex >= 100) {

				// Icons in these rows sit 2 pixels left of x.
				Ui.clipDraw(g, img, x - 2, yy + ((height - imgHeight) >> 1),
						imgWidth, imgHeight, ((item.iconIndex - 100) % 5)
								* imgWidth, ((item.iconIndex - 100) / 5)
								* imgHeight);

			} else {
				Ui.clipDraw(g, img, x - 2, yy + ((height - imgHeight) >> 1),
						imgWidth, imgHeight, (item.iconIndex - 1) * imgWidth, 0);
			}
		}

		Ui.clipDraw(g, imgIndexPage, xx, yy + ((height - h) >> 1), imgIndexPage
				.getWidth(), h, 0, index * h);

		// Rows with index 0 or 2 keep the arrow level with the first text line; other rows drop it
		// by 10 pixels.
		Ui.drawImage(
				g,
				imgArrow,
				screenWidth - x - imgArrow.getWidth(),
				yy
						+ (MainCanvas.spaceHeight >> 1)
						+ (((MEDIUM_FONT_SIZE - imgArrow.getHeight()) >> 1) + ((index == 0 || index == 2) ? 0
								: 10)));
		return height;
	}

	/** 绘制菜单主体 */
	private void drawContent(Canvas g) {
		// The active menu's offset is the scroll amount: currY walks in unscrolled layout
		// coordinates starting below the status bar, tempY = currY - offset is where each item
		// lands on screen, and item.y stores the unscrolled currY. n counts the item's position
		// among its siblings for selection and slice choice.
		MenuItem item = parent.getActiveMenu();
		int y = item.offset;
		item = item.child;
		int startY = parent.statusBarHeight + (MainCanvas.spaceHeight >> 1);
		int startX = MainCanvas.spaceHeight;
		int colorTitle = 0x333333;
		int currY = startY;
		int n = 0;
		int bx = 0;
		int width;
		boolean hasTips = false;

		// Form-like menus whose first child is not a list row get the logo image centred behind
		// their items.
		if (item != null && item.type != MenuItem.ITEM_TYPE_LINK
				&& item.type != MenuItem.ITEM_TYPE_LIST
				&& item.type != MenuItem.ITEM_TYPE_PHONE
				&& item.type != MenuItem.ITEM_TYPE_URL && imgLogoBg != null) {
			Ui.drawImage(g, imgLogoBg, (screenWidth - imgLogoBg.getWidth()) >> 1,
					(screenHeight - imgLogoBg.getHeight()) >> 1);
		}

		int tempY = 0;
		String[] strs = null;
		while (item != null) {
			tempY = currY - y;
			switch (item.type) {
			case MenuItem.ITEM_TYPE_LINK:
			case MenuItem.ITEM_TYPE_LIST:
			case MenuItem.ITEM_TYPE_PHONE:
			case MenuItem.ITEM_TYPE_URL:

				item.x = (short) startX;
				item.y = (short) currY;
				item.width = (short) screenWidth;

				// At width 360, direct children of the main menu's first child use the picture
				// rows.
				if (screenWidth == 360 && item.parent == parent.mainMenu.child) {
					item.height = (short) drawImageLink(g, item, item.x, tempY,
							n);
				} else if ((MainCanvas.SHOW_TIPS && screenWidth >= 176)
						|| (item.type == MenuItem.ITEM_TYPE_LIST
								|| item.type == MenuItem.ITEM_TYPE_PHONE || item.type == MenuItem.ITEM_TYPE_URL)) {
					// Once one item has tips, every later list row in this pass also uses the tips
					// layout, keeping row styles consistent below that point.
					if (item.tips != null || hasTips) {
						hasTips = true;
						// Only LINK rows get an arrow; LIST and PHONE rows put their tips inline,
						// while URL rows get neither.
						item.height = (short) drawLinkWithTips(
								g,
								item,
								item.x,
								tempY,
								n,
								!(item.type == MenuItem.ITEM_TYPE_LIST
										|| item.type == MenuItem.ITEM_TYPE_PHONE || item.type == MenuItem.ITEM_TYPE_URL),
								item.type == MenuItem.ITEM_TYPE_LIST
										|| item.type == MenuItem.ITEM_TYPE_PHONE);
					}

					else {
						item.height = (short) drawLink(g, item, item.x, tempY,
								n);
					}
				} else {
					item.height = (short) drawLink(g, item, item.x, tempY, n);
				}
				currY += item.height;
				break;
			case MenuItem.ITEM_TYPE_INPUT:
			case MenuItem.ITEM_TYPE_INPUT_SEND:
				// 画标题
				Ui.drawText(g, item.name, startX, tempY, SMALL_FONT_SIZE,
						0x333333);
				// Input items are a label line followed by a box whose default height is half the
				// input image, which holds a normal row and a focused row.
				tempY += MainCanvas.textSpaceHeight + SMALL_FONT_SIZE;
				int strLength = 1;
				int lineSpace = 5;
				// 画输入框
				int r = isLargeScreen ? 10 * 2 : 5 * 2;

				int vl = imgInput.getHeight() >> 1;
				width = screenWidth - (startX << 1);
				int vh = vl;

				int yIndex = (item.parent.itemIndex == n) ? 1 : 0;
				// 输入框文字超过一行
				int strRectWidth = width - r;
				strs = null;
				if (item.inputValue != null
						&& (Ui.getTextWidth(item.inputValue, SMALL_FONT_SIZE) > strRectWidth)) {
					// A value wider than the box is wrapped and the box grows to 2 * spaceHeight +
					// lines * 21 - 5; e.g. two lines with spaceHeight 20 give 40 + 42 - 5 = 77.
					strs = Tools.split(item.inputValue, Ui.paint,
							SMALL_FONT_SIZE, strRectWidth);
					strLength = strs.length;
					vh = (MainCanvas.spaceHeight << 1)
							+ (SMALL_FONT_SIZE + lineSpace) * strLength
							- lineSpace;
				}
				// While flashCounter is positive the focus highlight alternates each frame;
				// counting from 1 it reaches 11 after ten frames and resets to 0.
				if (item.flashCounter > 0) {
					yIndex = item.flashCounter % 2;
					item.flashCounter++;
					if (item.flashCounter > 10)
						item.flashCounter = 0;
				}
				// A disabled field is a grey rounded box; when highlighted its orange border is
				// stroked three times at insets 0, 1 and 2, making it three pixels thick.
				if (item.disable) {
					int colorStrokeDisable = yIndex > 0 ? 0xfe8100 : 0xb3b3b3;
					int colorFillDisable = 0xe9e9e9;
					int r1 = isLargeScreen ? 20 : 10;
					Ui.fillRoundRect(g, startX, tempY, width, vh, r1,
							colorFillDisable, 0xffffffff);
					if (yIndex > 0) {
						Ui.fillRoundRect(g, startX, tempY, width, vh, r1,
								0xffffffff, colorStrokeDisable);
						Ui.fillRoundRect(g, startX + 1, tempY + 1, width - 2,
								vh - 2, r1 - 2, 0xffffffff, colorStrokeDisable);
						Ui.fillRoundRect(g, startX + 2, tempY + 2, width - 4,
								vh - 4, r1 - 4, 0xffffffff, colorStrokeDisable);
					} else {
						Ui.fillRoundRect(g, startX, tempY, width, vh, r1,
								0xffffffff, colorStrokeDisable);
					}
				} else {
					if (strLength > 1) {
						Ui.drawImgRect(g, imgInput, startX, tempY, width, vh,
								5, 5, yIndex, 2);
					} else {
						Ui.drawHorizonRect(g, imgInput, startX, tempY, width,
								5, yIndex, 2);
					}
				}
				if (strs != null) {
					tempY += MainCanvas.spaceHeight;
					for (int i = 0; i < strs.length; i++) {
						Ui.drawText(g, strs[i], startX + (r >> 1), tempY,
								SMALL_FONT_SIZE, 0);
						tempY += SMALL_FONT_SIZE + lineSpace;
					}
				} else if (item.inputValue != null) {
					Ui.drawText(g, item.inputValue, startX + (r >> 1), tempY
							+ ((vh - SMALL_FONT_SIZE) >> 1), SMALL_FONT_SIZE,
							0);
				}

				item.x = (short) startX;
				item.y = (short) currY;
				item.width = (short) width;
				// The stored height spans label and box, and the next item starts a further
				// spaceHeight lower.
				item.height = (short) (MainCanvas.textSpaceHeight + vh + SMALL_FONT_SIZE);
				currY += MainCanvas.spaceHeight + item.height;
				break;
			case MenuItem.ITEM_TYPE_BUTTON:
				// 多个按钮连续时留出间距
				if (item.nextItem != null
						&& item.nextItem.type == MenuItem.ITEM_TYPE_BUTTON) {
					currY += MainCanvas.spaceHeight;
					tempY += MainCanvas.spaceHeight;
				}
				width = 5;
				int xText = 0;
				int btWidth = 0;

				// 判断按钮位置
				int buttonHeight = 0;

				// The left button of a pair records in bx where the right one starts. Each takes
				// half of screenWidth minus 2.5 spaceHeight. At width 320 with spaceHeight 20,
				// both are 135 wide, at x 20 and 165, so the pair ends at 300. The right button
				// clears bx, and it takes the right half even when it is the last item.
				if ((item.nextItem != null
						&& item.nextItem.type == MenuItem.ITEM_TYPE_BUTTON) || bx != 0) {
					if (bx != 0) {
						btWidth = screenWidth
								- (MainCanvas.spaceHeight << 1)
								- (MainCanvas.spaceHeight >> 1);
						btWidth >>= 1;
						xText = bx;
						bx = 0;
					} else {
						btWidth = screenWidth
								- (MainCanvas.spaceHeight << 1)
								- (MainCanvas.spaceHeight >> 1);
						btWidth >>= 1;
						xText = MainCanvas.spaceHeight;
						bx = xText + btWidth + (MainCanvas.spaceHeight >> 1);
					}
				} else {
					// 按钮文本
					btWidth = Ui.getTextWidth(item.name, SMALL_FONT_SIZE)
							+ 60;
					// A single button is its text width plus 60, centred.
					xText = (screenWidth - btWidth) >> 1;
				}
				// The button image has three rows: 0 normal, 1 selected, 2 selected and pressed.
				yIndex = 0;
				if (item.parent.itemIndex == n) {
					if (item.isPressed)
						yIndex = 2;
					else
						yIndex = 1;
				}
				buttonHeight = Ui.drawHorizonRect(g, imgButton, xText, tempY,
						btWidth, width, yIndex, 3);

				Ui.drawShadowString(g, item.name, xText
						+ ((btWidth - Ui.getTextWidth(item.name,
								SMALL_FONT_SIZE)) >> 1), tempY
						+ ((buttonHeight - SMALL_FONT_SIZE) >> 1),
						item.disable ? 0xbbbbbb : 0xffffff, 0, SMALL_FONT_SIZE);
				item.x = (short) xText;
				item.y = (short) currY;
				item.width = (short) (btWidth + (width << 1));
				item.height = (short) buttonHeight;
				// currY advances only when the next item exists and is not a button, so the left
				// button of a pair leaves the right one on the same row.
				if (item.nextItem != null
						&& item.nextItem.type != MenuItem.ITEM_TYPE_BUTTON) {
					currY += MainCanvas.spaceHeight + item.height;
				}
				break;
			case MenuItem.ITEM_TYPE_TEXT:
				// The first item in a text-only run gets an extra spaceHeight gap above it.
				if (item.preItem == null) {
					currY += MainCanvas.spaceHeight;
					tempY = currY - y;
				}

				item.x = (short) startX;
				item.y = (short) currY;
				item.width = (short) (screenWidth - (startX << 1));
				strs = Tools.split(item.name, Ui.paint, SMALL_FONT_SIZE,
						item.width);
				// Each wrapped line takes font size plus spaceHeight of layout height.
				item.height = (short) (strs.length * (SMALL_FONT_SIZE + MainCanvas.spaceHeight));
				Ui.drawMultiText(g, strs, item.x, tempY
						+ (MainCanvas.spaceHeight >> 1), item.width, colorTitle,
						SMALL_FONT_SIZE);
				currY += MainCanvas.spaceHeight + item.height;
				break;
			}
			item = item.nextItem;
			n++;
		}

		// Applies scroll motion after layout, so a changed offset shows on the next frame.
		checkItemsPosition(parent.getActiveMenu());
	}

	/** 绘制滚动条 */
	private boolean drawScrollBar(Canvas g) {
		// Shows a thumb when the last sibling's bottom, as laid out in the previous frame, passes
		// the visible area (screen minus both bars) less spaceHeight / 2; getSelectedMenuItem must
		// not be null.
		boolean isDraw = false;
		int cy = parent.statusBarHeight;
		int ch = (screenHeight - cy - parent.tabHeight);
		MenuItem lastItem = parent.getSelectedMenuItem();
		while (lastItem.nextItem != null) {
			lastItem = lastItem.nextItem;
		}
		int height = lastItem.y + lastItem.height;
		int tempHeight = cy + ch - (MainCanvas.spaceHeight >> 1);

		if (height > tempHeight) {
			// height becomes the overflow. The thumb starts at half the visible height, grows by
			// however much the overflow is below that and shrinks by a tenth of the excess above
			// it, but never below the image height. E.g. visible 400 and overflow 100 give 300;
			// overflow 600 gives 160.
			height -= tempHeight;
			int imgHeight = ch >> 1;
			if (height < imgHeight) {
				imgHeight = imgHeight + (imgHeight - height);
			} else {
				imgHeight = imgHeight - ((height - imgHeight)/ 10);
			}

			if (imgHeight < imgScrollBar.getHeight())
				imgHeight = imgScrollBar.getHeight();
			// The thumb top moves linearly from cy at offset 0 to the bottom of the area at offset
			// equal to the overflow, which is positive here, so the division is defined.
			Ui.drawVerticalRect(g, imgScrollBar, screenWidth
					- imgScrollBar.getWidth() - (isLargeScreen ? 2 : 1), cy
					+ (ch - imgHeight) * lastItem.parent.offset / height,
					imgHeight, isLargeScreen ? 5 : 3, 0, 1);
			isDraw = true;
		}
		return isDraw;
	}

	/**
	 * Enables offset correction; a new fling speed is taken from keyHandler only when isPen is
	 * true and isShowPopMsg is false, otherwise moveSpeed keeps its value.
	 */
	public void setCheckItemsPosition(boolean isCheck, boolean isPen,
			boolean isShowPopMsg) {
		this.canCheckItemsPosition = isCheck;
		if (canCheckItemsPosition) {
			if (isPen)
				if (!isShowPopMsg)
					moveSpeed = parent.keyHandler.getPenYspeed();
		}
	}

	/**
	 * Runs once per frame while enabled and returns whether it changed curMenu.offset; curMenu
	 * must have a child. ch is measured from the screen top because item.y already includes the
	 * status bar height.
	 */
	private boolean checkItemsPosition(MenuItem curMenu) {
		boolean b = false;
		if (canCheckItemsPosition && curMenu != null) {
			int maxSpacew = MainCanvas.spaceHeight >> 1;
			int ch = screenHeight - parent.tabHeight;
			short tempOffset = curMenu.offset;
			int height = 0;

			MenuItem lastItem = curMenu.child;
			while (lastItem.nextItem != null)
				lastItem = lastItem.nextItem;

			// A positive speed lowers the offset while it is above 0, decaying by speed / 8 but at
			// least 1 per frame, and stops dead once 40 pixels of overscroll past the top are
			// reached.
			if (moveSpeed > 0) {
				if (tempOffset > 0) {
					tempOffset -= moveSpeed;
					int ms = moveSpeed >> 3;
					moveSpeed = moveSpeed - (ms > 1 ? ms : 1);

					if (moveSpeed < 0)
						moveSpeed = 0;

					if (tempOffset <= 0 - 40)
						moveSpeed = 0;
					curMenu.offset = tempOffset;
					b = true;
				} else {
					moveSpeed = 0;
				}
			} else if (moveSpeed < 0) {
				if (lastItem.y + lastItem.height - tempOffset > ch - maxSpacew) {
					height = lastItem.y + lastItem.height - ch + maxSpacew;
					tempOffset -= moveSpeed;
					int ms = moveSpeed >> 3;
					moveSpeed = moveSpeed - (ms < -1 ? ms : -1);
					if (moveSpeed > 0)
						moveSpeed = 0;

					if (tempOffset >= height + 40)
						moveSpeed = 0;
					curMenu.offset = tempOffset;
					b = true;
				} else {
					moveSpeed = 0;
				}
			}

			if (moveSpeed == 0) {
				// At rest, overscroll above the top springs back by half the gap per frame, at
				// least 2: -40, -20, -10, -5, -3, -1, 0.
				if (tempOffset < 0) {
					int ms = (0 - tempOffset) >> 1;
					tempOffset = (short) (tempOffset + (ms > 2 ? ms : 2));
					if (tempOffset >= 0)
						tempOffset = 0;
					curMenu.offset = tempOffset;
					b = true;
				}
				// At rest, an offset past the end is pulled back toward the largest offset, or
				// toward 0 when the content is shorter than the view, halving the gap each frame
				// with a minimum step of 2.
				if (tempOffset > 0) {
					if (lastItem.y + lastItem.height - tempOffset < ch
							- maxSpacew) {
						if (lastItem.y + lastItem.height >= ch - maxSpacew)
							height = lastItem.y + lastItem.height - ch
									+ maxSpacew;
						if (height >= 0) {
							int ms = (tempOffset - height) >> 1;
							tempOffset -= (ms > 2 ? ms : 2);
							if (tempOffset <= height)
								tempOffset = (short) height;
						} else {
							tempOffset = 0;
						}
						curMenu.offset = tempOffset;
						b = true;
					}
				}
			}
		}
		// A frame that moves nothing disables further checks until setCheckItemsPosition enables
		// them again.
		canCheckItemsPosition = b;
		return b;
	}

}
