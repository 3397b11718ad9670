/*
 * Turns decoded server replies held in DTWData.DTWObject trees into the game's model objects:
 * friend and online-user lists, challenge lists split by turn, rankings, match details, match
 * setup, reward tasks, a profile and match-end results. Each public parse method takes the object
 * to fill, the reply's result code and the reply body, and returns true only when the code equals
 * DTWData.SUCCESS; most wrap their body in do/while(false) so a break jumps straight to the
 * failure return. GetUserLevel is shared by several of them to split the dotted "e" value. Profile
 * changes embedded in a reply are handed on to the UserData singleton, and some failures are shown
 * through TipManager.
 */
package com.ixronia.Challenger.data;

import com.ixronia.Challenger.data.DTWData.DTWObject;
import com.ixronia.Challenger.game.Constant;
import com.ixronia.Challenger.type.Answer;
import com.ixronia.Challenger.type.FriendInfo;
import com.ixronia.Challenger.type.GetChallengerInfo;
import com.ixronia.Challenger.type.HistroyGlory;
import com.ixronia.Challenger.type.OnlineUserInfo;
import com.ixronia.Challenger.type.PKData;
import com.ixronia.Challenger.type.PKDetail;
import com.ixronia.Challenger.type.PKFinishInfo;
import com.ixronia.Challenger.type.PKFinsihRewardInfo;
import com.ixronia.Challenger.type.PKFinsihTalentInfo;
import com.ixronia.Challenger.type.PKinfo;
import com.ixronia.Challenger.type.PersonInfo;
import com.ixronia.Challenger.type.Playerinfo;
import com.ixronia.Challenger.type.Question;
import com.ixronia.Challenger.type.RankInfo;
import com.ixronia.Challenger.util.TipManager;

import java.util.ArrayList;
import java.util.Iterator;

public class DTWData_ApiDataHlp {

	/**
	 * Splits the value on "." and needs exactly two parts, otherwise returns -1. The index
	 * (isProgress ? 0 : 1) ^ 1 selects part 0 when isProgress is false and part 1 when it is true,
	 * so "12.40" gives 12 or 40. A non-numeric part throws NumberFormatException, and a null value
	 * throws before the split.
	 */
	public static int GetUserLevel(String mLevel, boolean isProgress) {
		String[] lvArr = mLevel.split("\\.");
		return lvArr.length == 2 ? Integer.parseInt(lvArr[(isProgress ? 0 : 1) ^ 1]) : -1;
	}

    /**
     * Joins each element's toString() with a comma between them by prefixing every element with
     * "," and then dropping the first character, so [a, b] gives "a,b" and an empty list gives "".
     */
    public static String implode(char split, ArrayList<?> in)
    {
        String ret = "";

        for(Object it : in) ret += "," + it.toString();
        return ret.length() > 0 ? ret.substring(1) : ret;
    }

    /**
     * Appends one PKinfo per entry of "items" to info.mInstalledFriendArrayList without clearing
     * it first, so calling it twice on the same info duplicates entries. On a non-success code
     * nothing is touched and false is returned.
     */
    public static boolean parseFriendDay(FriendInfo info , int code , DTWData.DTWObject in)
    {
        if(code == DTWData.SUCCESS){
            ArrayList<DTWObject> items = in.getArrayListValue("items");
            for (int i = 0; i < items.size(); i++) {
                PKinfo pKinfo = new PKinfo();
                DTWObject _it = items.get(i);
                pKinfo.name = _it.getStrValue("n");
                pKinfo.openid = _it.getStrValue("id");
                pKinfo.facename = _it.getStrValue("f");
                // Passing false takes the part before the dot of "e".
                pKinfo.level = DTWData_ApiDataHlp.GetUserLevel(_it.getStrValue("e"), false);
                pKinfo.pkid = "0";
                pKinfo.state = "";
                info.mInstalledFriendArrayList.add(pKinfo);
            }
           return true;
        }
      return false;
    }
    
