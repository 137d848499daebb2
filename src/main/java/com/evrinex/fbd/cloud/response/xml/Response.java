/*
 * Top-level node of a parsed response. It takes SAX events for the children of the response
 * element and stores the paging counts and the error text itself. The Files, Folders, Categories
 * and SharedToken subtrees go to child objects it creates when their start tags arrive. name_
 * records which direct child is open. While depth is above zero, structural events go to the child
 * object of that name, and the matching end tag at depth zero clears the name. Numeric fields are
 * parsed from the accumulated text as it arrives.
 */
package com.evrinex.fbd.cloud.response.xml;

import java.io.Serializable;

public class Response implements Serializable {

	private static final long serialVersionUID = -6200280265246750613L;

	protected Integer itemsPerPage;
    protected Long startIndex;
    protected Long totalResults;
    protected Files files;
    protected Folders folders;
    protected Categories categories;
    protected String error;
    protected SharedToken sharedToken;
    
	// element currently being read and the nesting depth below this node
	private String name_ = null;
	private int deep_ = 0;
	// text of the element being read so far; the parser may hand it over in several pieces
	private String text_ = "";

    /**
     * Names at depth zero are compared with the field names, so only the children of the response
     * element should reach this method. An unknown child is skipped with its whole subtree,
     * because name_ stays null while depth still rises.
     */
    public void startElement(String uri, String localName, String qName, org.xml.sax.Attributes attributes) {
    	this.text_ = "";
    	if(deep_ > 0){
        	if("Files".equalsIgnoreCase(name_)){
        		this.getFiles().startElement(uri, localName, qName, attributes);
        	}
        	else if("Folders".equalsIgnoreCase(name_)){
        		this.getFolders().startElement(uri, localName, qName, attributes);
        	}
        	else if("Categories".equalsIgnoreCase(name_)){
        		this.getCategories().startElement(uri, localName, qName, attributes);
        	}
        	else if("SharedToken".equalsIgnoreCase(name_)){
        		this.getSharedToken().startElement(uri, localName, qName, attributes);
        	}
    	}
    	else{
    		String name = com.evrinex.fbd.java.ext.String.isNullOrEmpty(localName) ? qName : localName;
    		if("itemsPerPage".equalsIgnoreCase(name)){
    			this.name_ = name;
    		}
    		else if("startIndex".equalsIgnoreCase(name)){
    			this.name_ = name;
    		}
    		else if("totalResults".equalsIgnoreCase(name)){
    			this.name_ = name;
    		}
    		else if("Files".equalsIgnoreCase(name)){
    			// A second Files element replaces the first object, so items read under the
    			// earlier one are dropped from the result.
    			this.setFiles(ObjectFactory.createFiles());
    			this.name_ = name;
    		}
    		else if("Folders".equalsIgnoreCase(name)){
    			this.setFolders(ObjectFactory.createFolders());
    			this.name_ = name;
    		}
    		else if("Categories".equalsIgnoreCase(name)){
    			this.setCategories(ObjectFactory.createCategories());
    			this.name_ = name;
    		}
    		else if("error".equalsIgnoreCase(name)){
    			this.name_ = name;
    		}
    		else if("SharedToken".equalsIgnoreCase(name)){
    			this.setSharedToken(ObjectFactory.createSharedToken());
    			this.name_ = name;
    		}
    	}
    	deep_++;
	}
    
