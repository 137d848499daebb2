package com.evrinex.fbd.cloud.response.xml;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Builds a list of users from SAX events passed down by an enclosing handler. deep_ counts the
 * elements opened since this object started receiving events, so depth 0 is a direct child.
 */
public class StorageUsers implements Serializable {
	private static final long serialVersionUID = -8615564949903445977L;

	protected List<StorageUser> user;

	private String name_ = null;
	private int deep_ = 0;

	public void startElement(String uri, String localName, String qName, org.xml.sax.Attributes attributes) {
		if (deep_ > 0) {
			if ("User".equalsIgnoreCase(name_)) {
				// Events inside a User go to the last list entry, since only the newest user can
				// be open. name_ is set only after an add, so the list is not empty here.
				int idx = this.getUser().size() - 1;
				this.getUser().get(idx).startElement(uri, localName, qName, attributes);
			}
		} else {
			String name = com.evrinex.fbd.java.ext.String.isNullOrEmpty(localName) ? qName : localName;
			if ("User".equalsIgnoreCase(name)) {
				StorageUser item = ObjectFactory.createStorageUser();
				this.getUser().add(item);
				this.name_ = name;
			}
		}
		deep_++;
	}

	public void endElement(String uri, String localName, String qName) {
		// Decrement before testing so a closing User tag is seen at depth 0, like its opening tag,
		// and is not forwarded to the user.
		deep_--;
		if (deep_ > 0) {
			if ("User".equalsIgnoreCase(name_)) {
				int idx = this.getUser().size() - 1;
				this.getUser().get(idx).endElement(uri, localName, qName);
			}
		} else {
			String name = com.evrinex.fbd.java.ext.String.isNullOrEmpty(localName) ? qName : localName;
			if ("User".equalsIgnoreCase(name)) {
				name_ = null;
			}
		}
	}

	public void characters(char[] ch, int start, int length) {
		if ("User".equalsIgnoreCase(name_)) {
			int idx = this.getUser().size() - 1;
			this.getUser().get(idx).characters(ch, start, length);
		}
	}

	/**
	 * Gets the value of the user property.
	 * 
	 * <p>
	 * This accessor method returns a reference to the live list, not a
	 * snapshot. Therefore any modification you make to the returned list will
	 * be present inside this object. This is why there is not a
	 * <CODE>set</CODE> method for the user property.
	 * 
	 * <p>
	 * For example, to add a new item, do as follows:
	 * 
	 * <pre>
	 * 
	 * 
	 * getUser().add(newItem);
	 * 
	 * 
	 * </pre>
	 * 
	 * 
	 * <p>
	 * Objects of the following type(s) are allowed in the list {@link StorageUser }.
	 * 
	 * 
	 */
	public List<StorageUser> getUser() {
		if (user == null)
			user = new ArrayList<StorageUser>();
		return this.user;
	}

}
