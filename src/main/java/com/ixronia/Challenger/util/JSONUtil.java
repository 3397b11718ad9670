/*
 * Reads fields and array elements from org.json values without throwing: when the source is null,
 * the field is absent, the index is out of range or the value has the wrong type, each reader
 * returns a fallback instead. Fallbacks are an empty JSONObject, JSONArray or string, or the
 * default the caller passes. Failures are shown through TipManager, except in
 * GetJSONObject_Silence, which only prints parse errors, and GetJSONObject with bAlert false,
 * which is quiet only for an absent field.
 */
package com.ixronia.Challenger.util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JSONUtil {
	/**
	 * A missing or non-object field yields a new empty JSONObject, so chained lookups need no null
	 * checks.
	 */
	public static JSONObject GetJSONObject_Silence(JSONObject json, String fname){
		JSONObject paramObj = null;
		try
		{			
			if(json != null && json.has(fname))
				paramObj = json.getJSONObject(fname);
			else
			{
				paramObj = new JSONObject();
			}
		} catch (JSONException e) {
			paramObj = new JSONObject();
			e.printStackTrace();
		}		
		return paramObj;				
	}
	public static JSONObject GetJSONObject(JSONObject json, String fname){
		return GetJSONObject(json,fname,true);					
	}
	
	/**
	 * bAlert only suppresses the absent-field tip; a present value that is not an object still
	 * shows the parse tip.
	 */
	public static JSONObject GetJSONObject(JSONObject json, String fname,boolean bAlert){		
		JSONObject paramObj = null;
		try
		{			
			if(json != null && json.has(fname))
				paramObj = json.getJSONObject(fname);
			else
			{
				if(bAlert)
				  TipManager.instance().Show("没有字段:" + fname);
				paramObj = new JSONObject();
			}
		} catch (JSONException e) {
			TipManager.instance().Show("解析异常－－－》字段:" + fname);
			paramObj = new JSONObject();
			e.printStackTrace();
		}		
		return paramObj;
			
	}

	/**
	 * ndefault doubles as the result and is overwritten only by a successful read, so an absent or
	 * non-numeric field returns the caller's value; GetJSONInt follows the same scheme.
	 */
	public static double GetJSONDouble(JSONObject json, String fname,double ndefault){
		try
		{			
			if(json != null && json.has(fname))
				ndefault = json.getDouble(fname);
			else
			{
				/*json断层了，应该提示出来*/
				TipManager.instance().Show("没有字段:" + fname);
			}
		} catch (JSONException e) {
			TipManager.instance().Show("解析异常－－－》字段:" + fname);
			e.printStackTrace();
		}		
		return ndefault;
	}		
	
	
	public static int GetJSONInt(JSONObject json, String fname,int ndefault){
		try
		{			
			if(json != null && json.has(fname))
				ndefault = json.getInt(fname);
			else
			{
				/*json断层了，应该提示出来*/
				TipManager.instance().Show("没有字段:" + fname);
			}
		} catch (JSONException e) {
			TipManager.instance().Show("解析异常－－－》字段:" + fname);
			e.printStackTrace();
		}		
		return ndefault;
	}	
	/**
	 * Never returns null: a null object, an absent field or a read failure all give an empty
	 * string.
	 */
	public static String GetJSONString(JSONObject json, String fname){
		String info = null;
		try
		{			
			if(json != null && json.has(fname))
				info = json.getString(fname);
			else
			{
				/*json断层了，应该提示出来*/
				TipManager.instance().Show("没有字段:" + fname);
				info = new String("");
			}
		} catch (JSONException e) {
			TipManager.instance().Show("解析异常－－－》字段:" + fname);
			info = new String("");			
			e.printStackTrace();
		}		
		return info;
	}
	
	public static String GetJSONString_default(JSONObject json, String fname, String defaultString){
		String info = null;
		try
		{			
			if(json != null && json.has(fname))
				info = json.getString(fname);
			else
			{
				/*json断层了，应该提示出来*/
				TipManager.instance().Show("没有字段:" + fname);
				
				info = new String(defaultString);
			}
		} catch (JSONException e) {
			TipManager.instance().Show("解析异常－－－》字段:" + fname);
			info = new String(defaultString);			
			e.printStackTrace();
		}		
		return info;
	}
	
	public static JSONArray GetJSONArray(JSONObject json, String fname){
		JSONArray paramArray = null;
		try
		{			
			if(json != null && json.has(fname))
				paramArray = json.getJSONArray(fname);
			else
			{
				TipManager.instance().Show("没有字段:" + fname);
				paramArray = new JSONArray();
			}
		} catch (JSONException e) {
			TipManager.instance().Show("解析异常－－－》字段:" + fname);
			paramArray = new JSONArray();		
			e.printStackTrace();
		}		
		return paramArray;
		
	}
	/**
	 * The range check also covers a null array and negative indexes; index 3 on a three-element
	 * array shows the out-of-range tip with the index and array text and returns an empty string.
	 */
	public static String JSONArray_String_IndexOf(JSONArray arr, int nidx){
		String info = null;
		try
		{			
			if(arr != null && nidx >= 0 && nidx <arr.length())
				info = arr.getString(nidx);
			else
			{
				TipManager.instance().Show("数组越界:" + String.valueOf(nidx) + String.valueOf(arr));
				info = new String("");
			}
		} catch (JSONException e) {
			// arr is non-null here, since getString is only reached after the null check.
			TipManager.instance().Show("解析异常－－－》字段:" + arr.toString());
			info = new String("");
			e.printStackTrace();
		}		
		return info;
	}

	/**
	 * Returns fDefault when the index is out of range or the element is not numeric; the int
	 * variant below works the same way.
	 */
	public static double JSONArray_double_IndexOf(JSONArray arr, int nidx, double fDefault){
		try
		{			
			if(arr != null && nidx >= 0 && nidx < arr.length())
				fDefault = arr.getDouble(nidx);
			else
			{
				TipManager.instance().Show("数组越界:" + String.valueOf(nidx) + String.valueOf(arr));
			}
		} catch (JSONException e) {
			TipManager.instance().Show("解析异常－－－》字段:" + arr.toString());
			e.printStackTrace();
		}		
		return fDefault;
	}	
	
	
	public static int JSONArray_int_IndexOf(JSONArray arr, int nidx, int fDefault){
		try
		{			
			if(arr != null && nidx >= 0 && nidx < arr.length())
				fDefault = arr.getInt(nidx);
			else
			{
				TipManager.instance().Show("数组越界:" + String.valueOf(nidx) + String.valueOf(arr));
			}
		} catch (JSONException e) {
			TipManager.instance().Show("解析异常－－－》字段:" + arr.toString());
			e.printStackTrace();
		}		
		return fDefault;
	}
}
