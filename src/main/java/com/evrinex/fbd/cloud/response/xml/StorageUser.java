/*
 * Holds one storage user's id, user name, first and last name and e-mail. Each is read as text
 * from a direct child element of the same name, compared without regard to case. Start tags at
 * depth zero choose the current field, text chunks are added to a buffer and copied into that
 * field, and the end tag at depth zero clears the choice.
 */
package com.evrinex.fbd.cloud.response.xml;

import java.io.Serializable;

public class StorageUser implements Serializable {

	private static final long serialVersionUID = 1288717992400596284L;
	protected String id;
    protected String userName;
    protected String firstName;
    protected String lastName;
    protected String email;
    
	// element currently being read and the nesting depth below this node
	private String name_ = null;
	private int deep_ = 0;
	// text of the element being read so far; the parser may hand it over in several pieces
	private String text_ = "";

    public void startElement(String uri, String localName, String qName, org.xml.sax.Attributes attributes) {
    	this.text_ = "";
    	// Only tags at this node's own depth are matched, so a start tag nested inside a field
    	// neither opens nor changes a field.
    	if(deep_ <= 0){
    		String name = com.evrinex.fbd.java.ext.String.isNullOrEmpty(localName) ? qName : localName;
    		if("id".equalsIgnoreCase(name) || "userName".equalsIgnoreCase(name) 
    		|| "firstName".equalsIgnoreCase(name) || "lastName".equalsIgnoreCase(name) 
    		|| "email".equalsIgnoreCase(name)){
    			this.name_ = name;
    		}
    	}
    	deep_++;
	}
    
    public void endElement(String uri, String localName, String qName) {
    	deep_--;
    	if(deep_ <= 0){
    		String name = com.evrinex.fbd.java.ext.String.isNullOrEmpty(localName) ? qName : localName;
    		if("id".equalsIgnoreCase(name) || "userName".equalsIgnoreCase(name) 
    		|| "firstName".equalsIgnoreCase(name) || "lastName".equalsIgnoreCase(name) 
    		|| "email".equalsIgnoreCase(name)){
    			this.name_ = null;
    		}
    	}
	}
    
	public void characters(char[] ch, int start, int length) {
		// The setter gets the whole buffer each time, so text split across calls as "user" and
		// "01" leaves "user01" in the field. An element with no text causes no call here, so its
		// field stays null.
		String s = this.text_ += String.valueOf(ch, start, length);
		if("id".equalsIgnoreCase(this.name_)){
			this.setId(s);
		}
		else if("userName".equalsIgnoreCase(this.name_)){
			this.setUserName(s);
		}
		else if("firstName".equalsIgnoreCase(this.name_)){
			this.setFirstName(s);
		}
		else if("lastName".equalsIgnoreCase(this.name_)){
			this.setLastName(s);
		}
		else if("email".equalsIgnoreCase(this.name_)){
			this.setEmail(s);
		}
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getFirstName() {
		return firstName;
	}

	public void setFirstName(String firstName) {
		this.firstName = firstName;
	}

	public String getLastName() {
		return lastName;
	}

	public void setLastName(String lastName) {
		this.lastName = lastName;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

}
