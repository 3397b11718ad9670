/*
 * Holds one period's settings: id, name, pass condition, ticket and coin costs, awards per star
 * tier, and an ordered list of themes read by index.
 */
package com.ixronia.Challenger.data;

import java.util.ArrayList;

public class PeriodData {

	public String id;
	public String name;
	public int	passCondition;
	private ArrayList<ThemeData> listTheme = new ArrayList<ThemeData>();
	public int	cost_ticket = 0;
	public int	cost_coin = 0;
	
	public int	award_1star = 0;
	public int	award_2star = 0;
	public int	award_3star = 0;
	public int	award_first3star = 0;
	
	
	public int getThemeCount()
	{
		if(listTheme !=  null)
			return listTheme.size();
		return 0;
	}
	
	/**
	 * nIndex must be in 0 to getThemeCount()-1, else the ArrayList throws
	 * IndexOutOfBoundsException.
	 */
	public ThemeData getThemeData(int nIndex)
	{
		if(listTheme !=  null)
			return listTheme.get(nIndex);
		return null;
	}
	
	public void addTheme(ThemeData data)
	{
		if(listTheme !=  null)
			listTheme.add(data);
	}

	public void clearThemes()
	{
		if(listTheme !=  null)
			listTheme.clear();
	}
	
	
	
}
