/*
 * Reads one ACL entry from SAX events as they arrive: at the top level it notes which of User,
 * Group or accessLevel is open, and creates the user or group object. Events deeper than that are
 * passed on to the open user or group. deep_ rises on each start and falls on each end, so this is
 * what keeps routing aligned across nested elements.
 */
package com.evrinex.fbd.cloud.response.xml;

import java.io.Serializable;

public class ACLItem implements Serializable {

	private static final long serialVersionUID = 5902738416120553847L;
	protected StorageUser user;
	protected StorageUserGroup group;
	protected String accessLevel;

	// element currently being read and the nesting depth below this node
	private String name_ = null;
	private int deep_ = 0;
	// text of the element being read so far; the parser may hand it over in several pieces
	private String text_ = "";

	public void startElement(String uri, String localName, String qName, org.xml.sax.Attributes attributes) {
		this.text_ = "";
		// Example: for User containing Name, the start of User happens at depth 0, creating the
		// user and setting name_; the start of Name happens at depth 1 and is forwarded.
		if(deep_ > 0){
			if("User".equalsIgnoreCase(name_)){
				this.getUser().startElement(uri, localName, qName, attributes);
			}
			else if("Group".equalsIgnoreCase(name_)){
				this.getGroup().startElement(uri, localName, qName, attributes);
			}
		}
		else{
			// The local name is used when present, otherwise the qualified name.
			String name = com.evrinex.fbd.java.ext.String.isNullOrEmpty(localName) ? qName : localName;
			if("User".equalsIgnoreCase(name)){
				this.setUser(ObjectFactory.createStorageUser());
				this.name_ = name;
			}
			else if("Group".equalsIgnoreCase(name)){
				this.setGroup(ObjectFactory.createStorageUserGroup());
				this.name_ = name;
			}
			else if("accessLevel".equalsIgnoreCase(name)){
				this.name_ = name;
			}
		}
		deep_++;
	}

	public void endElement(String uri, String localName, String qName) {
		// Decrementing first means the end of User or Group is seen at depth 0, which clears name_
		// instead of forwarding.
		deep_--;
		if(deep_ > 0){
			if("User".equalsIgnoreCase(name_)){
				this.getUser().endElement(uri, localName, qName);
			}
			else if("Group".equalsIgnoreCase(name_)){
				this.getGroup().endElement(uri, localName, qName);
			}
		}
		else{
			String name = com.evrinex.fbd.java.ext.String.isNullOrEmpty(localName) ? qName : localName;
			if("User".equalsIgnoreCase(name)
			|| "Group".equalsIgnoreCase(name)
			|| "accessLevel".equalsIgnoreCase(name)){
				this.name_ = null;
			}
		}
	}

	public void characters(char[] ch, int start, int length) {
		// The text accumulates across pieces; "RE" then "AD" set the access level to "RE" and then
		// "READ".
		String s = this.text_ += String.valueOf(ch, start, length);
		if("User".equalsIgnoreCase(this.name_)){
			this.getUser().characters(ch, start, length);
		}
		else if("Group".equalsIgnoreCase(this.name_)){
			this.getGroup().characters(ch, start, length);
		}
		else if("accessLevel".equalsIgnoreCase(this.name_)){
			this.setAccessLevel(s);
		}
	}

	public StorageUser getUser() {
		return user;
	}

	public void setUser(StorageUser user) {
		this.user = user;
	}

	public StorageUserGroup getGroup() {
		return group;
	}

	public void setGroup(StorageUserGroup group) {
		this.group = group;
	}

	public String getAccessLevel() {
		return accessLevel;
	}

	public void setAccessLevel(String accessLevel) {
		this.accessLevel = accessLevel;
	}

}