    /**
     * Appends one OnlineUserInfo per element of the reply array to the caller's list; the list is
     * never cleared here.
     */
    public static boolean parseOnlineUserData(ArrayList<OnlineUserInfo>  list, int code , DTWData.DTWObject in)
    {
        boolean ret = false;
        do{
            if(code != DTWData.SUCCESS) break;
            ArrayList<DTWObject> _ds = in.toArray();
            OnlineUserInfo _u;
            for(int i = 0 ;i < _ds.size() ; i++){
                _u = new OnlineUserInfo();
                _u.id = _ds.get(i).getStrValue("openid");
                _u.facename = _ds.get(i).getStrValue("f");
                _u.Name = _ds.get(i).getStrValue("n");
                // The id read from "openid" two lines above is replaced by this assignment, so the
                // field ends up holding the "id" value.
                _u.id = _ds.get(i).getStrValue("id");
                _u.level = GetUserLevel(_ds.get(i).getStrValue("e"), false);
                list.add(_u);
            }
            ret = true;
        }while(false);
        return ret;
    }

    /**
     * An empty body is treated as a failure as well, which leaves the three output lists
     * unchanged.
     */
    public static boolean parsePKinfo(GetChallengerInfo out , int code , DTWData.DTWObject in) {
        boolean ret = false;
        do{
            if(code != DTWData.SUCCESS || in.empty()) break;
            ArrayList<PKinfo> myturnlist = new ArrayList<PKinfo>();
            ArrayList<PKinfo> theirturnList = new ArrayList<PKinfo>();
            ArrayList<PKinfo> doneList = new ArrayList<PKinfo>();
            ArrayList<DTWData.DTWObject> items = in.toArray();
            for(int i = 0 ; i < items.size() ; i++){
                DTWData.DTWObject _it = items.get(i);
                PKinfo info = new PKinfo();
                // The id defaults to "0", and the opponent scores and timestamp are only read for
                // a positive id; Integer.parseInt throws on a non-numeric id.
                info.pkid = _it.getStrValue("id","0");
                if(Integer.parseInt(info.pkid) > 0) {
                    info.winme = _it.getIntValue("os",0);
                    info.loseme = _it.getIntValue("ms",0);
                    info.timestamp = _it.getStrValue("t");
                }
                info.gift = _it.getIntValue("fl",0);
                info.state = _it.getStrValue("s");
                info.messagecount = _it.getIntValue("m_c",0);
                info.friendtype = _it.getIntValue("ft", 0);
                info.packageName = _it.getStrValue("p_n");
                // The question-card state is only assigned when "qc" is present, so otherwise the
                // PKinfo keeps its own default.
                if(_it.hasKey("qc")) info.questioncardstate  = _it.getIntValue("qc", 0);
                DTWData.DTWObject _u = _it.get("u");
                info.name = _u.getStrValue("n");
                info.level = GetUserLevel(_u.getStrValue("e"), false);
                info.openid= _u.getStrValue("id");
                info.facename = _u.getStrValue("f");
                // Entries are sorted by state: "m-g" goes to the done list, "c-d", "o-n" and "b-b"
                // go to the my-turn list, and "m-n" goes to the their-turn list. Any other state
                // is parsed but dropped.
                if(info.state.equals("m-g")){
                    doneList.add(info);
                }else if(info.state.equals("c-d") || info.state.equals("o-n") || info.state.equals("b-b")){
                    myturnlist.add(info);
                }else if(info.state.equals("m-n")){
                    theirturnList.add(info);
                }
            }
            // The lists are built locally and only copied into out after every item has parsed, so
            // an exception midway leaves out's previous contents intact.
            out.myturnlist.clear();
            out.myturnlist.addAll(myturnlist);
            
            out.theirturnlist.clear();
            out.theirturnlist.addAll(theirturnList);
            
            out.donelist.clear();
            out.donelist.addAll(doneList);
            
            ret = true;
        }while(false);

        return  ret;
    }

    /**
     * Builds a fresh list in input order from each entry's score "s" and the name, id and face of
     * its "u" sub-object; an empty input gives an empty list.
     */
    public static ArrayList<Playerinfo> parseRankInfo_getArrayList(ArrayList<DTWData.DTWObject> in) {
        ArrayList<Playerinfo> list = new ArrayList<Playerinfo>();
        Playerinfo info;
        for(int i = 0 ; i < in.size() ; i++) {
            DTWData.DTWObject _it = in.get(i);
            info = new Playerinfo();
            info.score = _it.getIntValue("s", 0);
            info.username = _it.get("u").getStrValue("n");
            info.openid = _it.get("u").getStrValue("id");
            info.facename = _it.get("u").getStrValue("f");
            list.add(info);
        }

        return list;
    }

