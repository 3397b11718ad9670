/*
 * Holds one question pack's id, name, two icon URLs, a usable flag, a consumption count and a
 * ticket count; three constructors fill it in with increasing detail.
 */
package com.ixronia.Challenger.type;

public class QuestionPack {
    public String 	id;
    public String 	iconURl;
    public String	name;
    public String 	ext_iconURl;
    public boolean 	useful;
    public int 		qc_consume;
    /**
     * Starts at 6, and only the seven-argument constructor overrides it.
     */
    public int		ticket = 6;
    
    /**
     * Leaves id, name and iconURl null and useful false.
     */
    public QuestionPack()
    {
    	ext_iconURl= "";
    	qc_consume = 0;
    }
    
    public QuestionPack(boolean auseful, String aid, String aname, String aiconUrl)
    {
    	useful  = auseful;
    	id  = aid;
    	iconURl = aiconUrl;
    	name = aname;
    	ext_iconURl= "";
    	qc_consume = 0;
    }
    
    public QuestionPack(boolean auseful, String aid, String aname, String aiconUrl, String ext_aiconUrl, int aqc_consume, int ticket)
    {
    	useful  = auseful;
    	id  = aid;
    	iconURl = aiconUrl;
    	name = aname;
    	ext_iconURl= ext_aiconUrl;
    	qc_consume = aqc_consume;
        this.ticket = ticket;
    }
}
