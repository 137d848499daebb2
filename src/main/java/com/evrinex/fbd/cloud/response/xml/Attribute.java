/*
 * Fills name and value from SAX events. Only elements that open at depth zero are matched, and
 * their text, accumulated across character pieces, is stored each time a piece arrives.
 */
package com.evrinex.fbd.cloud.response.xml;

import java.io.Serializable;

public class Attribute implements Serializable {

	private static final long serialVersionUID = -4417369026580915783L;
	protected String name;
	protected String value;

	// element currently being read and the nesting depth below this node
	private String name_ = null;
	private int deep_ = 0;
	// text of the element being read so far; the parser may hand it over in several pieces
	private String text_ = "";

	public void startElement(String uri, String localName, String qName, org.xml.sax.Attributes attributes) {
		this.text_ = "";
		// Nested elements only raise deep_, and their text is not stored unless name_ is still
		// set.
		if(deep_ <= 0){
			String name = com.evrinex.fbd.java.ext.String.isNullOrEmpty(localName) ? qName : localName;
			if("name".equalsIgnoreCase(name) || "value".equalsIgnoreCase(name)){
				this.name_ = name;
			}
		}
		deep_++;
	}

	public void endElement(String uri, String localName, String qName) {
		deep_--;
		if(deep_ <= 0){
			String name = com.evrinex.fbd.java.ext.String.isNullOrEmpty(localName) ? qName : localName;
			if("name".equalsIgnoreCase(name) || "value".equalsIgnoreCase(name)){
				this.name_ = null;
			}
		}
	}

	public void characters(char[] ch, int start, int length) {
		// text_ is reset on each start, so the stored value is the full text read so far.
		String s = this.text_ += String.valueOf(ch, start, length);
		if("name".equalsIgnoreCase(this.name_)){
			this.setName(s);
		}
		else if("value".equalsIgnoreCase(this.name_)){
			this.setValue(s);
		}
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

}