    /**
     * Each of the four sections "b_f", "f_f", "f_a" and "b_a" is optional, and a missing one
     * leaves the matching fields of info as they were. Inside a section the "my" block is optional
     * too, and its position and score default to -1.
     */
    public static boolean parseRankInfo(RankInfo info , int code , DTWData.DTWObject in) {
        boolean ret = false;
        do{
            if(code != DTWData.SUCCESS) break;

            DTWData.DTWObject _d;
            if(in.hasKey("b_f")){
                _d = in.get("b_f");
                if(_d.hasKey("my")){
                    info.Friend_rich_OwnPos = _d.get("my").getIntValue("o",-1);
                    info.Friend_rich_OwnScore = _d.get("my").getIntValue("s",-1);
                }
                info.mFriend_rich = parseRankInfo_getArrayList(_d.getArrayListValue("l"));
            }
            if(in.hasKey("f_f")){
                _d = in.get("f_f");
                if(_d.hasKey("my")) {
                    info.Friend_Flower_OwnPos = _d.get("my").getIntValue("o", -1);
                    info.Friend_Flower_OwnScore = _d.get("my").getIntValue("s", -1);
                }
                info.mFriend_flower = parseRankInfo_getArrayList(_d.getArrayListValue("l"));
            }
            if(in.hasKey("f_a")){
                _d = in.get("f_a");
                if(_d.hasKey("my")){
                    info.All_Flower_OwnPos = _d.get("my").getIntValue("o",-1);
                    info.All_Flower_OwnScore = _d.get("my").getIntValue("s",-1);
                    if(info.All_Flower_OwnPos >= 9999){ //  超过9999表示未上榜
                        // The gap is stored only for an unranked position, which is then clamped,
                        // so a reply with o = 12000 yields position 9999 plus the gap. For a
                        // ranked position the need-score field keeps whatever value it held
                        // before.
                        info.All_Flower_Need_Score = _d.getIntValue("gap",-1);
                        info.All_Flower_OwnPos = 9999;
                    }
                }
                // The best position defaults to 10000 when "best" is absent.
                info.All_Flower_BestPosition = _d.getIntValue("best", 10000);
                info.mAll_flower = parseRankInfo_getArrayList(_d.getArrayListValue("l"));
            }
            if(in.hasKey("b_a")){
                _d = in.get("b_a");
                if(_d.hasKey("my")){
                    info.All_rich_OwnPos = _d.get("my").getIntValue("o",-1);
                    info.All_rich_OwnScore = _d.get("my").getIntValue("s",-1);
                    if(info.All_rich_OwnPos >= 9999) { //  超过9999表示未上榜

                        info.All_rich_Need_Score = _d.getIntValue("gap",-1);
                        info.All_rich_OwnPos = 9999;
                    }
                }
                info.All_Rich_BestPosition = _d.getIntValue("best", 10000);
                info.mAll_rich = parseRankInfo_getArrayList(_d.getArrayListValue("l"));
            }
            ret = true;
        }while(false);

        return ret;
    }

