/*
 * Holds one menu entry and its place in a menu tree. child points to the first sub-item, whose
 * siblings form a doubly linked list through preItem and nextItem, each pointing back via parent.
 * Type and input-type constants classify the entry and any text input it takes, and clone copies a
 * whole entry with its subtree.
 */
package com.sytelin.android.smsbusinesshall.model;

public class MenuItem {
	public static final byte ITEM_TYPE_LINK = 0;
	public static final byte ITEM_TYPE_INPUT = 1;
	public static final byte ITEM_TYPE_INPUT_SEND = 2;
	public static final byte ITEM_TYPE_BUTTON = 3;
	public static final byte ITEM_TYPE_TEXT = 4;
	public static final byte ITEM_TYPE_LIST = 5;
	public static final byte ITEM_TYPE_PHONE = 6;
	public static final byte ITEM_TYPE_URL = 7;
	public static final byte INPUT_TYPE_CHAR = 0;
	public static final byte INPUT_TYPE_NUM = 1;
	public static final byte INPUT_TYPE_SYS = 2;
	public static final byte INPUT_TYPE_PHONE = 3;
	
	/**
	 * Each new instance takes the next value, so ids start at 10000 and rise by one.
	 */
	private static int idIndex = 10000;

	public int id = idIndex++;
	public String name;
	public byte type;
	public String param;
	public String tips;
	public short iconIndex;
	public String inputValue;
	public byte inputType;
	public short inputMax;
	public boolean isPressed;
	public boolean disable;
	public byte flashCounter;
	public MenuItem parent;
	public MenuItem child;
	public MenuItem preItem;
	public MenuItem nextItem;
	
	public short x, y, width, height, itemIndex, offset;
	
	public MenuItem(){
	}

	public MenuItem(byte type, String name){
		this.type = type;
		this.name = name;
	}

	
	/**
	 * Copies values from p, including its id, so the copy shares p's id. This item's own parent,
	 * sibling links and isPressed are left unchanged.
	 */
	public void clone(MenuItem p) {
		id = p.id;
		name = p.name;
		type = p.type;
		if(type==ITEM_TYPE_BUTTON && name.equals("收藏短信指令")){
			name = "取消收藏指令";
		}
		iconIndex = p.iconIndex;
		tips = p.tips;
		param = p.param;
		inputValue = p.inputValue;
		inputType = p.inputType;
		inputMax = p.inputMax;
		disable = p.disable;
		flashCounter = p.flashCounter;
		
		x = p.x;
		y = p.y;
		width = p.width;
		height = p.height;
		itemIndex = p.itemIndex;
		offset = p.offset;
		
		// Rebuilds the child list node by node. Each clone call recurses into deeper levels, and
		// every copy gets this as parent.
		if(p.child!=null){
			child = new MenuItem();
			child.clone(p.child);
			child.parent = this;
			MenuItem tmpChild = child;
			for(MenuItem tmpMenu = p.child.nextItem; tmpMenu!=null; tmpMenu = tmpMenu.nextItem){
				tmpChild.nextItem = new MenuItem();
				tmpChild.nextItem.clone(tmpMenu);
				tmpChild.nextItem.parent = this;
				tmpChild.nextItem.preItem = tmpChild;
				tmpChild = tmpChild.nextItem;
			}
		}
	}
}
