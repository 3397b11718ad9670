/*
 * Parses XML bytes into either a raw DOM Document or a tree of XmlNode objects, using a
 * non-validating builder that drops comments and turns off external entities where the parser
 * supports it. xmlFromData converts the root element with parserElement, which copies its
 * attributes and hands each child to the recursive parserNode. Both parse methods return null on
 * any failure instead of throwing. The static helpers read the first matching element and the
 * first-child text from a DOM.
 */
package com.ixronia.Challenger.util;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class XmlDocument 
{
	private XmlNode root;
	
	public XmlDocument(XmlNode root)
	{
		this.root = root;
	}

	public static DocumentBuilder getDocumentBuilderFactory() throws ParserConfigurationException
	{
        DocumentBuilderFactory docBuilderFactory;
        docBuilderFactory = DocumentBuilderFactory.newInstance();
        docBuilderFactory.setValidating(false);
        docBuilderFactory.setIgnoringComments(true);
        docBuilderFactory.setIgnoringElementContentWhitespace(true);
        // refuse external entities where the parser supports it
        try
        {
            docBuilderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
            docBuilderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        }
        catch (Exception exception)
        {
            // feature not supported by this parser
        }
        
        return docBuilderFactory.newDocumentBuilder();		
	}

	public static XmlDocument xmlFromData(byte[] data)
	{
		InputStream in = new ByteArrayInputStream(data);
		XmlDocument document = null; 
		try
		{
	        DocumentBuilder builder = getDocumentBuilderFactory();
			Document xml = builder.parse(in);
	        Element root = xml.getDocumentElement();
	        // The root keeps a null parent; its whole subtree is built depth first before the
	        // document is wrapped.
	        XmlNode newRoot = parserElement(root);
	        document = new XmlDocument(newRoot);
		}
		catch (Exception exception)
		{
			document = null;
		}
		return document;
	}
	
	public static Document DocumentFromData(byte[] data)
	{
		InputStream in = new ByteArrayInputStream(data);
		Document document = null; 
		try
		{
	        DocumentBuilder builder = getDocumentBuilderFactory();
			// Same parse as xmlFromData, but returns the DOM without converting it.
			document = builder.parse(in);
		}
		catch (Exception exception)
		{
			document = null;
		}
		return document;
	}	
	
	private static XmlNode parserElement(Element element)
	{
		if(element != null)
		{
			XmlNode node = new XmlNode();
			node.setParent(null);
			node.setName(element.getNodeName());
			NodeList childList;
			NamedNodeMap attribute = element.getAttributes();
			if(attribute != null)
			{
				for(int k = 0; k < attribute.getLength(); k++)
				{
					node.putAttribute(attribute.item(k).getNodeName(), attribute.item(k).getNodeValue());
				}
			}
	        childList = element.getChildNodes();
	        // A null child list is treated as empty.
	        int len = childList == null ? 0 : childList.getLength();
	        for (int i = 0; i < len; i++) 
	        {
	        	parserNode(childList.item(i), node);
	        }
			return node;
		}
		return null;
	}
	
	private static void parserNode(Node srcNode, XmlNode parent)
	{
		XmlNode node = new XmlNode();
		// leaf nodes with a value (e.g. text) are named by their value
		if(srcNode.hasChildNodes())
		{
			node.setName(srcNode.getNodeName());
		}
		else
		{
			// For <a>hi</a>, this yields a node "a" with a child node named "hi", while an empty
			// element <b/> keeps the name "b".
			if(srcNode.getNodeValue() == null || srcNode.getNodeValue().length() == 0)
			{
				node.setName(srcNode.getNodeName());
			}
			else
			{
				node.setName(srcNode.getNodeValue());
			}
		}
		node.setParent(parent);
		node.setChildren(null);
		// The node is linked to its parent before its own children are parsed, so siblings are
		// added in document order.
		parent.addChild(node);
		NamedNodeMap attribute = srcNode.getAttributes();
		if(attribute != null)
		{
			for(int k = 0; k < attribute.getLength(); k++)
			{
				node.putAttribute(attribute.item(k).getNodeName(), attribute.item(k).getNodeValue());
			}
		}
		 if (srcNode.hasChildNodes()) 
		 {
			 NodeList childNodes = srcNode.getChildNodes();
		     int len = childNodes == null ? 0 : childNodes.getLength();
		     for (int i = 0; i < len; i++) 
		     {
		    	 parserNode(childNodes.item(i), node);
		     }
		 }
	}
	
	public static Element xmlGetFirstChild(Element element, String strChildName)
	{
		// getElementsByTagName searches all descendants in document order, not only direct
		// children, so a deeper match can be returned.
		NodeList nodes = element.getElementsByTagName(strChildName);

        if (nodes == null || nodes.getLength() == 0) {
            return null;
        }
        return (Element)nodes.item(0);
	}

	 public static String xmlGetTextContent(Node n) 
	 {
	        if (n == null) {
	            return "";
	        }
	        // Only the first child counts: for <t>abc</t> this returns "abc", and when that child
	        // is an element its node value is null.
	        Node c = n.getFirstChild();
           
	        return c == null ? "" : c.getNodeValue();
	 }

	public XmlNode getRoot() 
	{
		return root;
	}

	public void setRoot(XmlNode root) 
	{
		this.root = root;
	}


}