    /**
     * Appends to the detail's question and answer lists rather than replacing them.
     */
    public static boolean parsePKdetail(PKDetail detail , int code , DTWData.DTWObject in) {
        boolean ret = false;
        do{
            if(code != DTWData.SUCCESS) break;
            // A "u" block under "change" is forwarded to UserData so the shared profile picks up
            // the changes before the match details are filled in.
            if(in.hasKey("change") && in.get("change").hasKey("u")){
                UserData.instance().ParseJsnObjectByChange(
                        in.get("change").get("u"));
            }
            detail.mDeltaCoin = in.getIntValue("dc",0);
            // "db" and "d_qc_p" are only assigned when present, while "dc" always overwrites with
            // a default of 0.
            if(in.hasKey("db"))
                detail.mDeltaGiftCoin = in.getIntValue("db",0);
            if(in.hasKey("d_qc_p"))
                detail.mDeltaQCard = in.getIntValue("d_qc_p",0);
            for(DTWData.DTWObject it : in.getArrayListValue("qs")){
                Question question = new Question();
                question.Title = it.getStrValue("t");
                question.AnswerIdx = it.getIntValue("a", 0);
                // "o" must hold at least four entries, mapped in order to options A to D; fewer
                // throws IndexOutOfBoundsException.
                question.OptA = it.getArrayListValue("o").get(0).toString();
                question.OptB = it.getArrayListValue("o").get(1).toString();
                question.OptC = it.getArrayListValue("o").get(2).toString();
                question.OptD = it.getArrayListValue("o").get(3).toString();
                detail.mQuestionArrayList.add(question);
            }
            int n = 0;
            Answer answer = null;
            // "a" is a flat list of pairs: the even position gives the chosen index and the odd
            // position gives a time, scaled by 10 and truncated. For [2, 3.47] this yields nIndex
            // 2 and nTime 34. A trailing unpaired index is never added.
            for(DTWData.DTWObject it : in.getArrayListValue("a")){
                if((n++) % 2 == 0){
                    answer = new Answer();
                    answer.nIndex = it.toNumber().intValue();
                }else{
                    answer.nTime = (int)(it.toNumber().doubleValue() * 10);
                    detail.mMyAnswerArrayList.add(answer);
                }
            }

            // The counter is reset because the pairing relies on the first element of "a2" sitting
            // at an even position.
            n = 0;
            for(DTWData.DTWObject it : in.getArrayListValue("a2")){
                if((n++) % 2 == 0){
                    answer = new Answer();
                    answer.nIndex = it.toNumber().intValue();
                }else{
                    answer.nTime = (int)(it.toNumber().doubleValue() * 10);
                    detail.mOpponentAnswerArrayList.add(answer);
                }
            }

            detail.mUserScore = in.getIntValue("s", 0);
            detail.mOpponentScore = in.getIntValue("s2",0);

            ret = true;
        }while(false);

        return ret;
    }

    /**
     * On a failure code jsonCode is set to 4 for FORCE_SYNC, or copied for 11 and 12. Any other
     * failure code leaves jsonCode unchanged. A successful reply sets it to 1.
     */
    public static boolean parsePKData(PKData data , int code , DTWData.DTWObject in) {
        boolean ret = false;
        do{
            if(code != DTWData.SUCCESS){
                if(code == DTWData.FORCE_SYNC){
                    data.jsonCode = 4;
                }else if(code == 11){
                    data.jsonCode = 11;
                }else if(code == 12){
                    data.jsonCode = 12;
                }
                break;
            }
            data.jsonCode = 1;

            for(DTWData.DTWObject it : in.getArrayListValue("qs")){
                Question question = new Question();
                question.Title = it.getStrValue("t");
                question.AnswerIdx = it.getIntValue("a",0);
                question.OptA = it.getArrayListValue("o").get(0).toString();
                question.OptB = it.getArrayListValue("o").get(1).toString();
                question.OptC = it.getArrayListValue("o").get(2).toString();
                question.OptD = it.getArrayListValue("o").get(3).toString();
                data.mQuestionArrayList.add(question);
            }

            data.pkid = in.getStrValue("pkid");
            data.QuestionName = in.getStrValue("p_n");
            data.QuestionType = in.getIntValue("t",0);
            data.Seed = in.getStrValue("seed");

            if(in.hasKey("score")){
                data.OpponentScore = in.getIntValue("score",0);
            }

            // Here the opponent answers come as one comma-separated string of index/time pairs, so
            // "1,2.5,3,0.8" becomes (1, 25) and (3, 8). A fresh list replaces the old one only
            // when the string is non-empty, and a malformed token throws because nothing here
            // catches it.
            if(in.hasKey("a") && !in.getStrValue("a").equals("")){
                data.mOpponentAnswerArrayList = new ArrayList<Answer>();
                Answer answer = null;
                String[] arranswer = in.getStrValue("a").split(",");
                for(int i = 0 ; i < arranswer.length ; i++){
                    if(i % 2 == 0){
                        answer = new Answer();
                        answer.nIndex = Integer.parseInt(arranswer[i]);
                    }else{
                        answer.nTime = (int)(Double.parseDouble(arranswer[i]) * 10);
                        data.mOpponentAnswerArrayList.add(answer);
                    }
                }
            }

            // Without "u" the opponent is explicitly cleared to null rather than keeping a
            // previous value.
            if(in.hasKey("u"))
            {
                Playerinfo playerinfo = new Playerinfo();
                playerinfo.username = in.get("u").getStrValue("n");
                playerinfo.openid = in.get("u").getStrValue("id");
                playerinfo.facename = in.get("u").getStrValue("f");
                data.Opponentplayer = playerinfo;
            }else
            {
                data.Opponentplayer = null;
            }

            ret = true;
        }while(false);

        return ret;
    }

