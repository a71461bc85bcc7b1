/*
 * Keeps pen and key state for a MainCanvas and turns it into changes on the canvas's shared
 * fields: curMenu, tabIndex, each menu's offset and itemIndex, and the pressed flags used for
 * drawing. Touch goes through onTouchEvent to pointerPressed, pointerDragged and pointerReleased.
 * pointerPressed must start each gesture, because it records the start point and the scroll base
 * that dragging is measured from. Arrow keys move the selection with getPreItem or getNextItem,
 * then checkMenuItemOffset keeps it on screen. Key release runs the selected item's action. While
 * a popup is shown, both keys and touches go to it first.
 */
package com.sytelin.android.smsbusinesshall;

import android.content.Intent;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.sytelin.android.smsbusinesshall.model.MenuItem;
import com.sytelin.android.smsbusinesshall.tools.Parser;
import com.sytelin.android.smsbusinesshall.tools.Tools;

/**
 * Turns touch and key input into menu navigation, scrolling and actions on the MainCanvas menu
 * tree. Only GAME_STATE_RUN is handled; other states are ignored.
 */
public class KeyHandler {
	/**
	 * Pen position at ACTION_DOWN; pointerDragged compares against it to detect a move and to work
	 * out the drag distance.
	 */
	private int penStartX;
	private int penStartY;
	/**
	 * Latest pen position, set on each down, move and up; selectPressedItem and the speed methods
	 * read it.
	 */
	private int curX;
	private int curY;
	/**
	 * Y position at the previous checkPenYSpeed call, the base for ySpeed.
	 */
	private int lastY;
	public int yOffsetStart = 0; //拖动开始时，size列表的y偏移量
	/**
	 * Y change between the last two checkPenYSpeed calls made while the pen was down; it keeps its
	 * last value after release.
	 */
	private int ySpeed;
	public boolean isPenMove; //笔拖动了
	public boolean isPenDown = false; //笔按下
	/**
	 * When non-null, pointerReleased clears its isPressed flag and drops it.
	 */
	public MenuItem pressedItem;
	public MenuItem pressedTabItem;
	MainCanvas parent;
	/**
	 * Screen size fixed at construction; every tab and list band is computed from it.
	 */
	private int screenWidth;
	private int screenHeight;
	
	public KeyHandler (MainCanvas parent, int sw, int sh) {
		this.parent = parent;
		screenWidth  = sw;
		screenHeight = sh;		
	}
	
	/**
	 * Forwards only DOWN, UP and MOVE, each with the game state at that moment; returning true
	 * keeps Android sending the rest of the gesture to this view.
	 */
	public boolean onTouchEvent(MotionEvent event) {
		int x = (int) event.getX();
		int y = (int) event.getY();

		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			pointerPressed(x, y, parent.getGameState());
			break;

		case MotionEvent.ACTION_UP:
			pointerReleased(x, y, parent.getGameState());
			break;

		case MotionEvent.ACTION_MOVE:
			pointerDragged(x, y, parent.getGameState());
			break;
		}

