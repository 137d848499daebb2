package com.evrinex.fbd.cloud.response.xml;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

/**
 * Item built from SAX events. Simple elements at depth 0 fill fields from their text. Complex
 * elements (Attributes, Versions, Categories, Links, AccessControlList, Owner, SharedBy) get a
 * fresh object, which receives every nested event until it closes. Element names match ignoring
 * case.
 */
public class StoredItem implements Serializable {
	private static final long serialVersionUID = -9206960194474275833L;

	// one formatter per thread (SimpleDateFormat is not thread-safe); the stamps are in CST, as FBDUtil reads them.
	// SharedToken reads its stamps with it too
	final static ThreadLocal<SimpleDateFormat> DATE = new ThreadLocal<SimpleDateFormat>() {
		@Override
		protected SimpleDateFormat initialValue() {
			// The trailing 'Z' is quoted, so it must appear as a literal letter and is not read as
			// a zone. The time of day is taken in the zone set below. Text without the
			// milliseconds part or without the final Z does not parse.
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
			format.setTimeZone(TimeZone.getTimeZone("CST"));
			return format;
		}
	};

	protected Attributes attributes;
	protected String name;
	protected String id;
	protected String versionId;
	protected String parentId;
	protected String ownerId;
	protected String ownerName;
	protected String serviceId;
	protected Date created;
	protected Date modified;
	protected String hash;
	protected String itemType;
	protected String status;
	protected Long fileSize;
	protected String mimeType;
	protected String fileExtension;
	protected String signedURL;
	protected Versions versions;
	protected Categories categories;
	protected Links links;
	protected String acl;
	protected AccessControlList accessControlList;
	protected StorageUser sharedBy;
	protected String accessLevel;
	protected StorageUser owner;

	/**
	 * Name of the open depth-0 element, spelled as in the document; null between elements. deep_
	 * is the nesting depth relative to this item.
	 */
	private String name_ = null;
	private int deep_ = 0;
	// text of the element being read so far; the parser may hand it over in several pieces
	private String text_ = "";

