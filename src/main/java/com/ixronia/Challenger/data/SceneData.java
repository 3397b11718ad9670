/*
 * Keeps the scene configuration as an XML string plus timestamp, persisted through DTWData, and
 * parses it on demand into GameConfig entries keyed by id, a cost list, and a tree of periods,
 * themes, exams and questions. updateData stores a new payload only when its timestamp differs and
 * marks it changed. Every public getter calls checkPrepared first, which reparses when the data
 * changed or no document exists yet. Each parse reads the "config" section and then the "periods"
 * section of the same root. Parse exceptions are caught silently, so a bad value leaves the
 * affected lists only partly filled.
 */
package com.ixronia.Challenger.data;

import com.ixronia.Challenger.type.GameConfig;
import com.ixronia.Challenger.util.StringUtil;
import com.ixronia.Challenger.util.XmlDocument;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class SceneData
{
	/**
	 * Last successfully parsed document; checkPrepared reports ready exactly when this is
	 * non-null.
	 */
	private Document docXml = null;
	private String xml = "";
	private String timestamp = "";
	/**
	 * Forces a reparse on the next checkPrepared; set by load and updateData, cleared after a
	 * parse attempt that did not throw.
	 */
	private boolean	bChanged = false;
	private HashMap<String, GameConfig>	m_GameConfig				= null;
	private ArrayList<Integer> mCostList = null;

	/**
	 * Created on the first successful period parse and reused afterwards, so it stays null until
	 * checkPrepared has parsed once.
	 */
	public ScenePeriodsData 		scenePeriodsData = null;

	public SceneData()
	{
		// Only restores the stored strings; parsing waits for the first getter call.
		load();
	}

	public String getTimestamp()
	{
		return timestamp;
	}
	
	/**
	 * Parses only when xml and timestamp are both non-empty and the data changed or no document
	 * exists yet. It returns true whenever some document exists, which can be an earlier one if
	 * the newest XML threw a SAXException. On false it empties the timestamp, so updateData then
	 * accepts a payload even with the same timestamp: updateData("<bad", "t1") fails to parse, and
	 * a second updateData(..., "t1") is stored rather than ignored.
	 */
	public boolean checkPrepared()
	{
		boolean ret = false;	
		
		if(xml.length() > 0 && timestamp.length() > 0 &&
			(bChanged || null == docXml) )
		{
			DocumentBuilder builder = null;
			try{
				try{
					builder = XmlDocument.getDocumentBuilderFactory();
				}catch (ParserConfigurationException e){}
				if(null != builder)
					docXml = builder.parse(StringUtil.String2InputStream(xml));
				if(null != docXml)
				{
					_parseSceneDoc(docXml);
					_parsePeriodDoc(docXml);
				}
				// Also reached when builder was null; docXml is then still null, so the next call
				// tries again.
				bChanged = false;
			}catch(SAXException e){
			}catch(IOException e){}
		}
		if(null != docXml)
			ret = true;
		if(!ret)
		{
			timestamp = "";
		}

		return ret;		
	}

	/**
	 * Compares only timestamps: a different xml sent with the current timestamp is ignored. The
	 * pair is saved at once, but parsing waits until the next getter runs checkPrepared.
	 */
	public void updateData(String xml, String timestamp)
	{
		if(!this.timestamp.equals(timestamp))
		{
			this.xml = xml;
			this.timestamp = timestamp;
			this.bChanged = true;
			save();
		}
	}
	
	/**
	 * Both stored values must be non-empty or both are dropped, so a half-saved pair is never
	 * parsed. bChanged is set so that the first checkPrepared parses.
	 */
	private void load()
	{
		xml = DTWData.instance().GetStrValue(DTWData.StorageType.AppFileData, "SceneDataXML", "");
		timestamp = DTWData.instance().GetStrValue(DTWData.StorageType.AppData, "SceneDataTS", "");
		if(!(xml.length()>0 && timestamp.length()>0))
		{
			xml = "";
			timestamp = "";
		}
		bChanged = true;
	}
	
	/**
	 * The XML goes to AppFileData storage and the timestamp to AppData, under the same keys load
	 * reads.
	 */
	private void save()
	{
		DTWData.instance().Set(DTWData.StorageType.AppFileData, "SceneDataXML", xml);
		DTWData.instance().Set(DTWData.StorageType.AppData, "SceneDataTS", timestamp);
	}	

	/**
	 * Each getter may trigger a full reparse. getGameConfig returns null for an unknown id as well
	 * as when no document is ready, and getCostList returns the internal list itself.
	 */
	public GameConfig getGameConfig(String id){ return checkPrepared() ? m_GameConfig.get(id) : null; }
	public ArrayList<Integer> getCostList(){ return checkPrepared() ? mCostList : null; }
	public int getPeriodCount(){ return checkPrepared() ? scenePeriodsData.getPeriodCount() : 0; }
	public PeriodData getPeriodData(int nIndex){ return checkPrepared() ? scenePeriodsData.getPeriodData(nIndex) : null; }

	/**
	 * Both containers are created together if either is missing, then reused; _parseSceneConfig
	 * clears them before refilling.
	 */
	private void _parseSceneDoc(Document doc){
		Element root;
		
		root = doc.getDocumentElement();
		if ( null != root )
		{
			if (null==m_GameConfig||null==mCostList)
			{
				m_GameConfig = new HashMap<String, GameConfig>();
				mCostList = new ArrayList<Integer>();
			}
			_parseSceneConfig(doc);
		}
	}
	
	private void _parsePeriodDoc(Document doc) {
		Element root = doc.getDocumentElement();
		if ( null != root )
		{
			if (null == scenePeriodsData)
			{
				scenePeriodsData = new ScenePeriodsData();
			}
			_parsePeriodConfig(doc);
		}
	}
	
	/**
	 * Every child element is optional, and a missing one leaves the GameConfig field at its
	 * default. Numeric text that fails to parse throws NumberFormatException, which ends the
	 * surrounding loop in _parseSceneConfig. Entries are keyed by id, so a repeated id keeps only
	 * the last item.
	 */
	private void _getConfig(Element item){
    	GameConfig config = new GameConfig();
    	Element config_id		 = XmlDocument.xmlGetFirstChild(item, "id");
    	if (null != config_id) config.id = new String(XmlDocument.xmlGetTextContent(config_id));
    	Element config_name		 = XmlDocument.xmlGetFirstChild(item, "name");
    	if (null != config_name) config.name = new String(XmlDocument.xmlGetTextContent(config_name));
    	Element character_time		 = XmlDocument.xmlGetFirstChild(item, "character_time");
    	if (null != character_time)  config.character_time = Double.valueOf(XmlDocument.xmlGetTextContent(character_time));
    	Element mini_bonus			 = XmlDocument.xmlGetFirstChild(item, "mini_bonus");
    	if (null != mini_bonus)  config.mini_bonus = Double.valueOf(XmlDocument.xmlGetTextContent(mini_bonus));
    	Element bonus_time			 = XmlDocument.xmlGetFirstChild(item, "bonus_time");
    	if (null != bonus_time)  config.bonus_time = Double.valueOf(XmlDocument.xmlGetTextContent(bonus_time));
    	Element bonus_base			 = XmlDocument.xmlGetFirstChild(item, "bonus_base");
    	if (null != bonus_base)  config.bonus_base = Double.valueOf(XmlDocument.xmlGetTextContent(bonus_base));
    	Element bonus_delta			 = XmlDocument.xmlGetFirstChild(item, "bonus_delta");
    	if (null != bonus_delta)  config.bonus_delta = Double.valueOf(XmlDocument.xmlGetTextContent(bonus_delta));
    	Element bonus_ratio			 = XmlDocument.xmlGetFirstChild(item, "bonus_ratio");
    	if (null != bonus_ratio)  config.bonus_ratio = Double.valueOf(XmlDocument.xmlGetTextContent(bonus_ratio));
    	Element choices				 = XmlDocument.xmlGetFirstChild(item, "choices");
    	if (null != choices)  config.choice_count = Integer.valueOf(XmlDocument.xmlGetTextContent(choices));
    	Element turn_time 			 = XmlDocument.xmlGetFirstChild(item, "turn_time");
    	if (null != turn_time)  config.turn_time = Double.valueOf(XmlDocument.xmlGetTextContent(turn_time));
    	Element play_time 			 = XmlDocument.xmlGetFirstChild(item, "play_time");
    	// Only a play_time above zero marks the config special; zero or a negative value leaves
    	// isSpecial unchanged.
    	if (null != play_time)  { config.special_play_time = Integer.valueOf(XmlDocument.xmlGetTextContent(play_time)); if(config.special_play_time > 0) config.isSpecial = true;}
    	Element count1 			 = XmlDocument.xmlGetFirstChild(item, "count1");
    	if (null != count1)  config.special_count1 = Integer.valueOf(XmlDocument.xmlGetTextContent(count1));
    	Element count2 			 = XmlDocument.xmlGetFirstChild(item, "count2");
    	if (null != count2)  config.special_count2 = Integer.valueOf(XmlDocument.xmlGetTextContent(count2));
    	Element count3 			 = XmlDocument.xmlGetFirstChild(item, "count3");
    	if (null != count3)  config.special_count3 = Integer.valueOf(XmlDocument.xmlGetTextContent(count3));
    	m_GameConfig.put(config.id, config);
	}    	
	
	/**
	 * Clearing first stops entries from older XML from surviving a reparse. The expected layout is
	 * root > config > question_types and root > config > costs. Any exception ends the parse with
	 * whatever was read. Costs are read after question types, so a failure among the question
	 * types leaves the cost list empty.
	 */
	private void _parseSceneConfig(Document doc){
		Element root;
		
		root = doc.getDocumentElement();
		if ( null != root )
		{
			m_GameConfig.clear();
			mCostList.clear();
			try
			{
				
			    Element resultNode = XmlDocument.xmlGetFirstChild(root, "config");
			    
		        Element resultQuestionTypes = XmlDocument.xmlGetFirstChild(resultNode, "question_types");
		        NodeList childs = resultQuestionTypes.getChildNodes();
		        for (int i=0; i<childs.getLength(); i++){
		        	Node node = childs.item(i);
	        		if (node.getNodeType() == Node.ELEMENT_NODE){
		        		_getConfig((Element)node);
		        	}
		        }

		        
		        Element resultCosts = XmlDocument.xmlGetFirstChild(resultNode, "costs");
		        childs = resultCosts.getChildNodes();
		        for (int i=0; i<childs.getLength(); i++){
		        	Node node = childs.item(i);
	        		if (node.getNodeType() == Node.ELEMENT_NODE){
	        			// Every element child of costs counts, whatever its tag, in document
	        			// order: <costs><c>10</c><c>20</c></costs> gives [10, 20].
	        			int nCout = Integer.valueOf(XmlDocument.xmlGetTextContent((Element)node));
	        			mCostList.add(Integer.valueOf(nCout));
	        		}
		        }
			}
		    catch (Exception e)
		    {
		    }	
		}
	}

	/**
	 * Stores each element child's text as a question, in document order, after dropping the old
	 * ones. It needs a non-null element: exams without a "questions" child throw, and
	 * _parsePeriodConfig's catch ends the period parse.
	 */
	private void _getQuestionConfig(ExamData examData, Element element){
		examData.clearQuestions();
		NodeList nodelist = element.getChildNodes();
		for (int i=0; i<nodelist.getLength(); i++){
			Node node = nodelist.item(i);
			if (node.getNodeType() == Node.ELEMENT_NODE){
				Element item = (Element)nodelist.item(i);
				examData.addQuestion(XmlDocument.xmlGetTextContent(item));
			}
		}
	}
	
	/**
	 * Exams without an "id" child are skipped. Each exam is added to the theme only after its
	 * questions are read.
	 */
	private void _getExamConfig(ThemeData themeData, Element element){
		themeData.clearExams();
		NodeList nodelist = element.getChildNodes();
		for (int i=0; i<nodelist.getLength(); i++){
			Node node = nodelist.item(i);
			if (node.getNodeType() == Node.ELEMENT_NODE){
				Element item = (Element)nodelist.item(i);
				Element id = XmlDocument.xmlGetFirstChild(item, "id");
				if (null != id){
					String aid = XmlDocument.xmlGetTextContent(id);
					ExamData examData = new ExamData();
					examData.id = aid;
					
				    Element name = XmlDocument.xmlGetFirstChild(item, "name");
				    if (null != name) examData.name = XmlDocument.xmlGetTextContent(name);
				    Element tip = XmlDocument.xmlGetFirstChild(item, "tip");
				    if (null != tip) examData.tip = XmlDocument.xmlGetTextContent(tip);
				    Element time = XmlDocument.xmlGetFirstChild(item, "time");
				    if (null != time) examData.time = Integer.valueOf(XmlDocument.xmlGetTextContent(time));
				    Element finger = XmlDocument.xmlGetFirstChild(item, "finger");
				    if (null != finger) examData.finger = Integer.valueOf(XmlDocument.xmlGetTextContent(finger));
				    Element recover = XmlDocument.xmlGetFirstChild(item, "recover");
				    if (null != recover) examData.recover = Integer.valueOf(XmlDocument.xmlGetTextContent(recover));
				    
					Element star1 = XmlDocument.xmlGetFirstChild(item, "star1");
					if (null != star1) examData.star1 = Integer.valueOf(XmlDocument.xmlGetTextContent(star1));
					Element star2 = XmlDocument.xmlGetFirstChild(item, "star2");
					if (null != star2) examData.star2 = Integer.valueOf(XmlDocument.xmlGetTextContent(star2));
					Element star3 = XmlDocument.xmlGetFirstChild(item, "star3");
					if (null != star3) examData.star3 = Integer.valueOf(XmlDocument.xmlGetTextContent(star3));
					Element combo = XmlDocument.xmlGetFirstChild(item, "combo");
					// Combo is the only field whose bad number is tolerated; the exam keeps its
					// default combo and parsing continues.
					if(null != combo) { try{examData.combo = Integer.valueOf(XmlDocument.xmlGetTextContent(combo));}catch(NumberFormatException e){}}
					
				    _getQuestionConfig(examData, XmlDocument.xmlGetFirstChild(item, "questions"));
				    
				    themeData.addExam(examData);
				}
			}
		}
	}
	
	/**
	 * Themes without an "id" child are skipped. Each theme requires an "exams" child, which is
	 * parsed before the theme is added.
	 */
	private void _getThemeConfig(PeriodData periodData, Element element){
		periodData.clearThemes();
		NodeList nodelist = element.getChildNodes();
		for (int i=0; i<nodelist.getLength(); i++){
			Node node = nodelist.item(i);
			if (node.getNodeType() == Node.ELEMENT_NODE){
				Element item = (Element)nodelist.item(i);
				Element id = XmlDocument.xmlGetFirstChild(item, "id");
				if (null != id){
					String aid = XmlDocument.xmlGetTextContent(id);
					ThemeData themeData = new ThemeData();
					themeData.id = aid;
					
				    Element name = XmlDocument.xmlGetFirstChild(item, "name");
				    if (null != name) themeData.name = XmlDocument.xmlGetTextContent(name);
				    Element question_id = XmlDocument.xmlGetFirstChild(item, "question_id");
				    if (null != question_id) themeData.questionId = XmlDocument.xmlGetTextContent(question_id);

				    _getExamConfig(themeData, XmlDocument.xmlGetFirstChild(item, "exams"));
				    
					periodData.addTheme(themeData);
				}
			}
		}
	}
	
	/**
	 * Rebuilds the period list from the element children of "periods"; entries without an "id"
	 * child are skipped. Cost and awards are optional groups.
	 */
	private void _getPeriodConfig(Element element){
		scenePeriodsData.clearPeriods();
		NodeList nodelist = element.getChildNodes();
		for (int i=0; i<nodelist.getLength(); i++){
			Node node = nodelist.item(i);
			if (node.getNodeType() == Node.ELEMENT_NODE){
				Element item = (Element)nodelist.item(i);
				Element id = XmlDocument.xmlGetFirstChild(item, "id");
				if (null != id){
					String aid = XmlDocument.xmlGetTextContent(id);
					PeriodData periodData = new PeriodData();
					periodData.id = aid;
					
				    Element name = XmlDocument.xmlGetFirstChild(item, "name");
				    if (null != name) periodData.name = XmlDocument.xmlGetTextContent(name);
				    Element pass_condition = XmlDocument.xmlGetFirstChild(item, "pass_condition");
				    if (null != pass_condition) periodData.passCondition = Integer.valueOf(XmlDocument.xmlGetTextContent(pass_condition));
				    Element cost = XmlDocument.xmlGetFirstChild(item, "cost");
				    if (null != cost)
				    {
					    Element cost_ticket = XmlDocument.xmlGetFirstChild(cost, "ticket");
					    if (null != cost_ticket) periodData.cost_ticket = Integer.valueOf(XmlDocument.xmlGetTextContent(cost_ticket));
					    Element cost_coin = XmlDocument.xmlGetFirstChild(cost, "coin");
					    if (null != cost_coin) periodData.cost_coin = Integer.valueOf(XmlDocument.xmlGetTextContent(cost_coin));
				    }
				    
				    // Awards are mapped by position among children named "award": the first sets
				    // award_first3star, the second award_1star, the third award_2star and the
				    // fourth award_3star; any further award is counted but ignored.
				    Element awards = XmlDocument.xmlGetFirstChild(item, "awards");
				    if (null != awards)
				    {
				    	NodeList awardList = awards.getChildNodes();
				    	int k=0;
						for(int j=0; j<awardList.getLength(); j++)
						{	
							Node itemnode = awardList.item(j);
							// Matching on node name skips the whitespace text nodes between
							// elements.
							if (itemnode.getNodeName().equals("award"))
							{
								if (0 == k)
								{
									periodData.award_first3star = Integer.valueOf(XmlDocument.xmlGetTextContent(itemnode));
								}
								else if (1 == k)
								{
									periodData.award_1star = Integer.valueOf(XmlDocument.xmlGetTextContent(itemnode));
								}
								else if (2 == k)
								{
									periodData.award_2star = Integer.valueOf(XmlDocument.xmlGetTextContent(itemnode));
								}
								else if (3 == k)
								{
									periodData.award_3star = Integer.valueOf(XmlDocument.xmlGetTextContent(itemnode));
								}
								k++;
							}
						}
				    }
				    
				    _getThemeConfig(periodData, XmlDocument.xmlGetFirstChild(item, "themes"));
				    
				    // A period is added only after all its themes parse. An exception therefore
				    // drops the current period and all later ones, while the earlier periods
				    // remain.
				    scenePeriodsData.addPeriod(periodData);
				}
			}
		}
	}
	
	/**
	 * Exceptions from any level of the period tree stop here, leaving scenePeriodsData with the
	 * periods added before the failure.
	 */
	private void _parsePeriodConfig(Document doc){
		Element root;
		
		root = doc.getDocumentElement();
		if ( null != root )
		{
		    Element resultNode = XmlDocument.xmlGetFirstChild(root, "periods");
			try
			{
			    _getPeriodConfig(resultNode);
		    }
		    catch (Exception e)
		    {
		    }	
		}
	}
}