		return true;
	}
	
	/**
	 * Returns a scroll offset that keeps item inside the band between the status bar (startY) and
	 * the tab bar (endY), with gap = half a spaceHeight as margin; an item taller than the band
	 * moves one step instead. Example going down with startY 40, endY 440, gap 10, offset 0 and an
	 * item at y 420, height 40: its bottom 460 is past endY, so offset becomes 460 - 440 + 10 =
	 * 30.
	 */
	private short checkMenuItemOffset (MenuItem item, short offset, boolean isUp) {
		int gap = MainCanvas.spaceHeight >> 1;
		int startY = parent.statusBarHeight;
		int endY = screenHeight - parent.tabHeight;
		if (!isUp) {
			if (item.y - offset < endY) {
				if (item.y + item.height - offset  >= endY) { //最后一项超出则滚动到显示完整0.5spaceheight
					if (item.height > (endY - startY))
						offset +=  Drawer.SMALL_FONT_SIZE; //移动一行空间的距离
					else
						offset += ((item.y + item.height - offset) - endY + gap);
				}
			} else {
				if (item.height > (endY - startY))
					offset +=  gap + Drawer.SMALL_FONT_SIZE; //移动一行空间的距离
				else
					offset += ((item.y + item.height) - offset - endY + gap);
			}
			// Clamps downward scrolling against the list's last item: if its bottom would sit at
			// or above endY - gap, the offset is pinned so that bottom lands exactly there, or set
			// to 0 when the whole list fits. In the example above the last bottom is 460 - 30 =
			// 430 = endY - gap, so offset is pinned to 460 - 430 = 30.
			MenuItem lastItem = item;
			while (lastItem.nextItem != null) lastItem = lastItem.nextItem;
			if (lastItem.y + lastItem.height - offset <= endY - gap ) { //最后一项超出则滚动到显示完整0.5spaceheight
				if (lastItem.y + lastItem.height  < endY - gap)
					offset = 0;
				else
					offset = (short) ((lastItem.y + lastItem.height) - (endY - gap));
			}				
		} else {
			// Going up, it scrolls only when the item's top or bottom is at or above startY; e.g.
			// startY 40, gap 10, offset 30 and item y 50 put its top at 20, so offset drops by 40
			// - 20 + 10 = 30 to 0.
			if (item.y - offset <= startY || item.y + item.height - offset <= startY) { //已经超出则滚动到显示完整0.5spaceheight
				if (item.height > (endY - startY))
					offset -= gap + Drawer.SMALL_FONT_SIZE; //移动一行空间的距离
				else
					offset -= (startY - (item.y - offset) + gap);
			}	
			if (offset < 0) offset = 0;
		}	
		return offset;
	}
	
	/**
	 * Walks back to the nearest item that is enabled and not ITEM_TYPE_TEXT, and returns it. The stored
	 * itemIndex moves only when that item is near the visible area; otherwise only the scroll
	 * moves. If nothing selectable is found, the first item is returned and the index is
	 * unchanged. tmpMenu must not be null.
	 */
	private MenuItem getPreItem(MenuItem tmpMenu) {
		// The count starts at the stored index, so it is right only when tmpMenu is the item at
		// itemIndex.
		short index =  tmpMenu.parent.itemIndex; //为了减重用
		//向前选中
		while (tmpMenu != null && tmpMenu.preItem != null) {
			tmpMenu = tmpMenu.preItem;							
			index--;
			if (!tmpMenu.disable && tmpMenu.type != MenuItem.ITEM_TYPE_TEXT) {
				int startY = parent.statusBarHeight;
				int gap = (MainCanvas.spaceHeight >> 1) +  Drawer.SMALL_FONT_SIZE;
				// gap adds a text line to the half space, so an item whose bottom is just above
				// the list top still counts as close enough to select.
				if (tmpMenu.y  + tmpMenu.height - tmpMenu.parent.offset > startY - gap) {
					tmpMenu.parent.itemIndex = index;
				}
				break;
			}
		}			
		return tmpMenu;
	}
	
	/**
	 * Mirrors getPreItem going forward. It returns the next enabled, non-text item, or the last
	 * item if there is none. The stored itemIndex moves only when that item's top, in screen
	 * space, is above endY plus half a space and one text line. Otherwise only the caller's scroll
	 * moves toward it.
	 */
	private MenuItem getNextItem(MenuItem tmpMenu) {
		short index = tmpMenu.parent.itemIndex; //为了减重用
		//向后选中
		while (tmpMenu != null && tmpMenu.nextItem != null) {
			tmpMenu = tmpMenu.nextItem;							
			index++;
			if (!tmpMenu.disable && tmpMenu.type != MenuItem.ITEM_TYPE_TEXT) {
				int endY = screenHeight - parent.tabHeight;
				int gap = (MainCanvas.spaceHeight >> 1) + Drawer.SMALL_FONT_SIZE;
				if (tmpMenu.y - tmpMenu.parent.offset < endY + gap) {
					tmpMenu.parent.itemIndex = index;
				}
				break;
			}
		}			
		return tmpMenu;
	}
	
	/**
	 * On key-down, an open popup takes the key. Otherwise up and down move the selection in the
	 * current list, and left and right cycle the three tabs.
	 */
	public void doKeyPressed (int keyCode, byte gameState) {		
		switch (gameState) {
		case MainCanvas.GAME_STATE_RUN:		
			if (parent.popMsg != null && parent.popMsg.isShow()) {
				parent.popMsg.onKeyEvent(keyCode, false);				
				break;
			}			
			switch (keyCode) {
			case KeyEvent.KEYCODE_DPAD_UP:
				// A null selection, which stands for the quit entry, has nothing to move to.
				MenuItem tmpMenu = parent.getSelectedMenuItem();
				if (tmpMenu == null) break;
				// Even when the index stays put, the returned item is the target, so the scroll
				// below still moves toward it.
				tmpMenu = getPreItem(tmpMenu);
				
				//滚动
				tmpMenu.parent.offset = checkMenuItemOffset(tmpMenu, tmpMenu.parent.offset, true);	
				
				break;
				
			case KeyEvent.KEYCODE_DPAD_DOWN:
				tmpMenu = parent.getSelectedMenuItem();
				if (tmpMenu == null) break;
				tmpMenu = getNextItem(tmpMenu);
				           					
    			//滚动
    			tmpMenu.parent.offset = checkMenuItemOffset(tmpMenu, tmpMenu.parent.offset, false);
				break;
				
			// Tabs 0 to 2 wrap: left from 0 goes to 2, and right from 2 goes to 0. The new tab's
			// menu is the tabIndex-th child of mainMenu. If that list is shorter, curMenu stays
			// and only tabIndex changes.
			case KeyEvent.KEYCODE_DPAD_LEFT:				
				if (parent.tabIndex > 0)
					parent.tabIndex--;
				else
					parent.tabIndex = 2;
				
				if (parent.tabIndex < 3) {
					tmpMenu = parent.mainMenu.child;
					for (int i = 0; i < parent.tabIndex; i++) {			
						if (tmpMenu != null)
							tmpMenu = tmpMenu.nextItem;
					}
					if (tmpMenu != null)
						parent.curMenu = tmpMenu;	
				}
				break;
				
			case KeyEvent.KEYCODE_DPAD_RIGHT:				
				if (parent.tabIndex < 2)
					parent.tabIndex++;
				else
					parent.tabIndex = 0;
				
				if (parent.tabIndex < 3) {
					tmpMenu = parent.mainMenu.child;
					for (int i = 0; i < parent.tabIndex; i++) {			
						if (tmpMenu != null)
							tmpMenu = tmpMenu.nextItem;
					}
					if (tmpMenu != null)
						parent.curMenu = tmpMenu;	
				}
				break;
			}
			break;
		}
	}
	
	/**
	 * On key-up, an open popup gets the key first. Enter or the left soft key runs the selected
	 * item by its type, and the right soft key goes back one level.
	 */
	public void doKeyRelease (int keyCode, byte gameState) {
		switch (gameState) {
		case MainCanvas.GAME_STATE_RUN:	
			if (parent.popMsg != null && parent.popMsg.isShow()) {
				parent.popMsg.onKeyEvent(keyCode, true);	
			} else if (keyCode == KeyEvent.KEYCODE_SOFT_LEFT || keyCode == KeyEvent.KEYCODE_ENTER) {
				MenuItem tmpMenu = parent.getSelectedMenuItem();
				if (tmpMenu == null) { //用户选择退出
					parent.openQuitMsg();
					break;
				}
				
				switch (tmpMenu.type) {		
				case MenuItem.ITEM_TYPE_LINK: //判断是否有子目录，没有则打开网页
					if (tmpMenu.child != null) {
						parent.curMenu = tmpMenu;	
						
						// On first entry into a submenu whose first child can't be selected,
						// getNextItem is called only for its side effect of moving itemIndex to
						// the next selectable child; its return value is dropped.
						if (tmpMenu.itemIndex == 0) { //有子菜单,第一次点击则移动到下一个选项
							if (tmpMenu.child.disable || tmpMenu.child.type == MenuItem.ITEM_TYPE_TEXT)
								getNextItem(tmpMenu.child);
						}		
						parent.drawer.resetTitleCounter();
					} else { //直接打开网页
						if (tmpMenu.param != null && tmpMenu.param.startsWith("http://")) {
							Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(tmpMenu.param));
							MainCanvas.context.startActivity(i);
						}
					}
					break;
					
				case MenuItem.ITEM_TYPE_INPUT:					
				case MenuItem.ITEM_TYPE_INPUT_SEND:
					if (!tmpMenu.disable) { //如果没禁用则显示窗口
						// A missing or non-positive limit is replaced by 20 and stored on the
						// item, so later dialogs reuse it.
						if (tmpMenu.inputMax <= 0) tmpMenu.inputMax = 20;
						parent.requestShowInputDialog(tmpMenu, tmpMenu.name, tmpMenu.inputValue, tmpMenu.inputMax);
					}
					break;
					
				case MenuItem.ITEM_TYPE_BUTTON: //发送短信指令
					String content = null;
					String phoneNum = null;
					boolean isOk = true;
				
					//特殊处理1.收藏夹里的收藏功能
					if (tmpMenu.name.equals("收藏短信指令")) {
						// Both favourite entries are matched by exact name and act on the whole
						// parent menu, then stop without sending.
						parent.insertFavority(tmpMenu.parent);
						parent.popMsg.close();
						parent.popMsg.openWarningMsg("温馨提示", "已经加入收藏夹！", 2, true);
						break;
					} else if (tmpMenu.name.equals("取消收藏指令")) {
						parent.openDelMsg();
						break;
					}
					
					// Builds the SMS from the siblings of the pressed item. ITEM_TYPE_INPUT values
					// are joined with single spaces in list order as the body, and an
					// ITEM_TYPE_INPUT_SEND value holds the numbers (the last one wins). The description item is skipped.
					tmpMenu = tmpMenu.parent.child;
					while (tmpMenu != null) {
						if (tmpMenu.name.equals("业务说明")) {							
						} else {
							switch (tmpMenu.type) {		
							case MenuItem.ITEM_TYPE_INPUT:
								// An empty input stops the scan. The field flashes, becomes the
								// selection (its index is found by walking from the first sibling)
								// and is scrolled into view as when moving up. Nothing is sent.
								if (tmpMenu.inputValue == null || tmpMenu.inputValue.length() <= 0) {
									tmpMenu.flashCounter = 1; //闪烁警告
									MenuItem tmpItem = tmpMenu.parent.child;
									short index = 0;
									while (tmpItem != tmpMenu) {
										tmpItem = tmpItem.nextItem;
										index++;
									}
									tmpMenu.parent.itemIndex = index;
									tmpMenu.parent.offset = checkMenuItemOffset(tmpMenu, tmpMenu.parent.offset, true);	
									isOk = false;
									break;
								}
								
								if (content == null)
									content = tmpMenu.inputValue;
								else
									content += (" " + tmpMenu.inputValue);
								break;
							case MenuItem.ITEM_TYPE_INPUT_SEND: 
								phoneNum = tmpMenu.inputValue;
								// An empty number field is handled the same way as an empty input.
								if (phoneNum == null || phoneNum.length() == 0) {
									tmpMenu.flashCounter = 1; //闪烁警告
									MenuItem tmpItem = tmpMenu.parent.child;
									short index = 0;
									while (tmpItem != tmpMenu) {
										tmpItem = tmpItem.nextItem;
										index++;
									}
									tmpMenu.parent.itemIndex = index;
									tmpMenu.parent.offset = checkMenuItemOffset(tmpMenu, tmpMenu.parent.offset, true);	
									isOk = false;
									break;
								} 
								break;
							}
						}
						// A false isOk ends the walk, so only the first empty field is flagged.
						if (!isOk)  break;
						tmpMenu = tmpMenu.nextItem;
					}
					
					if (isOk) {
						// Each number split on ';' gets the same body, so two numbers give two
						// messages; a null split result sends nothing and opens no popup.
						String[] numbers = Tools.split(phoneNum, ";");
						if (numbers != null) {
							parent.popMsg.close();
							parent.popMsg.openWarningMsg("温馨提示", "正在发送短信！", 0, false);
							boolean sendState = true;
							for (int i = 0; i < numbers.length; i++) {
								// A number is remapped at most once, because the second check runs
								// only when the first one fails.
								if (Parser.NUM_10086.equals(numbers[i])) {
									numbers[i] = Parser.NUM_10086222;
								} else if (Parser.NUM_10086_ONLY.equals(numbers[i])) {
									numbers[i] = Parser.NUM_10086;
								}
								// &= still calls sendSms for every later number after a failure,
								// since its right side is always evaluated.
								sendState &= parent.sendSms(numbers[i], content);
							}
							// sendState is false when any number's send failed, and only a failure
							// is reported here.
							if (!sendState)	parent.sendSmsResult(sendState);
						}
					}
					break;
					
				case MenuItem.ITEM_TYPE_PHONE: //拨打电话
					// ACTION_DIAL only opens the dialer with the number filled in, and only for a
					// param that passes Tools.isNumeric.
					if (tmpMenu.param != null && Tools.isNumeric(tmpMenu.param)) {
						Intent i = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + tmpMenu.param));
						MainCanvas.context.startActivity(i);
					}					  
					break;
					
				case MenuItem.ITEM_TYPE_URL: //直接打开选项对应的链接
					if (tmpMenu.param != null) {
						Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(tmpMenu.param));
						MainCanvas.context.startActivity(i);
					}
					break;
				}
				break;
			} else if (keyCode == KeyEvent.KEYCODE_SOFT_RIGHT) {
				// Back at tab level opens the quit dialog from the first tab and returns to the
				// first tab from any other; deeper menus go up to their parent.
				if (parent.curMenu == parent.mainMenu || parent.curMenu.parent == parent.mainMenu) {
					if (parent.curMenu == parent.mainMenu.child) {
						parent.openQuitMsg();
					} else {
						parent.curMenu = parent.mainMenu.child;
						parent.tabIndex = 0;
						parent.drawer.resetTitleCounter();
					}
				} else {
					parent.curMenu = parent.curMenu.parent;					
					parent.drawer.resetTitleCounter();
				}		
			}
			break;
		}
	}
	
    /**
     * Starts a gesture: records the start point, resets move detection and saves the active menu's
     * offset as the base for dragging. Unlike the key handlers, this dereferences popMsg without a
     * null check.
     */
    public void pointerPressed(int x, int y, byte gameState) {    	
    	penStartX = x;
    	penStartY = y;
    	curX = penStartX;
    	curY = penStartY;
    	lastY = penStartY;
    	isPenMove = false;
    	isPenDown = true;
    	parent.drawer.setCheckItemsPosition(false, true, parent.popMsg.isShow());
      	    	
    	switch (gameState) {
    	case MainCanvas.GAME_STATE_RUN:    		
        	if (parent.popMsg.isShow()) {
        		parent.popMsg.onTouchEvent(x, y, false);  		
        		if (y > screenHeight - parent.tabHeight && x > screenWidth - (screenWidth >> 2))
            		parent.isRightDown = true;     		
        	} else if (y > screenHeight - parent.tabHeight) {
        		// The bottom bar is four equal columns of screenWidth/4; e.g. width 480 gives 120,
        		// so x 400 falls in column 3, the back column, which also sets isRightDown.
        		int tabWidth = screenWidth >> 2;
            	for (int i = 0; i < 4; i++) {
            		if (x < (i+1)*tabWidth) {
            			if (i == 3)
            				parent.isRightDown = true; 
            			parent.tabPressedIndex = i;  
            			break;
            		}
            	}      	
        	} else if (y > parent.statusBarHeight) {
        		parent.setCheckPressed();
        	}
        	
        	MenuItem tmpMenu = parent.getActiveMenu();
        	yOffsetStart = tmpMenu.offset;
    		break;
    	}
    }
    
    /**
     * Ends a gesture. It clears every pressed flag first. Then, if the pen did not move, it treats
     * the release as a tap on a tab or on a list item.
     */
    public void pointerReleased(int x, int y, byte gameState) {
    	curX = x;
    	curY = y;
    	isPenDown = false; //拖动停止
    	parent.tabPressedIndex = -1;
    	parent.isLeftDown = false;
    	parent.isRightDown = false;
    	parent.drawer.setCheckItemsPosition(true, true, parent.popMsg.isShow());
    	
    	if (pressedItem != null) {
    		pressedItem.isPressed = false;
    		pressedItem = null;
    	}
    	
    	switch (gameState) {
    	case MainCanvas.GAME_STATE_RUN:
        	if (parent.popMsg.isShow()) {
        		parent.popMsg.onTouchEvent(x, y, true);  		
        		// A release over the back column while a popup is shown also runs the back action.
        		if (y > screenHeight - parent.tabHeight && x > screenWidth - (screenWidth >> 2))
        			doKeyRelease(KeyEvent.KEYCODE_SOFT_RIGHT, gameState); 
        	} else if (!isPenMove) {
        		if (y > screenHeight - parent.tabHeight) { //选项卡按钮区域，点了最右边的按钮就是返回
            		int tabWidth = screenWidth >> 2;
                
                	// tmpItem moves one step for each column left of the tapped one, so it ends as
                	// the matching child of mainMenu. tabIndex changes only for columns 0 to 2.
                	// For column 3, a fourth child becomes curMenu if it exists, otherwise the
                	// back action runs.
                	MenuItem tmpItem = parent.mainMenu.child;
                	for (int i = 0; i < 4; i++) {
                		if (x < (i + 1) * tabWidth) {                		
                			if (parent.tabIndex != i) {
                				if (i < 3) {
        	        				parent.tabIndex =  i;                 				
                				}
                			}
        	        		break;
                		}
                		if (tmpItem != null)
            				tmpItem = tmpItem.nextItem;
                	}
                	
                	if (tmpItem != null) {
                    	parent.curMenu = tmpItem;
                    } else {
                    	doKeyRelease(KeyEvent.KEYCODE_SOFT_RIGHT, gameState);
                    }
                	
                } else if (y > parent.statusBarHeight) { //列表区域
                	// Only the pressed look is cleared and setCheckDelay is called; no item action
                	// runs here.
                	MenuItem pressedItem = selectPressedItem();
                	if (pressedItem != null) {
                		pressedItem.isPressed = false;
                		parent.setCheckDelay(); //加入延时
                	} 
                	parent.cancelCheckPressed();
                }     
        	}
        	break;
    	}
    	isPenMove = false;
    }
    
    /**
     * A move counts once the pen leaves a 10-pixel box around its start in either axis, and stays
     * counted until release.
     */
    public void pointerDragged(int x, int y, byte gameState) {
    	curX = x;
    	curY = y;
    	if (!isPenMove && (Math.abs(curX - penStartX) > 10 || Math.abs(curY - penStartY) > 10))
    		isPenMove = true;
    	parent.drawer.setCheckItemsPosition(false, true, parent.popMsg.isShow());
    	// Scrolls by the distance dragged since the press. With a start offset of 100 and the pen
    	// 30 px below its start, the offset becomes 100 - 30 = 70. The active menu must have a
    	// child. No range limit is applied, and points outside the list band leave the offset
    	// unchanged.
    	if (gameState == MainCanvas.GAME_STATE_RUN && !parent.popMsg.isShow()) {
    		if (curY > parent.statusBarHeight && curY < screenHeight - parent.tabHeight) {
	    		short yOffset = (short) (yOffsetStart - (curY - penStartY));    		
	    		MenuItem tmpMenu = parent.getActiveMenu();
	    		tmpMenu.child.parent.offset = yOffset;
    		}
    	}
    }
    
    /**
     * Hit test in screen space, made by subtracting the scroll offset. Disabled and ITEM_TYPE_TEXT items
     * never count as hits. index counts every item, skipped or not, so itemIndex matches the list
     * position.
     */
    public MenuItem selectPressedItem() {
    	short index = 0;
    	MenuItem tmpMenu = parent.getActiveMenu();
    	short yOffset = tmpMenu.offset;
    	tmpMenu = tmpMenu.child;
    	while (tmpMenu != null) {
    		if (curY >= tmpMenu.y - yOffset && curY < tmpMenu.y + tmpMenu.height - yOffset && curX >= tmpMenu.x && curX < tmpMenu.x + tmpMenu.width) {
    			if (!tmpMenu.disable && tmpMenu.type != MenuItem.ITEM_TYPE_TEXT) {
    				tmpMenu.parent.itemIndex = index;
    				return tmpMenu;
    			}    			
    		}
    		tmpMenu = tmpMenu.nextItem;
    		index++;
    	}
    	return null;
    }
    
    /**
     * ySpeed is the Y change since the previous call, so its unit is pixels per call; nothing
     * changes while the pen is up.
     */
    public void checkPenYSpeed() {
    	if (isPenDown) {
    		ySpeed = curY - lastY;
    		lastY = curY;
    	}
    }
    
    /**
     * 获取当前按住后的y方向速度，不在列表区域内则为0
     */
    public int getPenYspeed() {
    	// Both the start point and the current point must lie strictly between the status bar and
    	// the tab bar.
    	if (penStartY > parent.statusBarHeight && penStartY < screenHeight - parent.tabHeight &&
    		curY > parent.statusBarHeight && curY < screenHeight - parent.tabHeight) 
    		return ySpeed;
    	else
    		return 0;
    }
}
