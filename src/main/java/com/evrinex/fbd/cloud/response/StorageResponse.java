/*
 * Parses an XML stream with a namespace-aware SAX parser into a Response tree. The root element
 * creates the Response, and every event nested inside the root is forwarded to that object, which
 * routes it further down.
 */
package com.evrinex.fbd.cloud.response;

import com.evrinex.fbd.cloud.response.xml.ObjectFactory;
import com.evrinex.fbd.cloud.response.xml.Response;

import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class StorageResponse {

	protected Response response = null;

	// nesting depth in the document; the root element itself is depth 1
	private int deep_ = 0;

	public StorageResponse(InputStream stream) throws ParserConfigurationException, SAXException, IOException {
		SAXParserFactory factory = SAXParserFactory.newInstance();
		factory.setNamespaceAware(true);
		SAXParser parser = factory.newSAXParser();
		parser.parse(stream, new DefaultHandler() {
			@Override
			public void startElement(String uri, String localName, String qName, Attributes attributes) {
				// Depth 0 means this is the root start tag, and its name and attributes are not
				// passed on.
				if(deep_ > 0){
					response.startElement(uri, localName, qName, attributes);
				}
				else{
					response = ObjectFactory.createResponse();
				}
				deep_++;
			}

			@Override
			public void endElement(String uri, String localName, String qName) {
				// The depth is decremented first, so the root's own end tag, back at depth 0, is
				// not forwarded.
				deep_--;
				if(deep_ > 0){
					response.endElement(uri, localName, qName);
				}
			}

			@Override
			public void characters(char[] ch, int start, int length) {
				// Text outside the root element is dropped.
				if(deep_ > 0){
					response.characters(ch, start, length);
				}
			}
		});
	}

	public Response getResponse() {
		return response;
	}

}