	public void startElement(String uri, String localName, String qName, org.xml.sax.Attributes attributes) {
		// Reset on every start tag, nested ones included, so text of an earlier element never
		// joins the next one. A repeated simple element therefore overwrites the earlier value
		// instead of appending to it.
		this.text_ = "";
		// Inside an open complex child, every start tag goes to that child. Tags nested inside a
		// simple element are ignored apart from the text reset above.
		if (deep_ > 0) {
			if ("Attributes".equalsIgnoreCase(name_)) {
				this.getAttributes().startElement(uri, localName, qName, attributes);
			} else if ("Versions".equalsIgnoreCase(name_)) {
				this.getVersions().startElement(uri, localName, qName, attributes);
			} else if ("Categories".equalsIgnoreCase(name_)) {
				this.getCategories().startElement(uri, localName, qName, attributes);
			} else if ("Links".equalsIgnoreCase(name_)) {
				this.getLinks().startElement(uri, localName, qName, attributes);
			} else if ("AccessControlList".equalsIgnoreCase(name_)) {
				this.getAccessControlList().startElement(uri, localName, qName, attributes);
			} else if ("Owner".equalsIgnoreCase(name_)) {
				this.getOwner().startElement(uri, localName, qName, attributes);
			} else if ("SharedBy".equalsIgnoreCase(name_)) {
				this.getSharedBy().startElement(uri, localName, qName, attributes);
			}
		} else {
			String name = com.evrinex.fbd.java.ext.String.isNullOrEmpty(localName) ? qName : localName;
			// Each complex element replaces any object from an earlier occurrence, so with
			// duplicates only the last one is kept.
			if ("Attributes".equalsIgnoreCase(name)) {
				this.setAttributes(ObjectFactory.createAttributes());
				this.name_ = name;
			} else if ("name".equalsIgnoreCase(name)) {
				this.name_ = name;
			} else if ("id".equalsIgnoreCase(name)) {
				this.name_ = name;
			} else if ("versionId".equalsIgnoreCase(name)) {
				this.name_ = name;
			} else if ("parentId".equalsIgnoreCase(name)) {
				this.name_ = name;
			} else if ("ownerId".equalsIgnoreCase(name)) {
				this.name_ = name;
			} else if ("ownerName".equalsIgnoreCase(name)) {
				this.name_ = name;
			} else if ("serviceId".equalsIgnoreCase(name)) {
				this.name_ = name;
			} else if ("created".equalsIgnoreCase(name)) {
				this.name_ = name;
			} else if ("modified".equalsIgnoreCase(name)) {
				this.name_ = name;
			} else if ("hash".equalsIgnoreCase(name)) {
				this.name_ = name;
			} else if ("itemType".equalsIgnoreCase(name)) {
				this.name_ = name;
			} else if ("status".equalsIgnoreCase(name)) {
				this.name_ = name;
			} else if ("fileSize".equalsIgnoreCase(name)) {
				this.name_ = name;
			} else if ("mimeType".equalsIgnoreCase(name)) {
				this.name_ = name;
			} else if ("fileExtension".equalsIgnoreCase(name)) {
				this.name_ = name;
			} else if ("signedURL".equalsIgnoreCase(name)) {
				this.name_ = name;
			} else if ("Versions".equalsIgnoreCase(name)) {
				this.setVersions(ObjectFactory.createVersions());
				this.name_ = name;
			} else if ("Categories".equalsIgnoreCase(name)) {
				this.setCategories(ObjectFactory.createCategories());
				this.name_ = name;
			} else if ("Links".equalsIgnoreCase(name)) {
				this.setLinks(ObjectFactory.createLinks());
				this.name_ = name;
			} else if ("acl".equalsIgnoreCase(name)) {
				this.name_ = name;
			} else if ("AccessControlList".equalsIgnoreCase(name)) {
				this.setAccessControlList(ObjectFactory.createAccessControlList());
				this.name_ = name;
			} else if ("SharedBy".equalsIgnoreCase(name)) {
				this.setSharedBy(ObjectFactory.createStorageUser());
				this.name_ = name;
			} else if ("accessLevel".equalsIgnoreCase(name)) {
				this.name_ = name;
			} else if ("Owner".equalsIgnoreCase(name)) {
				this.setOwner(ObjectFactory.createStorageUser());
				this.name_ = name;
			}
		}
		deep_++;
	}

	public void endElement(String uri, String localName, String qName) {
		// Decrement before testing so the closing tag of a depth-0 element is handled here and not
		// forwarded into the child object it opened.
		deep_--;
		if (deep_ > 0) {
			if ("Attributes".equalsIgnoreCase(name_)) {
				this.getAttributes().endElement(uri, localName, qName);
			} else if ("Versions".equalsIgnoreCase(name_)) {
				this.getVersions().endElement(uri, localName, qName);
			} else if ("Categories".equalsIgnoreCase(name_)) {
				this.getCategories().endElement(uri, localName, qName);
			} else if ("Links".equalsIgnoreCase(name_)) {
				this.getLinks().endElement(uri, localName, qName);
			} else if ("AccessControlList".equalsIgnoreCase(name_)) {
				this.getAccessControlList().endElement(uri, localName, qName);
			} else if ("Owner".equalsIgnoreCase(name_)) {
				this.getOwner().endElement(uri, localName, qName);
			} else if ("SharedBy".equalsIgnoreCase(name_)) {
				this.getSharedBy().endElement(uri, localName, qName);
			}
		} else {
			String name = com.evrinex.fbd.java.ext.String.isNullOrEmpty(localName) ? qName : localName;
			// Clearing name_ keeps whitespace after the closing tag from reaching the field.
			if ("Attributes".equalsIgnoreCase(name)) {
				name_ = null;
			} else if ("name".equalsIgnoreCase(name)) {
				name_ = null;
			} else if ("id".equalsIgnoreCase(name)) {
				name_ = null;
			} else if ("versionId".equalsIgnoreCase(name)) {
				name_ = null;
			} else if ("parentId".equalsIgnoreCase(name)) {
				name_ = null;
			} else if ("ownerId".equalsIgnoreCase(name)) {
				name_ = null;
			} else if ("ownerName".equalsIgnoreCase(name)) {
				name_ = null;
			} else if ("serviceId".equalsIgnoreCase(name)) {
				name_ = null;
			} else if ("created".equalsIgnoreCase(name)) {
				name_ = null;
			} else if ("modified".equalsIgnoreCase(name)) {
				name_ = null;
			} else if ("hash".equalsIgnoreCase(name)) {
				name_ = null;
			} else if ("itemType".equalsIgnoreCase(name)) {
				name_ = null;
			} else if ("status".equalsIgnoreCase(name)) {
				name_ = null;
			} else if ("fileSize".equalsIgnoreCase(name)) {
				name_ = null;
			} else if ("mimeType".equalsIgnoreCase(name)) {
				name_ = null;
			} else if ("fileExtension".equalsIgnoreCase(name)) {
				name_ = null;
			} else if ("signedURL".equalsIgnoreCase(name)) {
				name_ = null;
			} else if ("Versions".equalsIgnoreCase(name)) {
				name_ = null;
			} else if ("Categories".equalsIgnoreCase(name)) {
				name_ = null;
			} else if ("Links".equalsIgnoreCase(name)) {
				name_ = null;
			} else if ("acl".equalsIgnoreCase(name)) {
				name_ = null;
			} else if ("AccessControlList".equalsIgnoreCase(name)) {
				name_ = null;
			} else if ("SharedBy".equalsIgnoreCase(name)) {
				name_ = null;
			} else if ("accessLevel".equalsIgnoreCase(name)) {
				name_ = null;
			} else if ("Owner".equalsIgnoreCase(name)) {
				name_ = null;
			}
		}
	}

