/*
 * Reads a user group. The id and group name come from the text of direct child elements, and a
 * Users child is handed to a StorageUsers object created when its start tag arrives. While depth
 * is above zero and Users is open, start and end events pass to that object. The end tag at depth
 * zero clears the current name.
 */
package com.evrinex.fbd.cloud.response.xml;

import java.io.Serializable;

public class StorageUserGroup implements Serializable {

	private static final long serialVersionUID = -2845297477492709996L;
	protected String id;
	protected String groupName;
    protected StorageUsers users;
    
	// element currently being read and the nesting depth below this node
	private String name_ = null;
	private int deep_ = 0;
	// text of the element being read so far; the parser may hand it over in several pieces
	private String text_ = "";

    public void startElement(String uri, String localName, String qName, org.xml.sax.Attributes attributes) {
    	this.text_ = "";
    	// Depth is tested before it is raised, so the Users start tag itself is handled here at
    	// depth zero and only its descendants are forwarded.
    	if(deep_ > 0){
        	if("Users".equalsIgnoreCase(name_)){
        		this.getUsers().startElement(uri, localName, qName, attributes);
        	}
    	}
    	else{
    		String name = com.evrinex.fbd.java.ext.String.isNullOrEmpty(localName) ? qName : localName;
    		if("id".equalsIgnoreCase(name)){
    			this.name_ = name;
    		}
    		else if("groupName".equalsIgnoreCase(name)){
    			this.name_ = name;
    		}
    		else if("Users".equalsIgnoreCase(name)){
    			// A repeated Users element replaces the previous StorageUsers, discarding the
    			// users read under it.
    			this.setUsers(ObjectFactory.createStorageUsers());
    			this.name_ = name;
    		}
    	}
    	deep_++;
	}
    
    public void endElement(String uri, String localName, String qName) {
    	deep_--;
    	if(deep_ > 0){
        	if("Users".equalsIgnoreCase(name_)){
        		this.getUsers().endElement(uri, localName, qName);
        	}
    	}
    	else{
    		String name = com.evrinex.fbd.java.ext.String.isNullOrEmpty(localName) ? qName : localName;
    		if("id".equalsIgnoreCase(name) 
    		|| "groupName".equalsIgnoreCase(name) 
    		|| "Users".equalsIgnoreCase(name)){
    			this.name_ = null;
    		}
    	}
	}
    
	public void characters(char[] ch, int start, int length) {
		// id and groupName receive the whole text gathered since the last start tag, while Users
		// text goes on as the raw chunk for StorageUsers to handle.
		String s = this.text_ += String.valueOf(ch, start, length);
		if("id".equalsIgnoreCase(this.name_)){
			this.setId(s);
		}
		else if("groupName".equalsIgnoreCase(this.name_)){
			this.setGroupName(s);
		}
		else if("Users".equalsIgnoreCase(this.name_)){
			this.getUsers().characters(ch, start, length);
		}
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getGroupName() {
		return groupName;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}

	public StorageUsers getUsers() {
		return users;
	}

	public void setUsers(StorageUsers users) {
		this.users = users;
	}
    
}
