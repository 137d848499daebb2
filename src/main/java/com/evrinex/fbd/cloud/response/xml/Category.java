/*
 * Fills id and name from SAX events: elements with those names that open at depth zero select the
 * field. Text arriving in several pieces is joined, and the field is set again after each piece.
 */
package com.evrinex.fbd.cloud.response.xml;

import java.io.Serializable;

public class Category implements Serializable {

	private static final long serialVersionUID = 7254819036624730516L;
	protected String id;
	protected String name;

	// element currently being read and the nesting depth below this node
	private String name_ = null;
	private int deep_ = 0;
	// text of the element being read so far; the parser may hand it over in several pieces
	private String text_ = "";

	public void startElement(String uri, String localName, String qName, org.xml.sax.Attributes attributes) {
		this.text_ = "";
		// Deeper elements only change deep_; name_ stays as it was.
		if(deep_ <= 0){
			String name = com.evrinex.fbd.java.ext.String.isNullOrEmpty(localName) ? qName : localName;
			if("id".equalsIgnoreCase(name) || "name".equalsIgnoreCase(name)){
				this.name_ = name;
			}
		}
		deep_++;
	}

	public void endElement(String uri, String localName, String qName) {
		deep_--;
		if(deep_ <= 0){
			String name = com.evrinex.fbd.java.ext.String.isNullOrEmpty(localName) ? qName : localName;
			if("id".equalsIgnoreCase(name) || "name".equalsIgnoreCase(name)){
				this.name_ = null;
			}
		}
	}

	public void characters(char[] ch, int start, int length) {
		// For example, text "12" delivered as "1" then "2" sets id to "1", then "12".
		String s = this.text_ += String.valueOf(ch, start, length);
		if("id".equalsIgnoreCase(this.name_)){
			this.setId(s);
		}
		else if("name".equalsIgnoreCase(this.name_)){
			this.setName(s);
		}
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

}
