/*
 * Collects the File child elements of a files node into a list of StoredItem objects as a parent
 * handler forwards SAX events to it. Each File start tag seen at depth zero appends a new item.
 * Every start, end and text event nested inside that File then goes to the last item in the list.
 * So items fill in document order, and only the newest one receives events.
 */
package com.evrinex.fbd.cloud.response.xml;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Files implements Serializable {
    
	private static final long serialVersionUID = -7698047681510295861L;
	protected List<StoredItem> file;
    
	// element currently being read and the nesting depth below this node
	private String name_ = null;
	private int deep_ = 0;

    public void startElement(String uri, String localName, String qName, org.xml.sax.Attributes attributes) {
    	if(deep_ > 0){
        	if("File".equalsIgnoreCase(name_)){
        		// The File being read is always the last one appended, because an item is added
        		// only when its start tag arrives at depth zero.
        		int idx = this.getFilesList().size() - 1;
        		this.getFilesList().get(idx).startElement(uri, localName, qName, attributes);
        	}
    	}
    	else{
    		String name = com.evrinex.fbd.java.ext.String.isNullOrEmpty(localName) ? qName : localName;
    		if("File".equalsIgnoreCase(name)){
    			StoredItem item = ObjectFactory.createStoredItem();
    			this.getFilesList().add(item);
    			this.name_ = name;
    		}
    	}
    	deep_++;
	}
    
    public void endElement(String uri, String localName, String qName) {
    	// Depth drops before the test, so the closing tag of a File lands in the else branch and
    	// is not passed to its item, just as its start tag was not.
    	deep_--;
    	if(deep_ > 0){
        	if("File".equalsIgnoreCase(name_)){
        		int idx = this.getFilesList().size() - 1;
        		this.getFilesList().get(idx).endElement(uri, localName, qName);
        	}
    	}
    	else{
    		String name = com.evrinex.fbd.java.ext.String.isNullOrEmpty(localName) ? qName : localName;
    		if("File".equalsIgnoreCase(name)){
    			this.name_ = null;
    		}
    	}
	}
    
	public void characters(char[] ch, int start, int length) {
    	if("File".equalsIgnoreCase(name_)){
    		int idx = this.getFilesList().size() - 1;
    		this.getFilesList().get(idx).characters(ch, start, length);
    	}
	}

    public List<StoredItem> getFilesList() {
        if (file == null) {
            file = new ArrayList<StoredItem>();
        }
        return this.file;
    }

}
