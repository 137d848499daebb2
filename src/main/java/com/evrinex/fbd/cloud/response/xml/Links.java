/*
 * Gathers one Link object per Link child element from SAX events a parent passes down. A Link
 * start at depth zero appends a new Link and makes it current. Start, end and text events below it
 * are handed to the last Link in the list, and the Link end tag clears the current name. Other
 * elements only move the depth counter and are otherwise ignored.
 */
package com.evrinex.fbd.cloud.response.xml;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Links implements Serializable {
	private static final long serialVersionUID = 6196219132001496221L;
	protected List<Link> link;

	// element currently being read and the nesting depth below this node
	private String name_ = null;
	private int deep_ = 0;

    public void startElement(String uri, String localName, String qName, org.xml.sax.Attributes attributes) {
    	if(deep_ > 0){
        	if("Link".equalsIgnoreCase(name_)){
        		int idx = this.getLink().size() - 1;
        		this.getLink().get(idx).startElement(uri, localName, qName, attributes);
        	}
    	}
    	else{
    		String name = com.evrinex.fbd.java.ext.String.isNullOrEmpty(localName) ? qName : localName;
    		if("Link".equalsIgnoreCase(name)){
    			Link item = ObjectFactory.createLink();
    			this.getLink().add(item);
    			this.name_ = name;
    		}
    	}
    	deep_++;
	}
    
    public void endElement(String uri, String localName, String qName) {
    	deep_--;
    	if(deep_ > 0){
        	if("Link".equalsIgnoreCase(name_)){
        		int idx = this.getLink().size() - 1;
        		this.getLink().get(idx).endElement(uri, localName, qName);
        	}
    	}
    	else{
    		String name = com.evrinex.fbd.java.ext.String.isNullOrEmpty(localName) ? qName : localName;
    		if("Link".equalsIgnoreCase(name)){
    			this.name_ = null;
    		}
    	}
	}
    
	/**
	 * Text is forwarded only while inside a Link, so whitespace between Link elements is dropped.
	 */
	public void characters(char[] ch, int start, int length) {
    	if("Link".equalsIgnoreCase(name_)){
    		int idx = this.getLink().size() - 1;
    		this.getLink().get(idx).characters(ch, start, length);
    	}
	}

    /**
     * The list is created on first call, so this never returns null, and the parsing methods rely
     * on that when they append items.
     */
    public List<Link> getLink() {
        if (link == null) {
            link = new ArrayList<Link>();
        }
        return this.link;
     }

}
