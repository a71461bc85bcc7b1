/*
 * Reads the menu.xml asset with a pull parser and builds a tree of MenuItem nodes linked by
 * parent, child and sibling pointers, returning the first menu element that is kept. Each menu
 * start tag creates a node whose attributes set its type, tips and param, or replace its children
 * with a fixed SMS command chain or share form chain; input tags then splice extra input fields
 * into that chain. The variable result tracks the open node, so each new menu is appended to its
 * child list, and menu end tags move it back to the parent. An exception is printed and ends
 * parsing, and whatever tree was built so far is returned.
 */
package com.sytelin.android.smsbusinesshall.tools;

import android.content.Context;
import android.util.Xml;

import com.sytelin.android.smsbusinesshall.MainCanvas;
import com.sytelin.android.smsbusinesshall.model.MenuItem;

import java.io.IOException;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Keeps no state between calls; each parse call opens the asset again and builds a new tree.
 */
public class Parser {
	//=================以XML解析为核心的菜单解析器
	public static final String NUM_10086_ONLY = "10086only";
	/**
	 * Destination used by the value chain when no sendto attribute has been held.
	 */
	public static final String NUM_10086 = "10086";
	public static final String NUM_10086222 = "10086222";
	
	/**
	 * Opened through context.getAssets(), so the file must be packaged as an app asset.
	 */
	private static final String FILE_NAME = "menu.xml";
	/**
	 * Matched against the name attribute inside the url branch, so the name attribute must come
	 * before url in the element for the check to apply.
	 */
	private static final String HENAN = "河南门户";
	
	//根节点名称
	private static final String TAG_MENU = "menu";
	private static final String TAG_HINTS	 = "hints";
	
	/**
	 * The constants from here down are compared with attribute names; TAG_MENU, TAG_INPUT and
	 * TAG_TEXT are also compared with element names, and TAG_TEXT serves as both.
	 */
	private static final String TAG_NAME	 = "name";
	private static final String TAG_ID		 = "id";
	private static final String TAG_TEXT 	 = "text";
	private static final String TAG_PHONE 	 = "phone";
	private static final String TAG_URL 	 = "url";
	private static final String TAG_TIPS 	 = "tips";
	private static final String TAG_INPUT = "input";
	
	private static final String TAG_SENDTO = "sendto";
	private static final String TAG_VALUE = "value";
	
	private static final String TAG_TEXT_FLAG = "textflag";
	
	private static final String TAG_SHARE = "share";
	
	private static final String TAG_ICON = "icon";
	
	private static final String TAG_TYPE = "type";
	private static final String TAG_MAX = "max";
	/**
	 * Values of an input element's type attribute; any other value leaves inputType at the
	 * MenuItem default.
	 */
	private static final String INPUT_TYPE_NUM	 = "num";
	private static final String INPUT_TYPE_CHAR = "asc";
	private static final String INPUT_TYPE_SYS = "system";
	private static final String INPUT_TYPE_PHONE = "phone";
	

	// constructor
	public Parser() {
	}
	
