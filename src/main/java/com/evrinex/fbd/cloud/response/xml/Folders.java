/*
 * Builds a list of StoredItem objects, one per Folder child element, from SAX events that a parent
 * handler forwards. A Folder start at depth zero appends a fresh item and marks Folder as current.
 * Deeper start, end and text events are then routed to the last item until the matching end tag
 * clears the mark.
 */
package com.evrinex.fbd.cloud.response.xml;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Folders implements Serializable {
    
	private static final long serialVersionUID = 8470951665537740292L;
	protected List<StoredItem> folder;
    
	// element currently being read and the nesting depth below this node
	private String name_ = null;
	private int deep_ = 0;

    /**
     * Elements other than Folder at depth zero are not recorded, yet depth still rises, so their
     * whole subtree is skipped: name_ stays null and nothing below it is forwarded.
     */
    public void startElement(String uri, String localName, String qName, org.xml.sax.Attributes attributes) {
    	if(deep_ > 0){
        	if("Folder".equalsIgnoreCase(name_)){
        		int idx = this.getFoldersList().size() - 1;
        		this.getFoldersList().get(idx).startElement(uri, localName, qName, attributes);
        	}
    	}
    	else{
    		String name = com.evrinex.fbd.java.ext.String.isNullOrEmpty(localName) ? qName : localName;
    		if("Folder".equalsIgnoreCase(name)){
    			StoredItem item = ObjectFactory.createStoredItem();
    			this.getFoldersList().add(item);
    			this.name_ = name;
    		}
    	}
    	deep_++;
	}
    
    public void endElement(String uri, String localName, String qName) {
    	deep_--;
    	if(deep_ > 0){
        	if("Folder".equalsIgnoreCase(name_)){
        		int idx = this.getFoldersList().size() - 1;
        		this.getFoldersList().get(idx).endElement(uri, localName, qName);
        	}
    	}
    	else{
    		String name = com.evrinex.fbd.java.ext.String.isNullOrEmpty(localName) ? qName : localName;
    		if("Folder".equalsIgnoreCase(name)){
    			this.name_ = null;
    		}
    	}
	}
    
	public void characters(char[] ch, int start, int length) {
    	if("Folder".equalsIgnoreCase(name_)){
    		int idx = this.getFoldersList().size() - 1;
    		this.getFoldersList().get(idx).characters(ch, start, length);
    	}
	}

    /**
     * Creates the list on first use, so callers get an empty list rather than null when no Folder
     * element was seen.
     */
    public List<StoredItem> getFoldersList() {
        if (folder == null) {
            folder = new ArrayList<StoredItem>();
        }
        return this.folder;
    }

}
