/*
 * One parsed element: its lower-case name, its attributes, whether a start event was reported, and
 * an attribute name still waiting for its value.
 */
package com.torberel.news360app.tools.parser.html;

import com.torberel.news360app.tools.StringUtil;

import org.xml.sax.helpers.AttributesImpl;

public class Tag {
	public String name;
	public boolean isOpened;
	public AttributesImpl attributes;

	public String pendingAttribute;

	public Tag(String name) {
		this.name = name;
		this.attributes = new AttributesImpl();
	}

	/**
	 * A repeated attribute name keeps its first value; later values are ignored.
	 */
	public void addAttribute(String name, String value, Class<? extends Object> type) {
		if (attributes.getIndex(name) < 0) {
			attributes.addAttribute(null, name, name, StringUtil.getClassSimpleName(type), value);
		}
	}
}
