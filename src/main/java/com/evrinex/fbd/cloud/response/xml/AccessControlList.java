/*
 * Builds a list of ACLItem objects from the SAX events for elements inside one access control
 * list. Each direct child named ACLItem, in any letter case, appends a new item, and every event
 * below that child goes to the newest item. Other children and their content are ignored.
 */
package com.evrinex.fbd.cloud.response.xml;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class AccessControlList implements Serializable {
	private static final long serialVersionUID = -1630467319286650408L;
	protected List<ACLItem> aclItem;

	// element currently being read and the nesting depth below this node
	private String name_ = null;
	private int deep_ = 0;

	public void startElement(String uri, String localName, String qName, org.xml.sax.Attributes attributes) {
		if(deep_ > 0){
			if("ACLItem".equalsIgnoreCase(name_)){
				// The open item is the last one in the list, because items are appended as their
				// start tags arrive at depth 0.
				int idx = this.getACLItem().size() - 1;
				this.getACLItem().get(idx).startElement(uri, localName, qName, attributes);
			}
		}
		else{
			String name = com.evrinex.fbd.java.ext.String.isNullOrEmpty(localName) ? qName : localName;
			if("ACLItem".equalsIgnoreCase(name)){
				ACLItem item = ObjectFactory.createACLItem();
				this.getACLItem().add(item);
				this.name_ = name;
			}
		}
		deep_++;
	}

	public void endElement(String uri, String localName, String qName) {
		// Trace for <ACLItem><X>v</X></ACLItem>: the ACLItem start adds an item at depth 0; the X
		// start, the text v and the X end go to that item; the ACLItem end returns the depth to 0
		// and clears name_.
		deep_--;
		if(deep_ > 0){
			if("ACLItem".equalsIgnoreCase(name_)){
				int idx = this.getACLItem().size() - 1;
				this.getACLItem().get(idx).endElement(uri, localName, qName);
			}
		}
		else{
			String name = com.evrinex.fbd.java.ext.String.isNullOrEmpty(localName) ? qName : localName;
			if("ACLItem".equalsIgnoreCase(name)){
				this.name_ = null;
			}
		}
	}

	public void characters(char[] ch, int start, int length) {
		if("ACLItem".equalsIgnoreCase(name_)){
			int idx = this.getACLItem().size() - 1;
			this.getACLItem().get(idx).characters(ch, start, length);
		}
	}

	public List<ACLItem> getACLItem() {
		if (aclItem == null) {
			aclItem = new ArrayList<ACLItem>();
		}
		return this.aclItem;
	}

}
