/*
 * Caches decoded resource bitmaps in a static pool keyed by resource id, with a reference count
 * per entry. Each successful load adds one to the count and each unload takes one away, and the
 * bitmap is recycled when the count reaches zero, so loads and unloads must be paired. DlgBMHelper
 * records the ids it loaded, so one UnloadAll releases them in matching number.
 */
package com.ixronia.Challenger.dialogs;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.ixronia.Challenger.Challenger;

import java.util.ArrayList;

public class DlgUtil 
{
	/**
	 * Marks a freed entry so that _find no longer matches it.
	 */
	private final static int INVALID_ID = -9999;
	private static class BMItem
	{
		public int id = INVALID_ID;
		public Bitmap bitmap = null;
		public int count = 0;
	}
	
	private final static ArrayList<BMItem> sPool = new ArrayList<BMItem>();
	
	public static Bitmap LoadBitmap(int id,Context context)
	{
		// A null context falls back to the Challenger instance.
		if(null == context)
		{
			context = Challenger.getChallenger();
		}

		Bitmap ret = null;
		
		BMItem item = _find(id);
		if(null != item)
		{
			ret = item.bitmap;
		}
		
		// On a hit the cached bitmap is returned without decoding; decoding happens only on a
		// miss.
		if(null == ret && null != context)
		{
			ret = BitmapFactory.decodeResource(context.getResources(), id);
		}
		
		// Runs on hits too, so every call counts as one reference. For example, two loads of one
		// id give count 2; the first unload leaves 1 and keeps the bitmap, and the second recycles
		// it.
		_set(id, ret);
		return ret;
	}
	
	public static Bitmap LoadBitmap(int id)
	{
		return LoadBitmap(id, null);
	}
	
	public static Drawable LoadDrawable(int id,Context context)
	{
		Drawable ret = null;
		Bitmap bm = LoadBitmap(id, context);
		if(null != bm)
		{
			// Each call wraps the shared bitmap in a new drawable, so recycling it in _clean
			// affects every drawable built on it.
			ret = new BitmapDrawable(bm);
		}
		return ret;
	}

	public static Drawable LoadDrawable(int id)
	{
		Drawable ret = null;
		Bitmap bm = LoadBitmap(id, null);
		if(null != bm)
		{
			ret = new BitmapDrawable(bm);
		}
		return ret;
	}
	
	public static void UnloadBitmap(int id)
	{
		_clean(id);
	}
	
	/**
	 * Duplicate ids each subtract one, which matches a helper that records the same id once per
	 * load.
	 */
	public static void UnloadBitmaps(ArrayList<Integer> list)
	{
		if(null != list)
		{
			for(Integer i : list)
			{
				_clean((int)i);
			}
		}
	}
	
	private static BMItem _find(int id)
	{
		BMItem item = null;
		for(BMItem it : sPool)
		{
			if(id ==  it.id)
			{
				item = it;
				break;
			}
		}
		return item;
	}
	
	private static void _set(int id,Bitmap bm)
	{
		if(null != bm)
		{
			BMItem item = _find(id);
			if(null == item)
			{
				item = new BMItem();
				sPool.add(item);
			}
			item.id = id;
			item.bitmap = bm;
			item.count += 1;
		}
	}
	
	/**
	 * An unknown id does nothing, and the count is clamped at 0 so extra unloads can't push it
	 * negative.
	 */
	private static void _clean(int id)
	{
		BMItem item = _find(id);
		if(null != item)
		{
			item.count -= 1;
			if(item.count <= 0)
			{
				item.count = 0;
				item.id = INVALID_ID;
				
				if(null != item.bitmap)
				{
					item.bitmap.recycle();
					item.bitmap = null;
				}
			}
		}
	}
	
	public static class DlgBMHelper
	{
		private ArrayList<Integer> mList = new ArrayList<Integer>();
		
		public DlgBMHelper()
		{
			
		}
		
		public Drawable LoadBMDrawable(int id, Context context)
		{
			Drawable ret = DlgUtil.LoadDrawable(id, context);
			if(null != ret)
			{
				// Records an id only when the load succeeded, matching _set, which counts only
				// non-null bitmaps.
				mList.add(id);
			}
			return ret;
		}

		public Drawable LoadBMDrawable(int id)
		{
			return LoadBMDrawable(id, null);
		}
		
		public void UnloadAll()
		{
			DlgUtil.UnloadBitmaps(mList);
			// Clearing the list stops a second UnloadAll from subtracting again.
			mList.clear();
		}
	}
}
