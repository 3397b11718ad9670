/*
 * Loads the app's configuration XML into shop, rank, activity, PK activity and question-pack
 * config objects held by one shared instance. The constructor reads the last saved XML and version
 * from DTWData and passes them to ParseString, which builds a DOM and hands it to _parseDoc.
 * _parseDoc clears every config object, then fills each one from its own section through the
 * private list builders. ParseString writes the XML and its version back to DTWData only after
 * _parseDoc returns true.
 */
package com.ixronia.Challenger.data;

import com.ixronia.Challenger.type.ActivityConfig;
import com.ixronia.Challenger.type.ActivityInfo;
import com.ixronia.Challenger.type.CommonPay;
import com.ixronia.Challenger.type.PKActivityConfig;
import com.ixronia.Challenger.type.QuestionPack;
import com.ixronia.Challenger.type.QuestionPackConfig;
import com.ixronia.Challenger.type.RankConfig;
import com.ixronia.Challenger.type.RankReward;
import com.ixronia.Challenger.type.ReviewPackConfig;
import com.ixronia.Challenger.type.ShopConfig;
import com.ixronia.Challenger.util.XmlDocument;

import java.util.ArrayList;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class DTW_UpdateConfig {
	
	/**
	 * Set only by instance(), on its first call.
	 */
	private static DTW_UpdateConfig instance;
	
	public ShopConfig mShopConfig = new ShopConfig();
	public RankConfig mRankConfig = new RankConfig();
	public ActivityConfig mActivityConfig = new ActivityConfig();
	public PKActivityConfig mPKActivityConfig = new PKActivityConfig();
	public QuestionPackConfig mQuestionPackConfig = new QuestionPackConfig();
	public ReviewPackConfig mReviewPackConfig = new ReviewPackConfig();
	
	/**
	 * Version of the loaded config. It stays "0" until a parse succeeds and goes back to "0"
	 * whenever ParseString catches an exception.
	 */
	public String v = "0";
	/**
	 * Taken from the baseurl element. _Clear does not reset it, so a document without baseurl
	 * keeps the previous value.
	 */
	public String url = "";
	
	//在这里读取商店里面除了体力外的商店信息
	private void _getCommonArrayList(ArrayList<CommonPay> crrayList, Element xml) {
		// Each element child named item becomes one CommonPay, built with pidValue 0 so that its
		// pid comes from the item's own pid element. Whitespace text nodes and other tags are
		// skipped. Non-numeric text inside an item throws NumberFormatException out of this
		// method, up to ParseString.
		NodeList nodelist = xml.getChildNodes();
		for (int i = 0; i < nodelist.getLength(); i++) {
			Node node = nodelist.item(i);
			if (node.getNodeType() == Node.ELEMENT_NODE

					&& node.getNodeName().equals("item")) {
				Element itemNode = (Element) nodelist.item(i);
				_getCommonList(crrayList, itemNode, 0);
			}
		}
	}
	
	/**
	 * Builds one CommonPay from element and appends it. A positive pidValue overrides any pid
	 * child, which lets a caller give a whole set of entries one shared pid; zero or less falls
	 * back to the element's own pid. Each amount child is optional, and an absent one leaves the
	 * field at CommonPay's starting value. Present but non-numeric text makes Integer.valueOf
	 * throw before the add, so that entry is not appended.
	 */
	private void _getCommonList(ArrayList<CommonPay> crrayList, Element element,
			int pidValue){
		CommonPay commonPay = new CommonPay();
	    if (pidValue > 0) {
	    	commonPay.pid = pidValue;
		}
	    else
	    {
	    	Element commonPayPid = XmlDocument.xmlGetFirstChild(element, "pid");
	    	if (commonPayPid !=null) {
		    	commonPay.pid = Integer.valueOf(XmlDocument
						.xmlGetTextContent(commonPayPid));
			}
	    }	
	    Element commonCount =XmlDocument.xmlGetFirstChild(element, "count") ; 
	    if(commonCount !=null)
	    {
	    	commonPay.count= Integer.valueOf(XmlDocument
					.xmlGetTextContent(commonCount)).intValue();
	    	
	    }
	    Element commonCoin=XmlDocument.xmlGetFirstChild(element, "coin"); 
	   if(commonCoin !=null)//金币
	   {
		   commonPay.Coin= Integer.valueOf(XmlDocument
					.xmlGetTextContent(commonCoin)).intValue();
		   
	   }
	   Element commonDiamond=XmlDocument.xmlGetFirstChild(element, "diamond");
	   if(commonDiamond!=null)//钻石
	   {
		    commonPay.Diamond= Integer.valueOf(XmlDocument
					.xmlGetTextContent(commonDiamond)).intValue();
	   }
	   Element commonQdian=XmlDocument.xmlGetFirstChild(element, "Qdian");//自己Qd点
	   if(commonQdian!=null)
	   {
		    commonPay.QPoint= Integer.valueOf(XmlDocument
					.xmlGetTextContent(commonQdian)).intValue();
	   }
	   Element commonGiftBud=XmlDocument.xmlGetFirstChild(element, "gift_bud");
	   if(commonGiftBud!=null)
	   {
		    commonPay.gift_bud= Integer.valueOf(XmlDocument
					.xmlGetTextContent(commonGiftBud)).intValue();
	   }
	   Element commonGiftCoin=XmlDocument.xmlGetFirstChild(element, "gift_coin");
	   if(commonGiftCoin!=null)
	   {
		    commonPay.gift_coin= Integer.valueOf(XmlDocument
					.xmlGetTextContent(commonGiftCoin)).intValue();
	   }
	   Element commonGiftDiamond=XmlDocument.xmlGetFirstChild(element, "gift_diamond");
	   if(commonGiftDiamond!=null)
	   {
		    commonPay.gift_diamond= Integer.valueOf(XmlDocument
					.xmlGetTextContent(commonGiftDiamond)).intValue();
	   }
	   crrayList.add(commonPay);
	}
	/**
	 * Only an energy item whose count is -1 produces entries; any other count adds nothing. The
	 * item's pid is then applied to every buyNum child. For example, count -1, pid 5 and two
	 * buyNum children give two CommonPay entries, both with pid 5. A NumberFormatException from
	 * count, pid or a buyNum amount is printed and ends the method, and entries already added stay
	 * in the list.
	 */
	private void _getEnergyArrayList(ArrayList<CommonPay> energyArrayList,Element xml)
	{
		try{
			Element energy_count = XmlDocument.xmlGetFirstChild(xml, "count");
			int count=Integer.valueOf(XmlDocument
					.xmlGetTextContent(energy_count)).intValue();
			if(count == -1)
			{
				int energy_pid= Integer.valueOf(XmlDocument
						.xmlGetTextContent(XmlDocument.xmlGetFirstChild(xml, "pid"))).intValue();
				NodeList nodelist = xml.getChildNodes();
				for (int i = 0; i < nodelist.getLength(); i++) {
					Node node = nodelist.item(i);
					if (node.getNodeType() == Node.ELEMENT_NODE

							&& node.getNodeName().equals("buyNum")) {
						Element itemNode = (Element) node;
						_getCommonList(energyArrayList, itemNode, energy_pid);
					}
				}
			}	
		}catch( NumberFormatException e){
			e.printStackTrace();
		}
		
	}
	
	/**
	 * Clears the list first, then turns every element child, whatever its tag, into a
	 * QuestionPack. Unparseable qc_consume or ticket text is skipped and leaves that field at its
	 * starting value, so the pack is still added.
	 */
	private void _getQuestioinPackArrayList(ArrayList<QuestionPack> packList, Element xml){
		packList.clear();
		NodeList nodelist = xml.getChildNodes();
		for (int i = 0; i < nodelist.getLength(); i++) {
			Node node = nodelist.item(i);
			if (node.getNodeType() == Node.ELEMENT_NODE) {
				Element child = (Element) nodelist.item(i);
				QuestionPack pack = new QuestionPack();
				
				Element nameElem = XmlDocument.xmlGetFirstChild(child, "name");
				if (null != nameElem)
					pack.name = XmlDocument.xmlGetTextContent(nameElem);
				
				Element idElem = XmlDocument.xmlGetFirstChild(child, "id");
				if (null != idElem)
					pack.id = XmlDocument.xmlGetTextContent(idElem);
				
				Element iconURLElem = XmlDocument.xmlGetFirstChild(child, "pic_url");
				if (null != iconURLElem)
					pack.iconURl = XmlDocument.xmlGetTextContent(iconURLElem);
				
				Element extiongURLElem = XmlDocument.xmlGetFirstChild(child, "p_url");
				if (null != extiongURLElem)
					pack.ext_iconURl = XmlDocument.xmlGetTextContent(extiongURLElem);
				
				Element consumeElem = XmlDocument.xmlGetFirstChild(child, "qc_consume");
				if (null != consumeElem){
					String consumeStr = XmlDocument.xmlGetTextContent(consumeElem);
					try{
						pack.qc_consume = Integer.parseInt(consumeStr);
					}catch(NumberFormatException e){
					}
				}

				Element ticketElem = XmlDocument.xmlGetFirstChild(child, "ticket");
				if (null != ticketElem){
					String ticketStr = XmlDocument.xmlGetTextContent(ticketElem);
					try{
						pack.ticket = Integer.parseInt(ticketStr);
					}catch(Exception e){}
				}
				
				packList.add(pack);
			}
		}
	}
	
	/**
	 * Adds one ActivityInfo per element child regardless of tag, with optional name and desc.
	 * Unlike the pack builder it does not clear the list, so it relies on _Clear having run first.
	 */
	private void _getActivityArrayList(ArrayList<ActivityInfo> activityArrayList, Element xml){
		NodeList nodelist = xml.getChildNodes();
		for (int i = 0; i < nodelist.getLength(); i++){
			Node node = nodelist.item(i);
			if (node.getNodeType() == Node.ELEMENT_NODE){
				Element child = (Element) nodelist.item(i);
				ActivityInfo info = new ActivityInfo();
				
				Element nameElem = XmlDocument.xmlGetFirstChild(child, "name");
				if (null != nameElem)
					info.name = XmlDocument.xmlGetTextContent(nameElem);
				
				Element descElem = XmlDocument.xmlGetFirstChild(child, "desc");
				if (null != descElem)
					info.desc = XmlDocument.xmlGetTextContent(descElem);
				
				activityArrayList.add(info);
			}
		}
	}
	
	/**
	 * A null list or section returns without change, so without pk_activities the list stays as
	 * _Clear left it. A time field whose text does not parse as an int keeps its starting value.
	 */
	private void _getPKActivityArrayList(ArrayList<PKActivityConfig.PKActivityInfo> pkActivityArrayList, Element xml){
		if (null == pkActivityArrayList || null == xml)
			return;
		
		NodeList nodelist = xml.getChildNodes();
		
		for (int i = 0; i < nodelist.getLength(); i++){
			Node node = nodelist.item(i);
			if (node.getNodeType() == Node.ELEMENT_NODE){
				Element child = (Element) nodelist.item(i);
				PKActivityConfig.PKActivityInfo info = new PKActivityConfig.PKActivityInfo();
				
				Element typeElem = XmlDocument.xmlGetFirstChild(child, "type");
				if (null != typeElem)
					info.type = XmlDocument.xmlGetTextContent(typeElem);
				
				Element nameElem = XmlDocument.xmlGetFirstChild(child, "name");
				if (null != nameElem)
					info.name = XmlDocument.xmlGetTextContent(nameElem);
				
				Element ruleElem = XmlDocument.xmlGetFirstChild(child, "rule");
				if (null != ruleElem)
					info.rule = XmlDocument.xmlGetTextContent(ruleElem);
				
				Element startTimeElem = XmlDocument.xmlGetFirstChild(child, "start_time");
				if (null != startTimeElem) {
					String startTimeStr = XmlDocument.xmlGetTextContent(startTimeElem);
					try {
						info.startTime = Integer.parseInt(startTimeStr);
					} catch (NumberFormatException e) {
					}
				}
				
				Element endTimeElem = XmlDocument.xmlGetFirstChild(child, "end_time");
				if (null != endTimeElem) {
					String endTimeStr = XmlDocument.xmlGetTextContent(endTimeElem);
					try {
						info.endTime = Integer.parseInt(endTimeStr);
					} catch (NumberFormatException e) {
					}
				}
				
				Element  dailyStart= XmlDocument.xmlGetFirstChild(child, "daily_start_time");
				if (null != dailyStart) {
					String dailyStartStr = XmlDocument.xmlGetTextContent(dailyStart);
					try {
						info.dailyStartTime = Integer.parseInt(dailyStartStr);
					} catch (NumberFormatException e) {
					}
				}
				
				Element  dailyEnd= XmlDocument.xmlGetFirstChild(child, "daily_end_time");
				if (null != dailyEnd) {
					String dailyEndStr = XmlDocument.xmlGetTextContent(dailyEnd);
					try {
						info.dailyEndTime = Integer.parseInt(dailyEndStr);
					} catch (NumberFormatException e) {
					}
				}
				
				pkActivityArrayList.add(info);
			}
		}
	}
	/**
	 * From xml, takes the child named typeString ("world" or "friend"), then its award element,
	 * and builds one RankReward per element child of award. Each reward's pos comes from the pos
	 * attribute. A reward child that is absent leaves its field at the starting value. Non-numeric
	 * text throws NumberFormatException up to ParseString.
	 */
	private void _getRankArrayList(ArrayList<RankReward> rankArrayList, Element xml,String typeString)
	{
		Element _rank=XmlDocument.xmlGetFirstChild(xml, typeString);
		Element award_rank=XmlDocument.xmlGetFirstChild(_rank, "award");
		if(award_rank!=null )
		{
			NodeList nodelist = award_rank.getChildNodes();
			for (int i = 0; i < nodelist.getLength(); i++)
			{
				
				Node node = nodelist.item(i);
				if (node.getNodeType() == Node.ELEMENT_NODE)
				{
					
					Element child = (Element) nodelist.item(i);
					RankReward rankReward= new RankReward();
					rankReward.pos=child.getAttribute("pos");
		            Element rank_coin=XmlDocument.xmlGetFirstChild(child, "coin"); 
		            if(rank_coin != null)
		                rankReward.coin=Integer.valueOf(XmlDocument.xmlGetTextContent(rank_coin));
		            Element rank_bud=XmlDocument.xmlGetFirstChild(child, "bud"); 
		            if(rank_bud!=null)
		                rankReward.bud=Integer.valueOf(XmlDocument.xmlGetTextContent(rank_bud));
		            Element rank_showa=XmlDocument.xmlGetFirstChild(child, "magic_A"); 
		            if(rank_showa!=null)
		                rankReward.showa=Integer.valueOf(XmlDocument.xmlGetTextContent(rank_showa));
		            Element rank_showb=XmlDocument.xmlGetFirstChild(child, "magic_B"); 
		            if(rank_showb!=null)
		                rankReward.showb=Integer.valueOf(XmlDocument.xmlGetTextContent(rank_showb));
		            Element rank_showc=XmlDocument.xmlGetFirstChild(child, "magic_C"); 
		            if(rank_showc!=null)
		            	rankReward.showc=Integer.valueOf(XmlDocument.xmlGetTextContent(rank_showc));
		            Element rank_showd=XmlDocument.xmlGetFirstChild(child, "magic_D"); 
		            if(rank_showd!=null)
		            	rankReward.showd=Integer.valueOf(XmlDocument.xmlGetTextContent(rank_showd));
		            Element rank_eraser=XmlDocument.xmlGetFirstChild(child, "eraser"); 
		            if(rank_eraser!=null)
		            	rankReward.eraser=Integer.valueOf(XmlDocument.xmlGetTextContent(rank_eraser));
		            Element rank_goldenfinger=XmlDocument.xmlGetFirstChild(child, "finger"); 
		            if(rank_goldenfinger!=null)
		            	rankReward.golden_finger=Integer.valueOf(XmlDocument.xmlGetTextContent(rank_goldenfinger));
		            Element rank_hp=XmlDocument.xmlGetFirstChild(child, "hp"); 
		            if(rank_hp!=null)
		            	rankReward.hp=Integer.valueOf(XmlDocument.xmlGetTextContent(rank_hp));
		           Element rank_hpMax=XmlDocument.xmlGetFirstChild(child, "hpmax"); 
		            if(rank_hpMax!=null)
		            	rankReward.hpMax=Integer.valueOf(XmlDocument.xmlGetTextContent(rank_hpMax));
		           
		            rankArrayList.add(rankReward);
					
				}
			}
		
		}
		
		
	}


	/**
	 * Resets all six config objects so that a new parse does not add to the lists from the
	 * previous one.
	 */
	private void _Clear(){
		mShopConfig.clear();
		mRankConfig.clear();
		mActivityConfig.clear();
		mPKActivityConfig.clear();
		mQuestionPackConfig.clear();
		mReviewPackConfig.clear();
	}
	
	/**
	 * Returns false only when the document has no root; in that case nothing is cleared. Otherwise
	 * every section is cleared and then refilled in a fixed order. An exception partway through
	 * leaves only the sections parsed before it, and ParseString catches it.
	 */
	private boolean _parseDoc(Document document) {
		Element root = document.getDocumentElement();
		if (null == root) {
			return false;
		}
		_Clear();
		//parse shop
		Element shop = XmlDocument.xmlGetFirstChild(root, "shop2");
		NodeList nodeList = shop.getChildNodes();
		for(int i = 0; i < nodeList.getLength(); i++) {
			Node node = nodeList.item(i);
			if (node.getNodeType() == Node.ELEMENT_NODE

					&& node.getNodeName().equals("group")) {
				Element groupNode = (Element) node;
				
				Element typeElem = XmlDocument.xmlGetFirstChild(groupNode, "type");
				if (null != typeElem) {
					// A group of type energy gives only its first item to the energy list. Every
					// other type becomes a productList entry keyed by its type text.
					if ("energy".equals(XmlDocument.xmlGetTextContent(typeElem))) {
						//商店里面关于体力的数据
						Element energyNode = XmlDocument.xmlGetFirstChild(groupNode, "item");
						_getEnergyArrayList(mShopConfig.energyArrayList, energyNode);
					}
					else{
						//其他通货
						ArrayList<CommonPay> productitem =new ArrayList<CommonPay>();
						_getCommonArrayList(productitem, groupNode);
						mShopConfig.productList.put(XmlDocument.xmlGetTextContent(typeElem),
								productitem);
					}
						
				}
			}
		}
		//parse rank
		Element rankNode = XmlDocument.xmlGetFirstChild(root, "rank_list");
		//世界排行
		 _getRankArrayList(mRankConfig.all_score_reward,XmlDocument.xmlGetFirstChild(rankNode, "all"), "world");
		 // Each category (all, rich, flower) holds both a world and a friend award table. Each
		 // category element is therefore read twice: here for the world lists, and again below for
		 // the friend lists.
		 _getRankArrayList(mRankConfig.all_rich_reward,XmlDocument.xmlGetFirstChild(rankNode, "rich"), "world");
		 _getRankArrayList(mRankConfig.all_flower_reward,XmlDocument.xmlGetFirstChild(rankNode, "flower"), "world");
		 
		//好友排行
		 _getRankArrayList(mRankConfig.friend_score_reward,XmlDocument.xmlGetFirstChild(rankNode, "all"), "friend");
		 _getRankArrayList(mRankConfig.friend_rich_reward,XmlDocument.xmlGetFirstChild(rankNode, "rich"), "friend");
		 _getRankArrayList(mRankConfig.friend_flower_reward,XmlDocument.xmlGetFirstChild(rankNode, "flower"), "friend");
		
		//parse activities
		Element activitiesNode = XmlDocument.xmlGetFirstChild(root, "activities");
		_getActivityArrayList(mActivityConfig.activityList, activitiesNode);
		
		//parse pkActivities
		Element PKActivitiesNode = XmlDocument.xmlGetFirstChild(root, "pk_activities");
		_getPKActivityArrayList(mPKActivityConfig.pkActivityList, PKActivitiesNode);
		
		//parse question_packets
		Element packetsNode = XmlDocument.xmlGetFirstChild(root, "question_packets");
		// The profession pack list fills the question-pack config and the review pack list fills
		// the review-pack config.
		_getQuestioinPackArrayList(mQuestionPackConfig.packList, XmlDocument.xmlGetFirstChild(packetsNode, "profession"));
		_getQuestioinPackArrayList(mReviewPackConfig.packList, XmlDocument.xmlGetFirstChild(packetsNode, "review"));
		
		//parse url	
		Element urlElem = XmlDocument.xmlGetFirstChild(root, "baseurl");
		if (null != urlElem) {
			url = XmlDocument.xmlGetTextContent(urlElem);
		}

		//parse config version
		v = (String) DTWData.instance()
					.GetStrValue(DTWData.StorageType.AppData, "config_v", "0");
		
		// At this point v has just been reloaded from the stored config_v, the version of the
		// previously saved XML. ParseString replaces it with the new version once this returns
		// true.
		return true;
	}
	
	/**
	 * An empty string does nothing, leaving the configs and v as they were. The XML is encoded as
	 * UTF-8 and parsed into a DOM. Only when the DOM exists and _parseDoc succeeds are the raw XML
	 * and cv saved to DTWData and v set to cv, so the constructor can rebuild the same config on a
	 * later run. Any exception sets v to "0" and saves nothing.
	 */
	public void ParseString(String cv, String strXml) {
		if (strXml.length() > 0) {
			try {
				Document dom = XmlDocument.DocumentFromData(strXml
						.getBytes("utf-8"));
				if (null != dom) {
					if (_parseDoc(dom) == true) {
						
						DTWData.instance().Set(DTWData.StorageType.AppFileData,
									"dtw_config", strXml);
						DTWData.instance().Set(DTWData.StorageType.AppData, "config_v", cv);
						v = cv;
					}
				}
			} catch (Exception e) {
				v = "0";
			}
		}
		
	}
	
	/**
	 * The first call builds the instance, which parses the stored config; later calls return that
	 * same object.
	 */
	public static DTW_UpdateConfig instance() {
		if (instance == null) {
			instance = new DTW_UpdateConfig(false);
		}
		return instance;
	}
	
	/**
	 * Passes the stored version (default "0") and the stored XML (default empty) to ParseString.
	 * With nothing stored, the empty string skips parsing, so the configs keep their initial state
	 * and v stays "0". A successful parse saves the same values back.
	 */
	public DTW_UpdateConfig(boolean noUse) {
		ParseString(
				(String) DTWData.instance().GetStrValue(
						DTWData.StorageType.AppData, "config_v", "0"),
				(String) DTWData.instance().GetStrValue(
						DTWData.StorageType.AppFileData, "dtw_config", ""));
	}
}