	public void characters(char[] ch, int start, int length) {
		// Accumulates across calls and assigns the accumulated text on each call, so after the
		// last piece the field holds the whole value. For example, a name delivered as "ab" then
		// "c" is set to "ab", then to "abc".
		String value = this.text_ += java.lang.String.valueOf(ch, start, length);

		if ("Attributes".equalsIgnoreCase(name_)) {
			// Complex children get only this piece, not the accumulated text; joining the pieces
			// is left to the child.
			this.getAttributes().characters(ch, start, length);
		} else if ("name".equalsIgnoreCase(name_)) {
			this.setName(value);
		} else if ("id".equalsIgnoreCase(name_)) {
			this.setId(value);
		} else if ("versionId".equalsIgnoreCase(name_)) {
			this.setVersionId(value);
		} else if ("parentId".equalsIgnoreCase(name_)) {
			this.setParentId(value);
		} else if ("ownerId".equalsIgnoreCase(name_)) {
			this.setOwnerId(value);
		} else if ("ownerName".equalsIgnoreCase(name_)) {
			this.setOwnerName(value);
		} else if ("serviceId".equalsIgnoreCase(name_)) {
			this.setServiceId(value);
		} else if ("created".equalsIgnoreCase(name_)) {
			// Parsed again for every piece. An incomplete piece fails to parse; the failure is
			// printed and created keeps its previous value, so only the complete text sets it.
			try {
				this.setCreated(DATE.get().parse(value));
			} catch (ParseException e) {
				e.printStackTrace();
			}
		} else if ("modified".equalsIgnoreCase(name_)) {
			// Same as created: a failed parse is printed and the previous value is kept.
			try {
				this.setModified(DATE.get().parse(value));
			} catch (ParseException e) {
				e.printStackTrace();
			}
		} else if ("hash".equalsIgnoreCase(name_)) {
			this.setHash(value);
		} else if ("itemType".equalsIgnoreCase(name_)) {
			this.setItemType(value);
		} else if ("status".equalsIgnoreCase(name_)) {
			this.setStatus(value);
		} else if ("fileSize".equalsIgnoreCase(name_)) {
			// The text must be decimal digits with an optional sign, no surrounding whitespace,
			// and within the long range. Anything else throws NumberFormatException out of this
			// handler. Split text is parsed per piece, for example "12" then "1234" sets 12 and
			// then 1234.
			this.setFileSize(Long.parseLong(value));
		} else if ("mimeType".equalsIgnoreCase(name_)) {
			this.setMimeType(value);
		} else if ("fileExtension".equalsIgnoreCase(name_)) {
			this.setFileExtension(value);
		} else if ("signedURL".equalsIgnoreCase(name_)) {
			this.setSignedURL(value);
		} else if ("Versions".equalsIgnoreCase(name_)) {
			this.getVersions().characters(ch, start, length);
		} else if ("Categories".equalsIgnoreCase(name_)) {
			this.getCategories().characters(ch, start, length);
		} else if ("Links".equalsIgnoreCase(name_)) {
			this.getLinks().characters(ch, start, length);
		} else if ("acl".equalsIgnoreCase(name_)) {
			this.setAcl(value);
		} else if ("AccessControlList".equalsIgnoreCase(name_)) {
			this.getAccessControlList().characters(ch, start, length);
		} else if ("SharedBy".equalsIgnoreCase(name_)) {
			// SharedBy and Owner are separate StorageUser objects even though they share a type.
			this.getSharedBy().characters(ch, start, length);
		} else if ("accessLevel".equalsIgnoreCase(name_)) {
			this.setAccessLevel(value);
		} else if ("Owner".equalsIgnoreCase(name_)) {
			this.getOwner().characters(ch, start, length);
		}
	}