	/**
	 * The daily type reads its entries from "items" and every other type reads them from "conf".
	 * Each key becomes a new object {t: type, id: key, d: value} appended to out, in the order
	 * keys() yields them.
	 */
	private static void _parseTaskData_item(ArrayList<DTWObject> out, DTWData.DTWObject in, int type) {
		Iterator<?> it = null;
		DTWObject items;
		if(type == Constant.Reward_Daily) {
			items = in.get("items");
		} else {
			items = in.get("conf");
		}
        it = items.keys().iterator();
        while(it.hasNext()) {
            String key = (String)it.next();
            DTWObject ret = DTWData.instance().newDataObject();
            ret.put("t", type);
            ret.put("id", key);
            ret.put("d", items.get(key));
            out.add(ret);
        }
	}

    /**
     * Produces two lists under "today" and "tomorrow" in out. Any exception during parsing is
     * caught, shown through TipManager and printed, and false is returned; because the two puts
     * come last, out is only written on a full pass.
     */
    public static boolean parseTaskData(DTWObject out ,int code , DTWData.DTWObject in)
    {
        boolean ret = false;
        try{
            do{
                if(code != DTWData.SUCCESS) break;
                ArrayList<DTWData.DTWObject> mRes = new ArrayList<DTWData.DTWObject>();
                ArrayList<DTWData.DTWObject> mResTomorrow = new ArrayList<DTWData.DTWObject>();
                DTWObject conf;
                for(DTWData.DTWObject _it : in.toArray()){
                    String stype = _it.getStrValue("t");
                    if(stype.equals("daily")){
                        // The daily config is looked up by the "s" value as a string key, and
                        // tomorrow's by s + 1, so s = 3 reads "3" for today and "4" for tomorrow.
                        conf = _it.get("conf").get(_it.getStrValue("s"));
                        _parseTaskData_item(mRes, conf, Constant.Reward_Daily);
                        // 明天
                        conf = _it.get("conf").get(Integer.toString(_it.getIntValue("s") + 1));
                        _parseTaskData_item(mResTomorrow, conf, Constant.Reward_Daily);
                        continue;
                    }

                    // Festival, user and online entries pass the whole entry, whose "conf" block
                    // is read by the helper. Entries of any other type are skipped.
                    if(stype.equals("festival")){
                        _parseTaskData_item(mRes, _it, Constant.Reward_Festival);
                        continue;
                    }

                    if(stype.equals("user")){
                        _parseTaskData_item(mRes, _it, Constant.Reward_User);
                        continue;
                    }

                    if(stype.equals("online")){
                        _parseTaskData_item(mRes, _it, Constant.Reward_Online);
                        continue;
                    }
                }

                out.put("today", mRes);
                out.put("tomorrow", mResTomorrow);
                ret = true;
            }while(false);
        }catch(Exception e){
            TipManager.instance().Show("GetRewardTask---------------------------->［数据解析错误］");
            e.printStackTrace();
        }

        return ret;
    }

