/*
 * Copies a string to the system clipboard. On Honeycomb and later it uses ClipData with a null
 * label; on older releases it uses the deprecated text ClipboardManager's setText. The two classes
 * share a simple name, so the newer one is fully qualified.
 */
package com.easemob.helpdesk.activity.chat;

import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.Context;
import android.os.Build;
import android.text.ClipboardManager;

/**
 * 此类中的代码是支持API 8以上的代码写法
 * 此类中的代码不需要检查错误
 */
@SuppressLint("NewApi")
public class ChatActivityExtra {
	
	@SuppressWarnings("deprecation")
	public static void copyText(Context context , String content){
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
			android.content.ClipboardManager clipboard = (android.content.ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
			ClipData clip = ClipData.newPlainText(null, content);
			clipboard.setPrimaryClip(clip);
		}else{
			 ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
			 clipboard.setText(content);
		}
	}
	
}