    public void endElement(String uri, String localName, String qName) {
    	deep_--;
    	// Depth is decreased before the check, so the end tag of a container such as Files is seen
    	// here at depth zero and is not passed to the child, just as its start tag was not.
    	if(deep_ > 0){
        	if("Files".equalsIgnoreCase(name_)){
        		this.getFiles().endElement(uri, localName, qName);
        	}
        	else if("Folders".equalsIgnoreCase(name_)){
        		this.getFolders().endElement(uri, localName, qName);
        	}
        	else if("Categories".equalsIgnoreCase(name_)){
        		this.getCategories().endElement(uri, localName, qName);
        	}
        	else if("SharedToken".equalsIgnoreCase(name_)){
        		this.getSharedToken().endElement(uri, localName, qName);
        	}
    	}
    	else{
    		String name = com.evrinex.fbd.java.ext.String.isNullOrEmpty(localName) ? qName : localName;
    		if("itemsPerPage".equalsIgnoreCase(name)
    		|| "startIndex".equalsIgnoreCase(name) 
    		|| "totalResults".equalsIgnoreCase(name) 
    		|| "Files".equalsIgnoreCase(name) 
    		|| "Folders".equalsIgnoreCase(name) 
    		|| "Categories".equalsIgnoreCase(name)
    		|| "error".equalsIgnoreCase(name)
    		|| "SharedToken".equalsIgnoreCase(name)){
    			this.name_ = null;
    		}
    	}
	}
    
	public void characters(char[] ch, int start, int length) {
		// Parsing runs on every chunk against the text gathered so far, so a count split as "1"
		// and "20" is set to 1 and then to 120. Text that is not a whole number after trimming,
		// such as "12a", makes parseInt or parseLong throw a NumberFormatException out of this
		// method.
		String s = this.text_ += String.valueOf(ch, start, length);
		if("itemsPerPage".equalsIgnoreCase(this.name_)){
			this.setItemsPerPage(Integer.parseInt(s.trim()));
		}
		else if("startIndex".equalsIgnoreCase(this.name_)){
			this.setStartIndex(Long.parseLong(s.trim()));
		}
		else if("totalResults".equalsIgnoreCase(this.name_)){
			this.setTotalResults(Long.parseLong(s.trim()));
		}
    	else if("Files".equalsIgnoreCase(this.name_)){
    		// Container children get the raw chunk rather than the accumulated text, because each
    		// keeps its own buffer or passes the chunk further down.
    		this.getFiles().characters(ch, start, length);
    	}
    	else if("Folders".equalsIgnoreCase(this.name_)){
    		this.getFolders().characters(ch, start, length);
    	}
    	else if("Categories".equalsIgnoreCase(this.name_)){
    		this.getCategories().characters(ch, start, length);
    	}
    	else if("error".equalsIgnoreCase(this.name_)){
    		// The error text is stored untrimmed, including any whitespace inside the element.
    		this.setError(s);
    	}
    	else if("SharedToken".equalsIgnoreCase(this.name_)){
    		this.getSharedToken().characters(ch, start, length);
    	}
	}
	
    public Integer getItemsPerPage() {
        return this.itemsPerPage;
     }
     
    public void setItemsPerPage(Integer value) {
        this.itemsPerPage = value;
     }
     
    public Long getStartIndex() {
        return this.startIndex;
     }
     
     public void setStartIndex(Long value) {
        this.startIndex = value;
     }
     
    public Long getTotalResults() {
        return this.totalResults;
     }
     
    public void setTotalResults(Long value) {
        this.totalResults = value;
     }
     
    /**
     * Returns null until a Files start tag has been seen. The delegation branches call it only
     * after that, because name_ can equal Files only once the object has been set.
     */
    public Files getFiles() {
        return this.files;
     }
     
     public void setFiles(Files value) {
        this.files = value;
     }
     
    public Folders getFolders() {
        return this.folders;
     }
     
     public void setFolders(Folders value) {
        this.folders = value;
     }
     
    public Categories getCategories() {
        return this.categories;
     }
     
     public void setCategories(Categories value) {
        this.categories = value;
     }
     
	public String getError() {
		return error;
	}

	public void setError(String error) {
		this.error = error;
	}

	public SharedToken getSharedToken() {
		return sharedToken;
	}

	public void setSharedToken(SharedToken sharedToken) {
		this.sharedToken = sharedToken;
	}
}
