package com.evrinex.fbd.cloud.response.xml;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * <p>
 * Java class for Versions complex type.
 * 
 */

public class Versions implements Serializable {
	private static final long serialVersionUID = 6562054415872498829L;

	protected List<StoredItem> version;

	private String name_ = null;
	private int deep_ = 0;
	/**
	 * Same scheme as StorageUsers. Each Version element at depth 0 appends a new StoredItem, and
	 * everything nested inside it goes to that last item. The Version tags themselves are not
	 * forwarded, so the item sees its children at its own depth 0.
	 */
	public void startElement(String uri, String localName, String qName, org.xml.sax.Attributes attributes) {
		if(deep_ > 0) {
			if("Version".equalsIgnoreCase(name_)) {
				final int idx = getVersion().size() - 1;
				getVersion().get(idx).startElement(uri, localName, qName, attributes);
			}
		} else {
			final String name = com.evrinex.fbd.java.ext.String.isNullOrEmpty(localName) ? qName : localName;
			if("Version".equalsIgnoreCase(name)) {
				StoredItem item = ObjectFactory.createStoredItem();
				getVersion().add(item);
				name_ = name;
			}
		}
		deep_++;
	}
	public void endElement(String uri, String localName, String qName) {
		// Decrement before testing so a closing tag is compared at the depth its opening tag had.
		deep_--;
		if(deep_ > 0) {
			if("Version".equalsIgnoreCase(name_)) {
				final int idx = getVersion().size() - 1;
				getVersion().get(idx).endElement(uri, localName, qName);
			}
		} else {
			final String name = com.evrinex.fbd.java.ext.String.isNullOrEmpty(localName) ? qName : localName;
			if("Version".equalsIgnoreCase(name)) {
				name_ = null;
			}
		}
	}
	public void characters(char[] ch, int start, int length) {
		// Text between versions is dropped because name_ is cleared when a Version closes.
		if("Version".equalsIgnoreCase(name_)) {
			final int idx = getVersion().size() - 1;
			getVersion().get(idx).characters(ch, start, length);
		}
	}

	/**
	 * Gets the value of the version property.
	 * 
	 * <p>
	 * This accessor method returns a reference to the live list, not a
	 * snapshot. Therefore any modification you make to the returned list will
	 * be present inside this object. This is why there is not a
	 * <CODE>set</CODE> method for the version property.
	 * 
	 * <p>
	 * For example, to add a new item, do as follows:
	 * 
	 * <pre>
	 * 
	 * 
	 * 
	 * 
	 * 
	 * 
	 * getVersion().add(newItem);
	 * 
	 * 
	 * </pre>
	 * 
	 * 
	 * <p>
	 * Objects of the following type(s) are allowed in the list {@link StoredItem }.
	 * 
	 * 
	 */
	public List<StoredItem> getVersion() {
		if (version == null) {
			version = new ArrayList<StoredItem>();
		}
		return this.version;
	}

}
