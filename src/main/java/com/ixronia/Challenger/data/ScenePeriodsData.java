/*
 * Ordered list of PeriodData that SceneData clears and refills on each parse; getPeriodData throws
 * for an index outside 0 to getPeriodCount()-1.
 */
package com.ixronia.Challenger.data;

import java.util.ArrayList;

public class ScenePeriodsData
{
	private ArrayList<PeriodData>	listPeriod = new ArrayList<PeriodData>();

	public int getPeriodCount(){ return listPeriod != null ? listPeriod.size() : 0; }
	public PeriodData getPeriodData(int nIndex){ return listPeriod.get(nIndex); }

	public void clearPeriods(){ if(listPeriod != null) listPeriod.clear(); }
	public void addPeriod(PeriodData period){ if(listPeriod != null) listPeriod.add(period); }
}
