/*
 * Builds a list of Attribute objects from the SAX events for elements inside one attributes block.
 * Each direct child named Attribute, in any letter case, appends a new entry, and the events
 * nested below that child are forwarded to the newest entry. Other children are ignored.
 */
package com.evrinex.fbd.cloud.response.xml;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Attributes implements Serializable {
	private static final long serialVersionUID = 3141675508395036127L;
	protected List<Attribute> attribute;

	// element currently being read and the nesting depth below this node
	private String name_ = null;
	private int deep_ = 0;

	/**
	 * The parameter type is fully qualified because this class's own name, Attributes, hides the
	 * SAX interface of the same name.
	 */
	public void startElement(String uri, String localName, String qName, org.xml.sax.Attributes attributes) {
		if(deep_ > 0){
			if("Attribute".equalsIgnoreCase(name_)){
				int idx = this.getAttribute().size() - 1;
				this.getAttribute().get(idx).startElement(uri, localName, qName, attributes);
			}
		}
		else{
			String name = com.evrinex.fbd.java.ext.String.isNullOrEmpty(localName) ? qName : localName;
			// Matching ignores case, so attribute or ATTRIBUTE also starts a new entry.
			if("Attribute".equalsIgnoreCase(name)){
				Attribute item = ObjectFactory.createAttribute();
				this.getAttribute().add(item);
				this.name_ = name;
			}
		}
		deep_++;
	}

	public void endElement(String uri, String localName, String qName) {
		// The depth drops before the check, so the closing tag of a direct child is handled here
		// and is not forwarded to the entry.
		deep_--;
		if(deep_ > 0){
			if("Attribute".equalsIgnoreCase(name_)){
				int idx = this.getAttribute().size() - 1;
				this.getAttribute().get(idx).endElement(uri, localName, qName);
			}
		}
		else{
			String name = com.evrinex.fbd.java.ext.String.isNullOrEmpty(localName) ? qName : localName;
			if("Attribute".equalsIgnoreCase(name)){
				this.name_ = null;
			}
		}
	}

	public void characters(char[] ch, int start, int length) {
		// Text directly inside an Attribute element, as well as text in its children, is forwarded
		// while name_ is set.
		if("Attribute".equalsIgnoreCase(name_)){
			int idx = this.getAttribute().size() - 1;
			this.getAttribute().get(idx).characters(ch, start, length);
		}
	}

	public List<Attribute> getAttribute() {
		if (attribute == null) {
			attribute = new ArrayList<Attribute>();
		}
		return this.attribute;
	}

}