    /**
     * The openid is taken from the caller rather than from the reply. The "gift_w", "gift", "rank"
     * and "h_g" blocks are read without presence checks.
     */
    public static boolean parsePersonInfo(PersonInfo info , int code , DTWData.DTWObject in , String openid) {
        do{
            if(code != DTWData.SUCCESS) break;

            info.name = in.getStrValue("n");
            info.facename  = in.getStrValue("f");
            info.score = in.getIntValue("s", 0);
            info.coin = in.getIntValue("c", 0);
            info.lost = in.getIntValue("l", 0);
            info.win = in.getIntValue("w", 0);
            info.openid = openid;
            info.talent = in.getIntValue("talent_p",0);

            // "gift_w" and "gift" use the same keys, filling the *_w fields and the plain fields
            // respectively; "card" maps to the kingcard fields and "phone" to the cellphone
            // fields.
            DTWData.DTWObject gift_w = in.get("gift_w");
            info.car_w = gift_w.getIntValue("car", 0);
            info.flower_gift_w = gift_w.getIntValue("flower", 0);
            info.lollipop_w = gift_w.getIntValue("lollipop", 0);
            info.thumb_w = gift_w.getIntValue("thumb", 0);
            info.wine_w = gift_w.getIntValue("wine", 0);
            info.kingcard_w = gift_w.getIntValue("card", 0);
            info.milktea_w = gift_w.getIntValue("milktea", 0);
            info.heart_w = gift_w.getIntValue("heart", 0);
            info.ring_w = gift_w.getIntValue("ring", 0);
            info.cellphone_w = gift_w.getIntValue("phone", 0);

            DTWData.DTWObject gift = in.get("gift");
            info.car = gift.getIntValue("car", 0);
            info.flower_gift = gift.getIntValue("flower", 0);
            info.lollipop = gift.getIntValue("lollipop", 0);
            info.thumb = gift.getIntValue("thumb", 0);
            info.wine = gift.getIntValue("wine", 0);
            info.kingcard = gift.getIntValue("card", 0);
            info.milktea = gift.getIntValue("milktea", 0);
            info.heart = gift.getIntValue("heart", 0);
            info.ring = gift.getIntValue("ring", 0);
            info.cellphone = gift.getIntValue("phone", 0);

            info.eraser = in.getIntValue("p_eraser");
            info.goldenfinger = in.getIntValue("p_finger");
            info.pkgcoin = in.getIntValue("qc_p");
            info.gender = in.getIntValue("g", Constant.Gender_default);
            info.bud = in.getIntValue("b", 0);
            info.flower = in.getIntValue("fl", 0);
            info.sign = in.getStrValue("sig");
            // Photos are appended to info.photo without clearing it, so reusing the same info adds
            // them again.
            for(DTWObject it : in.getArrayListValue("photo")) {
                info.photo.add(it.toString());
            }

            info.history_score = in.getIntValue("s_h", 0);
            info.history_flower = in.getIntValue("fl_h", 0);
            info.history_pkscore = in.getIntValue("rs_h", 0);
            info.week_score = in.getIntValue("rs", 0);
            
            // Both values come from the same "e" string: the part before the dot is the level and
            // the part after it is the progress.
            info.level = GetUserLevel(in.getStrValue("e"), false);
            info.level_progress = GetUserLevel(in.getStrValue("e"), true);
            
            info.rank_all_score = in.get("rank").getIntValue("s", 0);
            info.rank_all_flower = in.get("rank").getIntValue("f", 0);
            info.rank_all_richmen = in.get("rank").getIntValue("b", 0);

            HistroyGlory hg;
            DTWData.DTWObject _o;
            // One HistroyGlory is appended per key of "h_g", with the key itself stored as the
            // date and the three rank values read from the entry.
            for(String key : in.get("h_g").keys()) {
                _o = in.get("h_g").get(key);
                hg = new HistroyGlory();
                hg.date = key;
                hg.rank_all_score = _o.getIntValue("s", 0);
                hg.rank_all_flower = _o.getIntValue("f", 0);
                hg.rank_all_richmen = _o.getIntValue("b", 0);
                info.histroyGlories.add(hg);
            }

            return true;
        }while(false);
        
        return false;
     }

    /**
     * Used for both the "u_d" and "n_ud" blocks; every numeric field defaults to 0 when its key is
     * absent.
     */
    private static PKFinsihRewardInfo _pasePKFinishInfo_checkReward(DTWData.DTWObject in) {
        PKFinsihRewardInfo info = new PKFinsihRewardInfo();
        info.coin = in.getIntValue("c",0);
        info.reanswer = in.getIntValue("p_ra",0);
        info.addtime = in.getIntValue("p_at",0);
        info.showa = in.getIntValue("p_sa",0);
        info.showb = in.getIntValue("p_sb",0);
        info.showc = in.getIntValue("p_sc",0);
        info.showd = in.getIntValue("p_sd",0);
        info.eraser = in.getIntValue("p_eraser",0);
        info.golden_finger = in.getIntValue("p_finger",0);

        info.bud = in.getIntValue("b",0);
        info.hp = in.getIntValue("t",0);
        info.hpMax = in.getIntValue("tl", 0);
        info.tip = in.getStrValue("tip");
        return info;
    }

