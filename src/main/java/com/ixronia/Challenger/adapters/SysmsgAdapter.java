/*
 * Lists system messages from maps holding "content" and "flag", showing the content in one of two
 * text colors chosen by the flag.
 */
package com.ixronia.Challenger.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixronia.ChallengerTX.R;

import java.util.ArrayList;
import java.util.HashMap;

public class SysmsgAdapter extends BaseAdapter{
	private Context mContext;
	private ArrayList<HashMap<String, String>> msgStrings;
	
	public SysmsgAdapter(Context theContext, ArrayList<HashMap<String, String>> msgList) {
		super();
		mContext = theContext;
		msgStrings = msgList;
	}
	
	@Override
	public int getCount() {
		return msgStrings.size();
	}
	
	@Override
	public Object getItem(int position) {
		return msgStrings.get(position);
	}
	
	@Override
	public long getItemId(int position) {
		return 0;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View rowView = convertView;
		// Positions past the list return convertView unchanged, which may be null.
		if (position < msgStrings.size()) {
			if (rowView == null) {
				rowView = LayoutInflater.from(mContext).inflate(R.layout.sysmsgitem, null);
			}
			TextView textView = (TextView) rowView.findViewById(R.id.tv_sysmsgitem);
			if (textView != null) {
				// Only the flag values "true" and "false" set the text. Any other value leaves
				// whatever a recycled row last showed, and a map without "flag" throws on equals.
				if (msgStrings.get(position).get("flag").equals("true")) {
					String string = msgStrings.get(position).get("content");
					textView.setText(string);
					textView.setTextColor(0xff4f1f04);				
				}
				if (msgStrings.get(position).get("flag").equals("false")) {
					String string = msgStrings.get(position).get("content");
					textView.setText(string);
					textView.setTextColor(0xff6c023e);					
				}
			}
		}
		return rowView;
	}
	

}
