/*
 * Holds one element of a parsed XML tree: its name, an attribute map, a parent link and a child
 * list, all filled in through setters while the tree is built.
 */
package com.ixronia.Challenger.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * One node of the tree that XmlDocument builds from a DOM document.
 */
public class XmlNode 
{
	private XmlNode parent = null;
	private String name = null;
	private HashMap<String, String> attributes = new HashMap<String, String>();
	/**
	 * Stays null until addChild or setChildren sets it, so a leaf node carries no list at all.
	 */
	private List<XmlNode> children = null;
	
	public void setParent(XmlNode parent) 
	{
		this.parent = parent;
	}

	public void setName(String name) 
	{
		this.name = name;
	}

	public void putAttribute(String key, String value) 
	{
		attributes.put(key, value);
	}

	public void setChildren(List<XmlNode> children) 
	{
		this.children = children;
	}

	/**
	 * The child list is created on the first add.
	 */
	public void addChild(XmlNode child) 
	{
		if(children == null)
		{
			children = new ArrayList<XmlNode>();
		}
		children.add(child);
	}
}
