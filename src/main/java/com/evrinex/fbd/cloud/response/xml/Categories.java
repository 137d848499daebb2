/*
 * Builds a list of Category objects from the SAX events for elements inside one categories block.
 * Each direct child named Category, in any letter case, appends a new entry, and the events nested
 * inside it are passed to the most recently added entry. Other children are ignored.
 */
package com.evrinex.fbd.cloud.response.xml;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Categories implements Serializable {
	private static final long serialVersionUID = -5327908124431190264L;
	protected List<Category> category;

	// element currently being read and the nesting depth below this node
	private String name_ = null;
	/**
	 * Counts the levels open below this node, so 0 means the next start tag is a direct child.
	 */
	private int deep_ = 0;

	public void startElement(String uri, String localName, String qName, org.xml.sax.Attributes attributes) {
		if(deep_ > 0){
			if("Category".equalsIgnoreCase(name_)){
				// The target is the newest entry, since entries are appended only when a direct
				// Category start tag arrives.
				int idx = this.getCategory().size() - 1;
				this.getCategory().get(idx).startElement(uri, localName, qName, attributes);
			}
		}
		else{
			String name = com.evrinex.fbd.java.ext.String.isNullOrEmpty(localName) ? qName : localName;
			if("Category".equalsIgnoreCase(name)){
				Category item = ObjectFactory.createCategory();
				this.getCategory().add(item);
				this.name_ = name;
			}
		}
		deep_++;
	}

	public void endElement(String uri, String localName, String qName) {
		deep_--;
		if(deep_ > 0){
			if("Category".equalsIgnoreCase(name_)){
				int idx = this.getCategory().size() - 1;
				this.getCategory().get(idx).endElement(uri, localName, qName);
			}
		}
		else{
			String name = com.evrinex.fbd.java.ext.String.isNullOrEmpty(localName) ? qName : localName;
			// Clearing name_ ends forwarding, so text or tags between Category elements are not
			// sent to the finished entry.
			if("Category".equalsIgnoreCase(name)){
				this.name_ = null;
			}
		}
	}

	public void characters(char[] ch, int start, int length) {
		if("Category".equalsIgnoreCase(name_)){
			int idx = this.getCategory().size() - 1;
			this.getCategory().get(idx).characters(ch, start, length);
		}
	}

	public List<Category> getCategory() {
		// The list is created on first access, so callers always get a list, which is empty when
		// no Category was read.
		if (category == null) {
			category = new ArrayList<Category>();
		}
		return this.category;
	}

}
