package com.sytelin.android.smsbusinesshall.tools;

import android.graphics.Paint;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Static helpers for line splitting, file I/O and little-endian int packing.
 */
public class Tools {
	private final static byte[] EMPTY_BYTES = new byte[0];
	
	// ------------------------- Functions for string
	/**
	 * <p>拆分并放置到将按行显示的string数组集合中</p>
	 * @param[in] value：原始信息
	 * @param[in] max_screen_width: 拆分时针对页面的长度
	 **/
	public static String[] split(String value, Paint paint, float size, int max_screen_width) {
		String[] result = null;//返回值
		// A null or empty value returns null, not an empty array.
		if(value != null && value.length()>0) {
			boolean isForce = false;//是否收行于指定符
			// A backslash counts as a line break just like '\n', so it forces splitting and is
			// never displayed.
			if(value.indexOf('\n')!=-1 || value.indexOf('\\')!=-1) {//有手动换行字符
				isForce = true;
			}
			
			// A non-positive width returns the text as one line, even if it contains breaks.
			if(max_screen_width <= 0) {//一整行显示
				result = new String[]{value};
			}else {//真实拆行使用
				//--------准备拆行时的字体信息
				paint.setTextSize(size);//字体大小
				int total_line_width = (int)paint.measureText(value);//所有行的总长度
				
				if(total_line_width > max_screen_width || isForce) {//整行长度大于一屏显示长度这，则拆行
					ArrayList<String> array_list = new ArrayList<String>();
					char[] char_array = value.toCharArray();
					
					StringBuffer sb = new StringBuffer();
					for(int i=0; i<char_array.length; i++) {
						switch(char_array[i]) {
							case '\r':;case '\t':{//回车符与制表符过滤
								;
							}break;
							case '\n':;case '\\':{//对手动换行进行支持
								// Consecutive breaks yield empty lines. A trailing break adds no
								// empty last line because only a non-empty remainder is added.
								array_list.add(sb.toString());
								sb.delete(0, sb.length());
							}break;
							default:{
								sb.append(char_array[i]);
								// When the new character pushes the line past the width, it is
								// removed and i-- reprocesses it as the start of the next line. At
								// 30 px per char and width 100, "abcd" gives "abc" and "d". A
								// character wider than the width stays alone on its line.
								if(sb.length()>1 && max_screen_width<paint.measureText(sb.toString())) {//拼到一行的长度
									sb.deleteCharAt(sb.length()-1);
									array_list.add(sb.toString());
									sb.delete(0, sb.length());
									i--;//该字符放到下一行重新处理
								}
							}break;
						}//end switch
					}//end for
					//---处理尾数
					if(sb.length()>0) {
						array_list.add(sb.toString());
					}
					result = new String[array_list.size()];
					array_list.toArray(result);
					
					array_list.clear();//不是很需要
				}else {//整段文字不拆行
					result = new String[]{value};
				}//end if-else
			}//end if-else
		}
		
		return result;
	}
	
	/**
	 * <p>分割字符串</p>
	 * @param[in] value：原始信息
	 * @param[in] flag: 分割标识
	 **/
	public static String[] split(String value, String flag) {
		String[] result = null;//返回值
		if(value != null && value.length() > 0) {
			// Leading, doubled or trailing separators give empty strings: "a;;b" with ";" gives
			// ["a","","b"], and ";a" gives ["","a"].
			int length_flag = flag.length(), prev_offset = 0;
			int total_line_width = value.length();//字符串长度
			int next_offset = value.indexOf(flag, prev_offset);
			ArrayList<String> array_list = new ArrayList<String>();
			if(next_offset >= 0) {
				String insert_str = null;
				do {
					insert_str = value.substring(prev_offset, next_offset);
					array_list.add(insert_str);
					
					prev_offset = next_offset + length_flag;
					next_offset = value.indexOf(flag, prev_offset);
				}while(next_offset != -1);
				
				insert_str = value.substring(prev_offset, total_line_width);
				array_list.add(insert_str);
			}else {
				array_list.add(value);
			}//end if-else
			
			result = new String[array_list.size()];
			int count = result.length;
			for(int i=0; i<count; i++) {
				result[i] = array_list.get(i);
			}
		}
		
		return result;
	}
	
	// read
	public static byte[] readFile(String home_path, String file_name, boolean create) {
		byte[] result = null;
		FileInputStream fis = null;
		File file = new File(home_path, file_name);
		try{
			// Returns null for a missing or empty file. With create, a missing file is created
			// empty and null is still returned.
			if(file.exists()) {
				int length = (int)file.length();
				if(length > 0) {
					fis = new FileInputStream(file);
					result = new byte[length];
					fis.read(result, 0, length);
					fis.close();
				}
			}else if(create){
				//文件不存在时创建
				file.createNewFile();
			}
		}catch(IOException ioe) {
			ioe.printStackTrace();
		}

		return result;
	}
	
	// write
	public static boolean writeFile(String home_path, String file_name, byte[] data, int offset, int length, boolean force_override) {
		boolean result = false;
		if(data != null) {
			File file = new File(home_path, file_name);
			// force_override deletes and recreates the file, then writes from the start. Otherwise
			// data is appended to the existing file.
			if(force_override)
				file.delete();
			
			try{
				if(force_override || !file.exists())//部分文件强行创建
					file.createNewFile();
				
				FileOutputStream fos = new FileOutputStream(file, !force_override);
				try {
					fos.write(data, offset, length);
				} finally {
					fos.close();
				}
				result = true;
			}catch(IOException ioe) {
				ioe.printStackTrace();
			}
		}//end if
		
		return result;
	}
	
	// check
	public static boolean isNumeric(String num){
		// null gives false, while an empty string gives true. Character.isDigit also accepts
		// non-ASCII decimal digits such as full-width ones.
		boolean result = false;
			
		if(num != null) {
			result = true;
			for(int i=num.length()-1; i>=0; i--) {
				//只要出现的不是0-9的数字都不行
				if(!Character.isDigit(num.charAt(i))) {
					result = false;
					break;
				}
			}
		}
		
		return result;
	}
	
	// convert binary to int type
	public static int byte2Int(byte[] data, int offset) {
		// Little-endian, with the byte at offset as the lowest. {0x01,0x02,0x00,0x00} gives 513.
		// The & 0xff stops sign extension of negative bytes.
		return ((data[offset]&0xff) | (data[offset+1]&0xff)<<8 | (data[offset+2]&0xff)<<16 | (data[offset+3]&0xff)<<24);
	}

	/**
	 * Inverse of byte2Int. offset+3 must lie inside buffer, and a null buffer is ignored.
	 */
	public static void int2Byte(int data, byte[] buffer, int offset) {
		if(buffer != null) {
			buffer[offset] 	= (byte) (data & 0xff);
			buffer[offset+1]= (byte)((data >> 8) & 0xff);
			buffer[offset+2] = (byte)((data >> 16) & 0xff);
			buffer[offset+3] = (byte)((data >> 24) & 0xff);
		}
	}
}