	/**
	 * Gets the value of the attributes property.
	 * 
	 * @return possible object is {@link Attributes }
	 * 
	 */
	public Attributes getAttributes() {
		return attributes;
	}

	/**
	 * Sets the value of the attributes property.
	 * 
	 * @param value
	 *            allowed object is {@link Attributes }
	 * 
	 */
	public void setAttributes(Attributes value) {
		this.attributes = value;
	}

	/**
	 * Gets the value of the name property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getName() {
		return name;
	}

	/**
	 * Sets the value of the name property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setName(String value) {
		this.name = value;
	}

	/**
	 * Gets the value of the id property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getId() {
		return id;
	}

	/**
	 * Sets the value of the id property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setId(String value) {
		this.id = value;
	}

	/**
	 * Gets the value of the versionId property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getVersionId() {
		return versionId;
	}

	/**
	 * Sets the value of the versionId property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setVersionId(String value) {
		this.versionId = value;
	}

	/**
	 * Gets the value of the parentId property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getParentId() {
		return parentId;
	}

	/**
	 * Sets the value of the parentId property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setParentId(String value) {
		this.parentId = value;
	}

	/**
	 * Gets the value of the ownerId property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getOwnerId() {
		return ownerId;
	}

	/**
	 * Sets the value of the ownerId property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setOwnerId(String value) {
		this.ownerId = value;
	}

	/**
	 * Gets the value of the ownerName property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getOwnerName() {
		return ownerName;
	}

	/**
	 * Sets the value of the ownerName property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setOwnerName(String value) {
		this.ownerName = value;
	}

	/**
	 * Gets the value of the serviceId property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getServiceId() {
		return serviceId;
	}

	/**
	 * Sets the value of the serviceId property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setServiceId(String value) {
		this.serviceId = value;
	}

	/**
	 * Gets the value of the created property.
	 * 
	 * @return possible object is {@link Date }
	 * 
	 */
	public Date getCreated() {
		return created;
	}

	/**
	 * Sets the value of the created property.
	 * 
	 * @param value
	 *            allowed object is {@link Date }
	 * 
	 */
	public void setCreated(Date value) {
		this.created = value;
	}

	/**
	 * Gets the value of the modified property.
	 * 
	 * @return possible object is {@link Date }
	 * 
	 */
	public Date getModified() {
		return modified;
	}

	/**
	 * Sets the value of the modified property.
	 * 
	 * @param value
	 *            allowed object is {@link Date }
	 * 
	 */
	public void setModified(Date value) {
		this.modified = value;
	}

	/**
	 * Gets the value of the hash property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getHash() {
		return hash;
	}

	/**
	 * Sets the value of the hash property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setHash(String value) {
		this.hash = value;
	}

	/**
	 * Gets the value of the itemType property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getItemType() {
		return itemType;
	}

	/**
	 * Sets the value of the itemType property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setItemType(String value) {
		this.itemType = value;
	}

	/**
	 * Gets the value of the status property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getStatus() {
		return status;
	}

	/**
	 * Sets the value of the status property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setStatus(String value) {
		this.status = value;
	}

	/**
	 * Gets the value of the fileSize property.
	 * 
	 * @return possible object is {@link Long }
	 * 
	 */
	public Long getFileSize() {
		// Null when no fileSize element was read or the element had no text.
		return fileSize;
	}

