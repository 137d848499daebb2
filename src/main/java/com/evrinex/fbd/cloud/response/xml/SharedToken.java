/*
 * Reads a share token's fields from the text of its direct child elements as SAX events are
 * forwarded from the Response handler. Three fields are kept as text, while created and expires
 * are turned into Date values with the format that StoredItem.DATE supplies. A matching start tag
 * at depth zero opens a field, text chunks are gathered and applied, and the end tag closes it.
 */
package com.evrinex.fbd.cloud.response.xml;

import java.io.Serializable;
import java.text.ParseException;
import java.util.Date;

public class SharedToken implements Serializable {

	private static final long serialVersionUID = 4526565231786898951L;

	protected String fileShareToken;
	protected String fileId;
	protected String ownerId;
	protected Date created;
	protected Date expires;
    
	// element currently being read and the nesting depth below this node
	private String name_ = null;
	private int deep_ = 0;
	// text of the element being read so far; the parser may hand it over in several pieces
	private String text_ = "";

    public void startElement(String uri, String localName, String qName, org.xml.sax.Attributes attributes) {
    	// Clearing the buffer at each start tag keeps text from an earlier field out of the next
    	// one.
    	this.text_ = "";
    	// Only direct children are matched, and deeper start tags leave name_ unchanged.
    	if(deep_ <= 0){
    		String name = com.evrinex.fbd.java.ext.String.isNullOrEmpty(localName) ? qName : localName;
    		if("fileShareToken".equalsIgnoreCase(name) || "fileId".equalsIgnoreCase(name) 
    		|| "ownerId".equalsIgnoreCase(name) || "created".equalsIgnoreCase(name) 
    		|| "expires".equalsIgnoreCase(name)){
    			this.name_ = name;
    		}
    	}
    	deep_++;
	}
    
    public void endElement(String uri, String localName, String qName) {
    	deep_--;
    	if(deep_ <= 0){
    		String name = com.evrinex.fbd.java.ext.String.isNullOrEmpty(localName) ? qName : localName;
    		if("fileShareToken".equalsIgnoreCase(name) || "fileId".equalsIgnoreCase(name) 
    		|| "ownerId".equalsIgnoreCase(name) || "created".equalsIgnoreCase(name) 
    		|| "expires".equalsIgnoreCase(name)){
    			this.name_ = null;
    		}
    	}
	}
    
	public void characters(char[] ch, int start, int length) {
		String s = this.text_ += String.valueOf(ch, start, length);
		if("fileShareToken".equalsIgnoreCase(this.name_)){
			this.setFileShareToken(s);
		}
		else if("fileId".equalsIgnoreCase(this.name_)){
			this.setFileId(s);
		}
		else if("ownerId".equalsIgnoreCase(this.name_)){
			this.setOwnerId(s);
		}
		else if("created".equalsIgnoreCase(this.name_)){
			// The date is reparsed from the whole text gathered so far on each chunk. A
			// ParseException is only printed, which leaves the field at its earlier value, so a
			// later chunk that completes the text can still set it.
			try {
				this.setCreated(StoredItem.DATE.get().parse(s));
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		else if("expires".equalsIgnoreCase(this.name_)){
			try {
				this.setExpires(StoredItem.DATE.get().parse(s));
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
	}

	public String getFileShareToken() {
		return fileShareToken;
	}

	public void setFileShareToken(String fileShareToken) {
		this.fileShareToken = fileShareToken;
	}

	public String getFileId() {
		return fileId;
	}

	public void setFileId(String fileId) {
		this.fileId = fileId;
	}

	public String getOwnerId() {
		return ownerId;
	}

	public void setOwnerId(String ownerId) {
		this.ownerId = ownerId;
	}

	public Date getCreated() {
		return created;
	}

	public void setCreated(Date created) {
		this.created = created;
	}

	public Date getExpires() {
		return expires;
	}

	public void setExpires(Date expires) {
		this.expires = expires;
	}
}
