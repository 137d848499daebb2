/*
 * Holds one link's values, read from the text of its direct child elements as a Links handler
 * forwards SAX events. A start tag at depth zero whose name matches one of the nine fields,
 * ignoring case, becomes the current element. Text events then accumulate and are copied into the
 * matching field, and the end tag clears the current element. Every value is kept as a String,
 * including width, height, length and order, so callers must convert numbers themselves.
 */
package com.evrinex.fbd.cloud.response.xml;

import java.io.Serializable;

public class Link implements Serializable {

	private static final long serialVersionUID = 9106824046113581435L;
	protected String id;
    protected String name;
    protected String rel;
    protected String href;
    protected String type;
    protected String width;
    protected String height;
    protected String length;
    protected String order;
    
	// element currently being read and the nesting depth below this node
	private String name_ = null;
	private int deep_ = 0;
	// text of the element being read so far; the parser may hand it over in several pieces
	private String text_ = "";

    public void startElement(String uri, String localName, String qName, org.xml.sax.Attributes attributes) {
    	// Each new element starts with empty text, so text left from a previous field, or
    	// whitespace between elements, does not leak into the next value.
    	this.text_ = "";
    	if(deep_ <= 0){
    		String name = com.evrinex.fbd.java.ext.String.isNullOrEmpty(localName) ? qName : localName;
    		if("id".equalsIgnoreCase(name) || "name".equalsIgnoreCase(name) 
    		|| "rel".equalsIgnoreCase(name) || "href".equalsIgnoreCase(name) 
    		|| "type".equalsIgnoreCase(name) || "width".equalsIgnoreCase(name)
    		|| "height".equalsIgnoreCase(name) || "length".equalsIgnoreCase(name)
    		|| "order".equalsIgnoreCase(name)){
    			this.name_ = name;
    		}
    	}
    	deep_++;
	}
    
    public void endElement(String uri, String localName, String qName) {
    	deep_--;
    	// Depth is lowered first, so the end tag of a direct child is tested at depth zero, the
    	// same level at which its start tag was matched.
    	if(deep_ <= 0){
    		String name = com.evrinex.fbd.java.ext.String.isNullOrEmpty(localName) ? qName : localName;
    		if("id".equalsIgnoreCase(name) || "name".equalsIgnoreCase(name) 
    		|| "rel".equalsIgnoreCase(name) || "href".equalsIgnoreCase(name) 
    		|| "type".equalsIgnoreCase(name) || "width".equalsIgnoreCase(name)
    		|| "height".equalsIgnoreCase(name) || "length".equalsIgnoreCase(name)
    		|| "order".equalsIgnoreCase(name)){
    			this.name_ = null;
    		}
    	}
	}
    
	/**
	 * Text that arrives while no known field is current, such as whitespace between elements, is
	 * still added to text_ but changes no field. An element with no text never reaches a setter,
	 * so its field keeps its earlier value, null at first.
	 */
	public void characters(char[] ch, int start, int length) {
		String s = this.text_ += String.valueOf(ch, start, length);
		if("id".equalsIgnoreCase(this.name_)){
			this.setId(s);
		}
		else if("name".equalsIgnoreCase(this.name_)){
			this.setName(s);
		}
		else if("rel".equalsIgnoreCase(this.name_)){
			this.setRel(s);
		}
		else if("href".equalsIgnoreCase(this.name_)){
			this.setHref(s);
		}
		else if("type".equalsIgnoreCase(this.name_)){
			this.setType(s);
		}
		else if("width".equalsIgnoreCase(this.name_)){
			this.setWidth(s);
		}
		else if("height".equalsIgnoreCase(this.name_)){
			this.setHeight(s);
		}
		else if("length".equalsIgnoreCase(this.name_)){
			this.setLength(s);
		}
		else if("order".equalsIgnoreCase(this.name_)){
			this.setOrder(s);
		}
	}

    public String getId() {
        return this.id;
     }
     
    public void setId(String value) {
        this.id = value;
     }
     
    public String getName() {
        return this.name;
     }
     
    public void setName(String value) {
        this.name = value;
     }
     
    public String getRel() {
        return this.rel;
     }
     
    public void setRel(String value) {
        this.rel = value;
     }
     
    public String getHref() {
        return this.href;
     }
     
    public void setHref(String value) {
        this.href = value;
     }
     
    public String getType() {
        return this.type;
     }
     
    public void setType(String value) {
        this.type = value;
     }
     
    public String getWidth() {
        return this.width;
     }
     
    public void setWidth(String value) {
        this.width = value;
     }
     
    public String getHeight() {
        return this.height;
     }
     
    public void setHeight(String value) {
        this.height = value;
     }
     
    public String getLength() {
        return this.length;
     }
     
    public void setLength(String value) {
        this.length = value;
     }

     public String getOrder() {
        return this.order;
     }
     
    public void setOrder(String value) {
        this.order = value;
     }

}
