/*
 * Turns expression codes in chat text into inline images. Each regex match is taken as the name of
 * a drawable resource, looked up by reflection, scaled and attached as an ImageSpan over the
 * matched characters. getExpressionString compiles the pattern case-insensitively and starts the
 * scan, while getnoExpressionString strips a fixed set of codes instead.
 */
package com.ixronia.Challenger.chat;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.util.DisplayMetrics;

import com.ixronia.Challenger.util.BitmapUtil;
import com.ixronia.ChallengerTX.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 将文本中的表情代码替换为对应的表情图片
 */
public class ExpressionUtil {

	/**
	 * 对spanableString进行正则判断，如果符合要求，则以表情图片替换
	 * 
	 * @param context
	 * @param spannableString
	 * @param patten
	 * @param start
	 * @throws SecurityException
	 * @throws NoSuchFieldException
	 * @throws NumberFormatException
	 * @throws IllegalArgumentException
	 * @throws IllegalAccessException
	 */
	public static void dealExpression(Context context,
			SpannableString spannableString, Pattern patten, int start)
			throws Exception {
		Matcher matcher = patten.matcher(spannableString);
		// 如果有任何符合
		while (matcher.find()) {
			String key = matcher.group(); // 提取表达式，因为会替换返回原值
			// Matches before start were handled by an earlier call, so the scan skips them. Each
			// call handles one code, then recurses from the end of that code's span and breaks.
			if (matcher.start() < start) {
				continue;
			}
			// 表情代码即为drawable资源名
			int resId = Integer.parseInt(R.drawable.class
					.getDeclaredField(key).get(null).toString());
			// Reaching here means a field named after the code exists. A missing field throws
			// instead, which ends the whole scan and leaves later codes as plain text, while
			// earlier spans stay.
			if (resId != 0) {
				Bitmap bitmap = BitmapFactory.decodeResource(
						context.getResources(), resId);
				DisplayMetrics dm = context.getResources().getDisplayMetrics();
				// Scales by density / 1.5; for example, a bitmap 60 pixels wide on a density-3
				// screen becomes 60 / 1.5 * 3 = 120 pixels.
				int w = (int) (bitmap.getWidth() / 1.5f * dm.density);
				int h = (int) (bitmap.getHeight() / 1.5f * dm.density);
				Bitmap b = BitmapUtil.transform(new Matrix(), bitmap, w, h,
						true, true);
				ImageSpan imageSpan = new ImageSpan(b);
				int end = matcher.start() + key.length();
				spannableString.setSpan(imageSpan, matcher.start(), end,
						Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
				if (end < spannableString.length()) {
					// 如果整个字符串还未验证完，则继续。。。
					dealExpression(context, spannableString, patten, end);
				}
				break;
			}
		}
	}

	/**
	 * 得到没有表情的文字
	 * @param str
	 * @return
	 */
	public static String getnoExpressionString(String str){
		// Removes f000 to f009, then f010 to f071, wherever they occur.
		for(int i=0;i<10;i++){
			str=str.replaceAll("f00"+String.valueOf(i), "");
		}
		for(int i=10;i<72;i++){
			str=str.replaceAll("f0"+String.valueOf(i), "");
		}
		
		return str;
	}
	
	
	/**
	 * 得到相应的表情String
	 * @param context
	 * @param str
	 * @param zhengze
	 * @return
	 */
	public static SpannableString getExpressionString(Context context,
			String str, String zhengze) {
		SpannableString spannableString = new SpannableString(str);
		Pattern sinaPatten = Pattern.compile(zhengze,
				Pattern.CASE_INSENSITIVE); // 通过传入的正则表达式来生成一个pattern
		try {
			dealExpression(context, spannableString, sinaPatten, 0);
		} catch (Exception e) {
		}
		// Errors from the scan are swallowed, so the caller still gets the string back, with
		// images for whatever codes were handled before the failure.
		return spannableString;
	}
}