	//对配置文件进行解析生成MenuItem对象
	public MenuItem parse(int total_tree_layer, Context context){
		// mi_top_layer is the returned root, current_mi is the node from the latest menu start tag
		// (null when that entry was dropped), and result is the node that the next menu is
		// appended under.
		MenuItem mi_top_layer = null, current_mi = null, result = null;
		//--------xml解析准备
		XmlPullParser xpp = Xml.newPullParser();
		InputStream is = null;
		try{
			is = context.getAssets().open(FILE_NAME);
			xpp.setInput(is, "UTF-8");
			int eventType = xpp.getEventType();
			//sendto属性在value属性之前出现时暂存目标号码
			String send_to_num = null;
			//-------开始解析动作
			while(eventType != XmlPullParser.END_DOCUMENT){
				switch(eventType){
				case XmlPullParser.START_DOCUMENT:{//文档开始, 忽略即可
				}break;
				case XmlPullParser.START_TAG:{
					int attribute_count = xpp.getAttributeCount();
					String tag_name = xpp.getName();
					
					if(tag_name != null){
						String attr_name = null;
						String attr_value = null;
						//-------解析得到本层节点<menu></menu>的属性
						if(tag_name.equals(TAG_MENU)){
							// Attributes are applied in document order, so later ones override
							// earlier ones; for example, text then phone leaves type
							// ITEM_TYPE_PHONE with tips set to the phone value.
							current_mi = new MenuItem();
							for(int i=0; i < attribute_count; i++){
								// Once the Henan entry is dropped, its remaining attributes are
								// skipped.
								if(current_mi == null)//当前menu为不显示的层
									break;
								attr_name = xpp.getAttributeName(i);
								attr_value = xpp.getAttributeValue(i);
								if(attr_name.equals(TAG_NAME)){
									current_mi.name = attr_value;
								}else if(attr_name.equals(TAG_ID)){
									// A non-numeric id throws NumberFormatException, which the
									// final catch handles, stopping the parse with a partial tree.
									current_mi.id = Integer.parseInt(attr_value);
								}else if(attr_name.equals(TAG_TEXT)){
									current_mi.type = MenuItem.ITEM_TYPE_LIST;
									current_mi.tips = attr_value;
								}else if(attr_name.equals(TAG_PHONE)){
									current_mi.type = MenuItem.ITEM_TYPE_PHONE;
									current_mi.tips = attr_value;
									// The phone value serves as both the displayed tips and the
									// parameter.
									current_mi.param = attr_value;
								}else if(attr_name.equals(TAG_URL)){
									//河南门户仅在支持触屏时保留
									if(HENAN.equals(current_mi.name)){
										// Without pointer support the node is never linked, and
										// because current_mi stays null, input tags inside it are
										// ignored.
										if(!MainCanvas.hasPointerEvent)
											current_mi = null;
										else
											current_mi.param = attr_value;
									}else{
										current_mi.type = MenuItem.ITEM_TYPE_URL;
										//暂时置信息为网络地址
										current_mi.tips = attr_value;
										current_mi.param = attr_value;
									}
								}else if(attr_name.equals(TAG_TIPS)){
									if(MainCanvas.SHOW_TIPS){
										// Tips replace the text, phone or url value only when
										// SHOW_TIPS is set and the screen is at least 176 wide;
										// otherwise that earlier value stays as the tips.
										if(MainCanvas.screenWidth >= 176)
											current_mi.tips = attr_value;
									}
								}else if(attr_name.equals(TAG_HINTS)){
									// The disabled hint item is pushed in front of the existing
									// children, so the value or share attribute that builds them
									// must come earlier in the same element. A later hints also
									// renames the ITEM_TYPE_BUTTON "发送办理业务" item.
									MenuItem tmp_mi = new MenuItem(MenuItem.ITEM_TYPE_INPUT, "业务说明");
									tmp_mi.inputValue = attr_value;
									tmp_mi.inputType = MenuItem.INPUT_TYPE_CHAR;
									tmp_mi.disable = true;
									// Requires current_mi.child to be set already, which the value
									// or share attribute does.
									tmp_mi.nextItem = current_mi.child;
									current_mi.child.preItem = tmp_mi;
									
									current_mi.child = tmp_mi;
									tmp_mi.parent = current_mi;
									
									tmp_mi = current_mi.child;
									//有业务说明时将"发送办理业务"改为"发送查询业务"
									while(tmp_mi != null){
										// Scans the whole chain, including the new hint item, and
										// renames only matching buttons.
										if(tmp_mi.type==MenuItem.ITEM_TYPE_BUTTON && tmp_mi.name.equals("发送办理业务"))
											tmp_mi.name= "发送查询业务";
										
										tmp_mi = tmp_mi.nextItem;
									}
									
								}else if(attr_name.equals(TAG_SENDTO)){
									// send_to_num lives across elements and is cleared only when a
									// value attribute uses it, so sendto must precede value to
									// apply to it.
									send_to_num = attr_value;
								}else if(attr_name.equals(TAG_VALUE)){
									// value replaces the children with a fixed chain: the command,
									// the destination number, two ITEM_TYPE_BUTTON actions and an
									// ITEM_TYPE_TEXT notice. The destination defaults to NUM_10086 when no sendto
									// was held.
									MenuItem tmp_mi = new MenuItem(MenuItem.ITEM_TYPE_INPUT, "短信指令");
									tmp_mi.inputValue = attr_value;
									tmp_mi.inputType = MenuItem.INPUT_TYPE_CHAR;
									// The command field is limited to 10 characters and disabled,
									// so it is shown but not edited.
									tmp_mi.inputMax = 10;
									tmp_mi.disable = true;
									
									current_mi.child = tmp_mi;
									tmp_mi.parent = current_mi;
									
									tmp_mi.nextItem = new MenuItem(MenuItem.ITEM_TYPE_INPUT_SEND, "发送到");
									tmp_mi.nextItem.preItem = tmp_mi;
									tmp_mi = tmp_mi.nextItem;
									//没有定义目标号码,则使用默认
									if(send_to_num != null){
										tmp_mi.inputValue = send_to_num;
										// Cleared so that a held number applies to one value chain
										// only and does not carry over to later menus.
										send_to_num = null;
									}else{
										tmp_mi.inputValue = NUM_10086;
									}
									tmp_mi.inputType = MenuItem.INPUT_TYPE_NUM;
									tmp_mi.inputMax = 20;
									tmp_mi.disable = true;
									tmp_mi.parent = current_mi;
									
									tmp_mi.nextItem = new MenuItem(MenuItem.ITEM_TYPE_BUTTON, "发送办理业务");
									tmp_mi.nextItem.preItem = tmp_mi;
									tmp_mi = tmp_mi.nextItem;
									tmp_mi.parent = current_mi;
									
									tmp_mi.nextItem = new MenuItem(MenuItem.ITEM_TYPE_BUTTON, "收藏短信指令");
									tmp_mi.nextItem.preItem = tmp_mi;
									tmp_mi = tmp_mi.nextItem;
									tmp_mi.parent = current_mi;
									
									tmp_mi.nextItem = new MenuItem(MenuItem.ITEM_TYPE_TEXT, "发送和接收10086短信免费");
									tmp_mi.nextItem.preItem = tmp_mi;
									tmp_mi.nextItem.parent = current_mi;
								}else if(attr_name.equals(TAG_ICON)){
									// Short.parseShort fails on non-numeric text, which also ends
									// the parse through the final catch.
									current_mi.iconIndex = Short.parseShort(attr_value);
								}else if(attr_name.equals(TAG_SHARE)){
									// Like value, this overwrites current_mi.child and builds an
									// editable chain: content of up to 300 characters, recipient
									// numbers of up to 100, a send button and a separator notice.
									MenuItem tmp_mi = new MenuItem(MenuItem.ITEM_TYPE_INPUT, "推荐的内容");
									tmp_mi.inputValue = attr_value;
									tmp_mi.inputType = MenuItem.INPUT_TYPE_CHAR;
									tmp_mi.inputMax = 300;
									tmp_mi.disable = false;
									
									current_mi.child = tmp_mi;
									tmp_mi.parent = current_mi;
									
									tmp_mi.nextItem = new MenuItem(MenuItem.ITEM_TYPE_INPUT_SEND, "请输入对方手机号码");
									tmp_mi.nextItem.preItem = tmp_mi;
									tmp_mi = tmp_mi.nextItem;
									tmp_mi.inputValue = null;
									tmp_mi.inputType = MenuItem.INPUT_TYPE_CHAR;
									tmp_mi.inputMax = 100;
									tmp_mi.disable = false;
									tmp_mi.parent = current_mi;
									
									tmp_mi.nextItem = new MenuItem(MenuItem.ITEM_TYPE_BUTTON, "发送短信");
									tmp_mi.nextItem.preItem = tmp_mi;
									tmp_mi = tmp_mi.nextItem;
									tmp_mi.parent = current_mi;
									
									tmp_mi.nextItem = new MenuItem(MenuItem.ITEM_TYPE_TEXT, "可输入多个号码，号码间用\";\"号隔开！");
									tmp_mi.nextItem.preItem = tmp_mi;
									tmp_mi.nextItem.parent = current_mi;
								}else if(attr_name.equals(TAG_TEXT_FLAG)){
									// Only sets the type; a text, phone or url attribute after it
									// resets the type again.
									current_mi.type = MenuItem.ITEM_TYPE_TEXT;
								}
							}
							if(current_mi != null){//挂接到当前活动的上层节点
								if(mi_top_layer == null)
									mi_top_layer = current_mi;
								
								// result is null only for a menu with no open parent. The new node
								// goes at the end of the parent's child list, after any chain
								// built by value or share.
								if(result != null){
									current_mi.parent = result;
									if(result.child != null){
										MenuItem mi_pointer = result.child;
										while(mi_pointer.nextItem != null){
											mi_pointer = mi_pointer.nextItem;
										}
										mi_pointer.nextItem = current_mi;
										current_mi.preItem = mi_pointer;
									}else{
										result.child = current_mi;
									}
								}
								// The node becomes the open level, so nested menu tags become its
								// children until its end tag.
								result = current_mi;
							}
						}else if(tag_name.equals(TAG_INPUT)){//输入框
							if(current_mi != null){
								MenuItem tmp_mi = new MenuItem();
								tmp_mi.type = MenuItem.ITEM_TYPE_INPUT;
								tmp_mi.parent = current_mi;
								// 20 applies unless a max attribute is present; max is parsed as a
								// short.
								tmp_mi.inputMax = 20;//default
								for(int i=0; i<attribute_count; i++){
									attr_name = xpp.getAttributeName(i);
									attr_value = xpp.getAttributeValue(i);
									if(attr_name.equals(TAG_NAME)){
										tmp_mi.name = attr_value;
									}else if(attr_name.equals(TAG_TYPE)){
										if(attr_value.equals(INPUT_TYPE_NUM))
											tmp_mi.inputType = MenuItem.INPUT_TYPE_NUM;
										else if(attr_value.equals(INPUT_TYPE_CHAR))
											tmp_mi.inputType = MenuItem.INPUT_TYPE_CHAR;
										else if(attr_value.equals(INPUT_TYPE_SYS))
											tmp_mi.inputType = MenuItem.INPUT_TYPE_SYS;
										else if(attr_value.equals(INPUT_TYPE_PHONE))
											tmp_mi.inputType = MenuItem.INPUT_TYPE_PHONE;
									}else if(attr_name.equals(TAG_MAX)){
										tmp_mi.inputMax = Short.parseShort(attr_value);
									}
								}
								//找到位置插入
								MenuItem tmpItem = current_mi.child.nextItem;
								while(tmpItem.type == MenuItem.ITEM_TYPE_INPUT) {
									tmpItem = tmpItem.nextItem;				
								}
								tmpItem.preItem.nextItem = tmp_mi;
								tmp_mi.preItem = tmpItem.preItem;
								tmp_mi.nextItem = tmpItem;
								tmpItem.preItem = tmp_mi;							
							}
						}else if(tag_name.equals(TAG_TEXT)){
							MenuItem tmp_mi = new MenuItem();
							tmp_mi.type = MenuItem.ITEM_TYPE_TEXT;
							tmp_mi.parent = current_mi;
							for(int i=0; i<attribute_count; i++){
								attr_name = xpp.getAttributeName(i);
								attr_value = xpp.getAttributeValue(i);
								if(attr_name.equals(TAG_NAME)){
									tmp_mi.name = attr_value;
								}
							}
						}
					}
				}break;
				case XmlPullParser.END_TAG:{
					String tag_name = xpp.getName();
					// The level is popped only while the most recently started menu is displayed,
					// so a dropped Henan entry does not pop a level it never pushed. The enclosing
					// menu is then the current one again, so its own end tag pops its level.
					if(tag_name.equals(TAG_MENU)){
						if(current_mi != null && result != null)
							result = result.parent;
						current_mi = result;
					}else if(tag_name.equals(TAG_INPUT)){
						//输入框结束标签无需处理
					}
				}break;
				}//end switch
				
				// Advances to the next event; the loop ends at END_DOCUMENT.
				eventType = xpp.next();
			}//end while
			
		}catch(XmlPullParserException e){
			e.printStackTrace();
		}catch(IOException e){
			e.printStackTrace();
		}catch(Exception e){
			// Catches runtime exceptions such as number-format errors from id, icon or max, so
			// parse returns the partial tree rather than throwing.
			e.printStackTrace();
		}finally{
			try{
				// Runs on both success and error paths; is stays null if opening the asset failed.
				if(is != null)
					is.close();
			}catch(IOException e){
				e.printStackTrace();
			}
		}

		// Null when the asset could not be read or no menu element was kept.
		return mi_top_layer;
	}

}
