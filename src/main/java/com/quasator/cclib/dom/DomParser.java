/*
 * Parses an XML string once with dom4j in the constructor, then answers text lookups by walking
 * child elements down from the root.
 */
package com.quasator.cclib.dom;

import java.io.StringReader;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.xml.sax.SAXException;

public class DomParser {
	private Document doc;

	public DomParser(String xml) throws DocumentException {
		SAXReader reader = new SAXReader();
		// The features must be set before read. If a reader rejects one, the result is a
		// DocumentException rather than a parse without it.
		try {
			// keep external entities and DTDs from being resolved
			reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
			reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			reader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		} catch (SAXException e) {
			throw new DocumentException(e);
		}
		doc = reader.read(new StringReader(xml));
	}

	/**
	 * @param path
	 *            available format: a>b>c>d
	 */
	public String getText(String path) {
		// Segments start below the root, so a>b on <r><a><b>x</b></a></r> returns x. At each level
		// the first child with that name is taken.
		String[] paths = path.split(">");
		Element e = doc.getRootElement();
		for (String p : paths) {
			e = e.element(p);
		}

		return e.getText();
	}
	
	public String getRootText(){
		return doc.getRootElement().getText();
	}
}
