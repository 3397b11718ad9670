/*
 * Keeps the player's PK entries in three lists and merges each server response into them
 * incrementally. parse turns "clear" records into ids to drop plus a modify time, and turns every
 * other record into a PKinfo. It sorts those by state into my-turn or their-turn, or marks them
 * cleared. It then moves updated entries to the front and removes cleared ids last. donelist is
 * only copied and cleared here; parse never fills it.
 */
package com.ixronia.Challenger.type;

import com.ixronia.Challenger.data.DTWData;
import com.ixronia.Challenger.data.DTWData.DTWObject;
import com.ixronia.Challenger.data.DTWData_ApiDataHlp;

import java.util.ArrayList;

public class PKListInfo {
	/**
	 * "-1" means no modify time is known. getModifyTime restores it whenever mt is null or empty.
	 */
	private String mt = "-1";
	public ArrayList<PKinfo> myturnlist = new ArrayList<PKinfo>();
	public ArrayList<PKinfo> theirturnlist = new ArrayList<PKinfo>();
	public ArrayList<PKinfo> donelist = new ArrayList<PKinfo>();
	
	public PKListInfo()
	{
	}
	
	/**
	 * Replaces this object's lists with the other object's entries. addAll copies references, so
	 * both objects share the same PKinfo instances, and mt is not copied.
	 */
	public PKListInfo copy(PKListInfo it)
	{
		clear();
		if (it != null)
		{
			myturnlist.addAll(it.myturnlist);
			theirturnlist.addAll(it.theirturnlist);
			donelist.addAll(it.donelist);
		}
		return this;
	}
	
	public String getModifyTime()
	{
		if (mt == null || mt.length() == 0)
			mt = "-1";
		
		return mt;
	}
	
	public void reset()
	{
		mt = "-1";
		clear();
	}
	
	public void clear()
	{
		myturnlist.clear();
		theirturnlist.clear();
		donelist.clear();
	}
	
	public void parse(int status, DTWObject jobj)
	{
		// A failed status or a null payload wipes all lists and the modify time.
		if (status != DTWData.SUCCESS || jobj == null)
		{
			reset();
		}
		else
		{
			ArrayList<DTWObject> objects = jobj.toArray();
			ArrayList<String> cleared = new ArrayList<String>();
			
			ArrayList<PKinfo> nmy = new ArrayList<PKinfo>();
			ArrayList<PKinfo> nthr = new ArrayList<PKinfo>();
			
			for (DTWObject cit : objects)
			{
				if ("clear".equals(cit.getStrValue("s")))
				{
					// ids "12,,15" add 12 and 15 to cleared; empty pieces are skipped.
					String[] res = cit.getStrValue("ids").split(",");
					for(int i = 0; i < res.length; ++i)
					{
						if (res[i].length() > 0)
							cleared.add(res[i]);
					}
					// Only clear records set mt. If a response has several, the last one wins.
					mt = cit.getStrValue("mt", "-1");
				}
				else
				{
					PKinfo certpkinfo = new PKinfo();
					certpkinfo.pkid = cit.getStrValue("id", "0");
					// With the default "0", an entry without an id parses to 0 and skips the score
					// and timestamp fields. A non-numeric id makes parseInt throw
					// NumberFormatException.
					if(Integer.parseInt(certpkinfo.pkid) > 0){
						certpkinfo.winme  = cit.getIntValue("os",0);
						certpkinfo.loseme = cit.getIntValue("ms",0);
						certpkinfo.timestamp = cit.getStrValue("t");
					}
					certpkinfo.gift = cit.getIntValue("fl", 0);
					certpkinfo.state = cit.getStrValue("s");
					certpkinfo.messagecount = cit.getIntValue("m_c",0);
					certpkinfo.friendtype = cit.getIntValue("ft", 0);
					certpkinfo.packageName = cit.getStrValue("p_n");
					certpkinfo.questioncardstate = cit.getIntValue("qc",0);
					
					// Set only when the key is present; otherwise pkleadboard keeps its PKinfo
					// default.
					if (cit.hasKey("challenge")) {
						certpkinfo.pkleadboard = cit.getIntValue("challenge", 0) == 1;
					}
					
					DTWObject uinfo = cit.get("u");
					
					certpkinfo.name = uinfo.getStrValue("n");
					certpkinfo.level = DTWData_ApiDataHlp.GetUserLevel(uinfo.getStrValue("e"),false);
					certpkinfo.openid = uinfo.getStrValue("id");
					certpkinfo.facename = uinfo.getStrValue("f");
					
					// States c-d, o-n and b-b go to my turn and m-n to their turn. Any other state
					// is added to cleared, so it is removed from both lists.
					if (certpkinfo.state.equals("c-d") || certpkinfo.state.equals("o-n") || certpkinfo.state.equals("b-b"))
					{
						nmy.add(certpkinfo);
					}
					else if (certpkinfo.state.equals("m-n"))
					{
						nthr.add(certpkinfo);
					}
					else
					{
						cleared.add(certpkinfo.pkid);
					}
				}
			}

			// When my turn is empty, new entries are appended in response order. Each one is also
			// removed from theirturnlist, so an id never sits in both lists.
			if (myturnlist.isEmpty())
			{
				for (PKinfo it : nmy)
					removeInfo(it.pkid, theirturnlist);
				myturnlist.addAll(nmy);
			}
			else
			{
				// Otherwise each entry is moved to index 0 in turn, so the last one in the
				// response ends up first. Existing [A] plus response B then C gives [C, B, A].
				for (PKinfo it : nmy)
				{
					
					removeInfo(it.pkid, myturnlist);
					removeInfo(it.pkid, theirturnlist);
					addFront(it, myturnlist);
				}
			}

			if (theirturnlist.isEmpty())
			{
				for (PKinfo it : nthr)
					removeInfo(it.pkid, myturnlist);
				theirturnlist.addAll(nthr);
			}
			else
			{
				for (PKinfo it : nthr)
				{
					removeInfo(it.pkid, myturnlist);
					removeInfo(it.pkid, theirturnlist);
					addFront(it, theirturnlist);
				}
			}
			
			// Removals run after all inserts, so an id that is both updated and cleared in the
			// same response ends up removed.
			for (String pk : cleared)
			{
				removeInfo(pk, myturnlist);
				removeInfo(pk, theirturnlist);
			}
		}
	}
	
	/**
	 * Walks backwards so remove(i) never shifts an element not yet checked. Every entry with a
	 * matching id is removed, not just the first.
	 */
	private void removeInfo(String pkid,ArrayList<PKinfo> x){
		for(int i = x.size() - 1; i >= 0; i--){
			if(pkid.equals(x.get(i).pkid))
				x.remove(i);
		}
	}
	
	/**
	 * Both branches give the same result, because add(0, x) on an empty list equals add(x).
	 */
	private void addFront(PKinfo pkinfo, ArrayList<PKinfo> x)
	{
		if (x.size() == 0)
			x.add(pkinfo);
		else
			x.add(0, pkinfo);
	}
}