    /**
     * The type falls back to "general" when absent.
     */
    private static PKFinsihTalentInfo _pasePKFinishInfo_checkTalent(DTWData.DTWObject in) {
        PKFinsihTalentInfo info = new PKFinsihTalentInfo();
        info.id = in.getStrValue("id");
        info.name = in.getStrValue("name");
        info.pic_url = in.getStrValue("pic_url");
        info.type = in.getStrValue("type", "general");
        info.degree = in.getIntValue("degree");
        return info;
    }

    /**
     * A failure code shows a tip and returns false. The "a_d" block is required, while the
     * "change", "w_d", "t_d", "u_d" and "n_ud" blocks are optional.
     */
    public static boolean pasePKFinishInfo(PKFinishInfo info , int code , DTWData.DTWObject in)
    {
        boolean ret = false;
        do{
            if(code != DTWData.SUCCESS){
                TipManager.instance().Show("Get_PK_finish");
                break;
            }

            info.finishInfo.deltaCoin = in.get("a_d").getIntValue("c", 0);
            info.finishInfo.deltaExp = in.get("a_d").getIntValue("e", 0);
            info.finishInfo.deltaQCard = in.get("a_d").getIntValue("qc_p", 0);
            info.finishInfo.myPkScore = in.getIntValue("ds", 0);

            if(in.hasKey("change")){
                if(in.get("change").hasKey("u")){
                    UserData.instance().ParseJsnObjectByChange(
                        in.get("change").get("u"));
                }

                // The rank change gives the current order and its delta. When "u2" is present, the
                // beaten player's face, name, id and score come from its nested "u" block.
                if(in.get("change").hasKey("order")){
                    DTWObject _order = in.get("change").get("order");
                    info.rankChangeInfo.orderNow = _order.getIntValue("o",0);
                    info.rankChangeInfo.deltaOrder = _order.getIntValue("d", 0);
                    if(_order.hasKey("u2")){
                        info.rankChangeInfo.playerBeated.facename = _order.get("u2").get("u").getStrValue("f");
                        info.rankChangeInfo.playerBeated.username = _order.get("u2").get("u").getStrValue("n");
                        info.rankChangeInfo.playerBeated.openid = _order.get("u2").get("u").getStrValue("id");
                        info.rankChangeInfo.playerBeated.score = _order.get("u2").get("u").getIntValue("s", 0);
                    }
                }
            }

            // When "w_d" is present its values are written into the existing partOfPKDetail, which
            // must therefore be non-null before the call; when it is absent the field is set to
            // null.
            if(in.hasKey("w_d")){
                info.partOfPKDetail.mGift = in.get("w_d").getIntValue("fl",0);
                info.partOfPKDetail.mDeltaCoin = in.get("w_d").getIntValue("c", 0);
                info.partOfPKDetail.mDeltaQCard = in.get("w_d").getIntValue("qc_p", 0);
                info.partOfPKDetail.mDeltaBud = in.get("w_d").getIntValue("b", 0);
            }else {
                info.partOfPKDetail = null;
            }

            if(in.hasKey("t_d")){
                info.passTalentInfo = _pasePKFinishInfo_checkTalent(in.get("t_d"));
            }else{
                info.passTalentInfo = null;
            }

            // "n_ud" is only looked at when "u_d" exists; without "u_d" both reward fields are
            // cleared to null.
            if(in.hasKey("u_d")) {
                info.updateRewardInfo = _pasePKFinishInfo_checkReward(in.get("u_d"));
                if(in.hasKey("n_ud")) {
                    info.next_updateRewardInfo
                            = _pasePKFinishInfo_checkReward(in.get("n_ud"));
                }else{
                    info.next_updateRewardInfo = null;
                }
            }else{
                info.updateRewardInfo = null;
                info.next_updateRewardInfo = null;
            }

            ret = true;
        }while(false);

        return ret;
    }



}