	/**
	 * Sets the value of the fileSize property.
	 * 
	 * @param value
	 *            allowed object is {@link Long }
	 * 
	 */
	public void setFileSize(Long value) {
		this.fileSize = value;
	}

	/**
	 * Gets the value of the mimeType property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getMimeType() {
		return mimeType;
	}

	/**
	 * Sets the value of the mimeType property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setMimeType(String value) {
		this.mimeType = value;
	}

	/**
	 * Gets the value of the fileExtension property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getFileExtension() {
		return fileExtension;
	}

	/**
	 * Sets the value of the fileExtension property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setFileExtension(String value) {
		this.fileExtension = value;
	}

	/**
	 * Gets the value of the signedURL property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getSignedURL() {
		return signedURL;
	}

	/**
	 * Sets the value of the signedURL property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setSignedURL(String value) {
		this.signedURL = value;
	}

	/**
	 * Gets the value of the versions property.
	 * 
	 * @return possible object is {@link Versions }
	 * 
	 */
	public Versions getVersions() {
		return versions;
	}

	/**
	 * Sets the value of the versions property.
	 * 
	 * @param value
	 *            allowed object is {@link Versions }
	 * 
	 */
	public void setVersions(Versions value) {
		this.versions = value;
	}

	/**
	 * Gets the value of the categories property.
	 * 
	 * @return possible object is {@link Categories }
	 * 
	 */
	public Categories getCategories() {
		return categories;
	}

	/**
	 * Sets the value of the categories property.
	 * 
	 * @param value
	 *            allowed object is {@link Categories }
	 * 
	 */
	public void setCategories(Categories value) {
		this.categories = value;
	}

	/**
	 * Gets the value of the links property.
	 * 
	 * @return possible object is {@link Links }
	 * 
	 */
	public Links getLinks() {
		return links;
	}

	/**
	 * Sets the value of the links property.
	 * 
	 * @param value
	 *            allowed object is {@link Links }
	 * 
	 */
	public void setLinks(Links value) {
		this.links = value;
	}

	/**
	 * Gets the value of the acl property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getAcl() {
		return acl;
	}

	/**
	 * Sets the value of the acl property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setAcl(String value) {
		this.acl = value;
	}

	/**
	 * Gets the value of the accessControlList property.
	 * 
	 * @return possible object is {@link AccessControlList }
	 * 
	 */
	public AccessControlList getAccessControlList() {
		return accessControlList;
	}

	/**
	 * Sets the value of the accessControlList property.
	 * 
	 * @param value
	 *            allowed object is {@link AccessControlList }
	 * 
	 */
	public void setAccessControlList(AccessControlList value) {
		this.accessControlList = value;
	}

	/**
	 * Gets the value of the sharedBy property.
	 * 
	 * @return possible object is {@link StorageUser }
	 * 
	 */
	public StorageUser getSharedBy() {
		return sharedBy;
	}

	/**
	 * Sets the value of the sharedBy property.
	 * 
	 * @param value
	 *            allowed object is {@link StorageUser }
	 * 
	 */
	public void setSharedBy(StorageUser value) {
		this.sharedBy = value;
	}

	/**
	 * Gets the value of the accessLevel property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getAccessLevel() {
		return accessLevel;
	}

	/**
	 * Sets the value of the accessLevel property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setAccessLevel(String value) {
		this.accessLevel = value;
	}

	/**
	 * Gets the value of the owner property.
	 * 
	 * @return possible object is {@link StorageUser }
	 * 
	 */
	public StorageUser getOwner() {
		return owner;
	}

	/**
	 * Sets the value of the owner property.
	 * 
	 * @param value
	 *            allowed object is {@link StorageUser }
	 * 
	 */
	public void setOwner(StorageUser value) {
		this.owner = value;
	}

}
