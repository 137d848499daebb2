/*
 * Parses an XML string once, in the constructor, into a DOM document and keeps one XPath object,
 * and every query method then evaluates XPath expressions against that shared document through
 * read. GetFoldersInfo and GetFilesInfo turn each Folder or File element's child elements into a
 * map with upper-case keys. They sort those maps newest-modified first through a priority queue
 * keyed by a hidden millisecond value, which they strip before returning. The three lookup methods
 * quote their argument with toXPathLiteral and return the text of the first match, or an empty
 * string. Failures are logged or printed, and the methods return whatever was gathered.
 */
package com.evrinex.fbd.utils;

import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.PriorityQueue;

import javax.xml.namespace.QName;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpression;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class XMLResponseParser {
	
	/**
	 * Both stay null if parsing in initObjects fails, so read then throws a NullPointerException,
	 * which the public methods' catch blocks absorb.
	 */
	private XPath xPath;
	private Document xmlDocument;
	private String xmlFile;
	/**
	 * Map key holding the parsed modification time as epoch milliseconds, or "0" when parsing
	 * fails; it is used only for queue ordering and is removed before results are returned.
	 */
	private static final String MODIFIED_INTERNAL_TRANSLATED = "MODIFIED_INTERNAL_$%^";

	public List<Map<String, String>> GetFoldersInfo()
			throws ParserConfigurationException, SAXException, IOException,
			XPathExpressionException {
		// The larger timestamp sorts first, so poll yields the newest entry: comparing 2000 with
		// 1000 gives -1. Equal values give 1, never 0, so ties come out in no fixed order.
		PriorityQueue<Map<String, String>> queueInfos = new PriorityQueue<Map<String, String>>(
				10, new Comparator<Map<String, String>>() {
					@Override
					public int compare(Map<String, String> att1,
							Map<String, String> att2) {
						return Long.parseLong(att1
								.get(MODIFIED_INTERNAL_TRANSLATED)) > Long
								.parseLong(att2
										.get(MODIFIED_INTERNAL_TRANSLATED)) ? -1
								: 1;
					}
				});
		try {
			NodeList folderList = (NodeList) read("//Folder",
					XPathConstants.NODESET);
			int listLength = folderList.getLength();
			for (int i = 0; i < listLength; i++) {
				Date key = null;
				Map<String, String> mapInfo = new HashMap<String, String>();
				// Child nodes include whitespace text nodes, which the Element check below skips.
				NodeList nodeList = folderList.item(i).getChildNodes();
				int nodeListLength = nodeList.getLength();
				for (int j = 0; j < nodeListLength; j++) {
					Node node = nodeList.item(j);
					if (node instanceof Element) {
						// Tag names match case-insensitively, and a repeated child overwrites the
						// earlier value.
						if ("id".equalsIgnoreCase(node.getNodeName())) {
							mapInfo.put("ID", node.getTextContent());
						}						
						if ("name".equalsIgnoreCase(node.getNodeName())) {
							mapInfo.put("NAME", node.getTextContent());
						}
						if ("modified".equalsIgnoreCase(node.getNodeName())) {
							String dateText = node.getTextContent();
							// For example, "2013-05-01T10:20:30.123Z" becomes
							// "2013-05-01-10:20:30.123", which fits the pattern. Text without
							// milliseconds does not fit and fails to parse.
							dateText = dateText.replace("T", "-");
							dateText = dateText.replace("Z", "");
							// Parsed in the default time zone; only the relative order of the
							// results is used.
							DateFormat sdf = new SimpleDateFormat(
									"yyyy-MM-dd-HH:mm:ss.SSS");
							try {
								key = sdf.parse(dateText);
							} catch (Exception ex) {
								Log.e("GetFoldersInfo DateFormat Exception", ex.getMessage(), ex);
							}
							mapInfo.put("MODIFIED", node.getTextContent());
							// A failed parse leaves key null, stored as 0, so that entry sorts
							// after all dated ones.
							mapInfo.put(MODIFIED_INTERNAL_TRANSLATED, String.valueOf(key == null ? 0 : key.getTime()));
						}
						if ("extension".equalsIgnoreCase(node.getNodeName())) {
							mapInfo.put("EXTENSION", node.getTextContent());
						}						
					}
				}
				// Added even when no known child was found.
				queueInfos.add(mapInfo);
			}
		} catch (Exception ex) {
			Log.e("GetFoldersInfo Exception", ex.getMessage(), ex);
		}
		List<Map<String, String>> lstInfos = new ArrayList<Map<String, String>>();
		// Draining with poll gives sorted order; iterating the queue directly would not.
		while (!queueInfos.isEmpty()) {
			Map<String, String> info = queueInfos.poll();
			info.remove(MODIFIED_INTERNAL_TRANSLATED);
			lstInfos.add(info);
		}
		return lstInfos;
	}
	
	/**
	 * Works like GetFoldersInfo over File elements, reading fileSize and fileExtension instead of
	 * extension, and also records a link URL.
	 */
	public List<Map<String, String>> GetFilesInfo()
			throws ParserConfigurationException, SAXException, IOException,
			XPathExpressionException {
		PriorityQueue<Map<String, String>> queueInfos = new PriorityQueue<Map<String, String>>(
				10, new Comparator<Map<String, String>>() {
					@Override
					public int compare(Map<String, String> att1,
							Map<String, String> att2) {
						return Long.parseLong(att1
								.get(MODIFIED_INTERNAL_TRANSLATED)) > Long
								.parseLong(att2
										.get(MODIFIED_INTERNAL_TRANSLATED)) ? -1
								: 1;
					}
				});
		try {
			NodeList fileList = (NodeList) read("//File",
					XPathConstants.NODESET);
			int listLength = fileList.getLength();
			for (int i = 0; i < listLength; i++) {
				Date key = null;
				Map<String, String> mapInfo = new HashMap<String, String>();
				NodeList nodeList = fileList.item(i).getChildNodes();
				int nodeListLength = nodeList.getLength();
				for (int j = 0; j < nodeListLength; j++) {
					Node node = nodeList.item(j);
					if (node instanceof Element) {
						if ("id".equalsIgnoreCase(node.getNodeName())) {
							mapInfo.put("ID", node.getTextContent());
						}
						if ("fileSize".equalsIgnoreCase(node.getNodeName())) {
							mapInfo.put("SIZE", node.getTextContent());
						}
						if ("name".equalsIgnoreCase(node.getNodeName())) {
							mapInfo.put("NAME", node.getTextContent());
						}
						if ("modified".equalsIgnoreCase(node.getNodeName())) {
							String dateText = node.getTextContent();
							dateText = dateText.replace("T", "-");
							dateText = dateText.replace("Z", "");
							DateFormat sdf = new SimpleDateFormat(
									"yyyy-MM-dd-HH:mm:ss.SSS");
							try {
								key = sdf.parse(dateText);
							} catch (Exception ex) {								
								Log.e("GetFilesInfo DateFormat Exception", ex.getMessage(), ex);
							}
							mapInfo.put("MODIFIED", node.getTextContent());
							mapInfo.put(MODIFIED_INTERNAL_TRANSLATED, String.valueOf(key == null ? 0 : key.getTime()));
						}
						if ("fileExtension".equalsIgnoreCase(node.getNodeName())) {
							mapInfo.put("EXTENSION", node.getTextContent());
						}
						
						if ("Links".equalsIgnoreCase(node.getNodeName()))
						{
							//for the link 
							try { 
					            // Evaluated relative to the Links element, so only its direct Link
					            // children are considered. NODE returns the first match in
					            // document order, or null.
					            XPathExpression xPathExpression = xPath 
					                    .compile("Link[@name = \"x580\"]"); 
					            Node link = (Node) xPathExpression.evaluate(node, 
					                    XPathConstants.NODE);
					            // A null result fails this check, leaving the map without a LINK
					            // key.
					            if(link instanceof Element)
					            {
					            	String strUrl = link.getAttributes().getNamedItem("href").getTextContent();
					            	mapInfo.put("LINK", strUrl);
					            }
					            
					        } catch (XPathExpressionException ex) { 
					        	Log.e("GetFilesInfo-link Exception", ex.getMessage(), ex);
					        }
							 
						}
					}
				}
				queueInfos.add(mapInfo);
			}
		} catch (Exception ex) {
			Log.e("GetFilesInfo Exception", ex.getMessage(), ex);
		}
		List<Map<String, String>> lstInfos = new ArrayList<Map<String, String>>();
		while (!queueInfos.isEmpty()) {
			Map<String, String> info = queueInfos.poll();
			info.remove(MODIFIED_INTERNAL_TRANSLATED);
			lstInfos.add(info);
		}
		return lstInfos;
	}

	/**
	 * Returns the versionId of the first File whose id child equals fileID, or "" when none
	 * matches or an error occurs.
	 */
	public String GetFileVersionId(String fileID)
			throws ParserConfigurationException, SAXException, IOException,
			XPathExpressionException {
		String fileVersionId = "";
		try {
			// For fileID abc this builds //File[id="abc"]/versionId.
			String expression = String.format("//File[id=%s]/versionId",
					toXPathLiteral(fileID));
			NodeList list = (NodeList) read(expression,
					XPathConstants.NODESET);
			if (list.getLength() != 0) {
				fileVersionId = list.item(0).getTextContent();
			}
		} catch (Exception ex) {
			System.out.print(ex.toString());
		}
		return fileVersionId;
	}

	/**
	 * Returns the id of the first File whose name child equals fileName, or "".
	 */
	public String GetSpecificFileId(String fileName)
			throws ParserConfigurationException, SAXException, IOException,
			XPathExpressionException {
		String fileId = "";
		try {
			String expression = String.format("//File[name=%s]/id",
					toXPathLiteral(fileName));
			NodeList list = (NodeList) read(expression,
					XPathConstants.NODESET);
			if (list.getLength() != 0) {
				fileId = list.item(0).getTextContent();
			}
		} catch (Exception ex) {
			System.out.print(ex.toString());
		}
		return fileId;
	}
	
	/**
	 * Returns the id of the first Folder whose name child equals folderName, or "".
	 */
	public String GetSpecificFolderId(String folderName)
			throws ParserConfigurationException, SAXException, IOException,
			XPathExpressionException {
		String folderId = "";
		try {
			String expression = "//Folder[name=" + toXPathLiteral(folderName) + "]/id";			
			NodeList list = (NodeList) read(expression,
					XPathConstants.NODESET);
			if (list.getLength() != 0) {
				folderId = list.item(0).getTextContent();
			}
		} catch (Exception ex) {
			System.out.print(ex.toString());
		}
		return folderId;
	}

	// Quotes a value as an XPath string literal so that quotes in it cannot alter the expression.
	private static String toXPathLiteral(final String value) {
		// A null argument becomes the text "null" here.
		String text = String.valueOf(value);
		// XPath 1.0 literals have no escape syntax, so the quote character not present in the
		// value is chosen as the delimiter.
		if (!text.contains("\"")) {
			return "\"" + text + "\"";
		}
		if (!text.contains("'")) {
			return "'" + text + "'";
		}
		// Both quote kinds are present, so the value is split at each double quote and the pieces
		// are joined with concat. For a"b'c this gives concat("a", '"', "b'c").
		return "concat(\"" + text.replace("\"", "\", '\"', \"") + "\")";
	}
	
	/**
	 * Parsing happens immediately, so every query works on the document built here.
	 */
	public XMLResponseParser(final String xmlFile) {
		this.xmlFile = xmlFile;
		initObjects();
	}

	private void initObjects() {
		try {
			// The string is encoded to UTF-8 bytes, and the parser reads from that byte stream.
			final InputStream in = new ByteArrayInputStream(
					xmlFile.getBytes("UTF-8"));
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			try {
				factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
				factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			} catch (ParserConfigurationException ex) {
				// parser does not support these features; entity expansion is still turned off below
			}
			// Entity references stay as reference nodes rather than being replaced by their text.
			factory.setExpandEntityReferences(false);
			xmlDocument = factory.newDocumentBuilder().parse(in);
			// Created only after a successful parse, so any parse error leaves xPath null as well.
			xPath = XPathFactory.newInstance().newXPath();
		} catch (IOException ex) {
			ex.printStackTrace();
		} catch (SAXException ex) {
			ex.printStackTrace();
		} catch (ParserConfigurationException ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Compiles the expression on every call and returns null if it is invalid, so callers' casts
	 * then yield null.
	 */
	private Object read(final String expression, final QName returnType) {
		Object o = null;
		try {
			XPathExpression xPathExpression = xPath.compile(expression);
			o = xPathExpression.evaluate(xmlDocument, returnType);
		} catch (XPathExpressionException ex) {
			ex.printStackTrace();
		}
		return o;
	}
}
