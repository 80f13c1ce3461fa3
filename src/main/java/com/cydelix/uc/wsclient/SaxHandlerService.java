package com.cydelix.uc.wsclient;

import java.io.IOException;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * 
 * SAX handler EN: Collects the text of the "out" element of a web service reply, whatever its
 * namespace prefix.
 */
public class SaxHandlerService extends DefaultHandler {
	/**
	 * Never cleared, so one instance serves one parse; a second getResult appends to the earlier
	 * text.
	 */
	private StringBuilder result = new StringBuilder();
	private boolean inOut = false;

	/**
	 * Parse a web service reply.
	 * @param source The reply.
	 * @return The text of its "out" element, empty when it has none.
	 * @throws IOException
	 * @throws SAXException
	 * @throws ParserConfigurationException
	 */
	public StringBuilder getResult(InputSource source) throws IOException, SAXException, ParserConfigurationException {
		SAXParserFactory factory = SAXParserFactory.newInstance();
		// Without namespace awareness localName can be empty, and no "out" element would match.
		factory.setNamespaceAware(true);
		factory.newSAXParser().parse(source, this);
		return result;
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) {
		// Any start tag resets the flag, including a child inside "out".
		inOut = "out".equals(localName);
	}

	@Override
	public void endElement(String uri, String localName, String qName) {
		inOut = false;
	}

	@Override
	public void characters(char[] ch, int start, int length) {
		if (inOut) {
			// Text can arrive in several chunks, with entities such as &amp; already decoded, so
			// every chunk is appended.
			result.append(ch, start, length);
		}
	}
}
