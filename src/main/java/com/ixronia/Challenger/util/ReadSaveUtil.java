/*
 * Reads and writes text files through one shared instance. setroot stores the Context that Save,
 * SaveAppend and readFile use to reach app-private storage, so it must be called before them;
 * SaveToSD writes to the external storage root and needs no Context.
 */
package com.ixronia.Challenger.util;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;

/*读写工具类*/
public class ReadSaveUtil {
	
	private static final ReadSaveUtil manager = new ReadSaveUtil();
	
	public static ReadSaveUtil instance(){
		return manager;
	}
	
	private Context context = null;

	public void setroot(Context ctx)
	{
		context = ctx;
	}



	/***write***/
	public void Save(String filename,String info) throws Exception{

		//以私有的方式打开一个文件，写入的内容覆盖原文件的内容
		FileOutputStream outStream  = context.openFileOutput(filename,Context.MODE_PRIVATE); //openFileOutput默认路径data/data/pack名称/files

		outStream.write(info.getBytes()); //把信息写入outputStream对应的文件中
		outStream.close();  //关闭
	}
	
	
	public void SaveToSD(String filename,String info) throws Exception{
	
		// An existing file of the same name is overwritten.
		File file = new File(Environment.getExternalStorageDirectory(), filename);

		FileOutputStream outStream  = new FileOutputStream(file);
		
		outStream.write(info.getBytes()); //把信息写入outputStream对应的文件中
		outStream.close();  //关闭
	}

	
	/***write(append)***/
	public void SaveAppend(String filename,String info) throws Exception{
		//追加的内容在文件的结尾处，所以把文件指针移动到文件的末尾就可以实现
		String content = info + "\n";
	
		// MODE_APPEND keeps earlier content, so each call adds one newline-terminated line.
		FileOutputStream outStream = context.openFileOutput(filename, Context.MODE_APPEND);
		
		outStream.write(content.getBytes()); //把信息写入outputStream对应的文件中
		outStream.close();  //关闭
	}
	
	
	/**
	 * A missing file is logged and gives an empty string instead of an exception.
	 */
	public String readFile(String filePathName){
		String result = "";
		FileInputStream stream = null;
		try {
			stream = context.openFileInput(filePathName);  
		}catch (FileNotFoundException e)  {  
		   e.printStackTrace();  
		}
		if (stream != null){
			result = StringUtil.convertStreamToString(stream);
		}
		
		
		return result;
	}
	
	

}
