package com.selvanex.hypernetwork.ads.internal.vast;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

import java.io.IOException;
import java.io.StringReader;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

/**
 * DOM helpers for VAST XML. A search covers the element, its siblings and all their descendants,
 * in document order; a null element finds nothing.
 */
public class VASTXML {

	/**
	 * Called for each element found by searchSiblingsAndChildrenOf.
	 */
	public interface SAXMLIterator {
		void foundElement(Element element);
	}

	/**
	 * Malformed XML throws SAXException. The default factory is not namespace-aware, so tag names
	 * keep their prefixes.
	 */
	public static Document parseXML(String xml) throws ParserConfigurationException, SAXException, IOException {
		DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
		return builder.parse(new InputSource(new StringReader(xml)));
	}

	public static boolean checkSiblingsAndChildrenOf(Element element, String name) {
		return findFirstInstanceInSiblingsAndChildrenOf(element, name) != null;
	}

	public static Element findFirstInstanceInSiblingsAndChildrenOf(Element element, String name) {
		// The one-element array lets the anonymous callback store a result. Only the first match
		// in document order is kept, but the search still visits every match.
		final Element[] first = new Element[1];
		searchSiblingsAndChildrenOf(element, name, new SAXMLIterator() {
			@Override
			public void foundElement(Element found) {
				if (first[0] == null) {
					first[0] = found;
				}
			}
		});
		return first[0];
	}

	public static void searchSiblingsAndChildrenOf(Element element, String name, SAXMLIterator iterator) {
		if (element == null) {
			return;
		}
		Node parent = element.getParentNode();
		// When the element is the document root, only it and its descendants are searched.
		if (!(parent instanceof Element)) {
			searchElementAndChildren(element, name, iterator);
			return;
		}
		// These siblings include the element itself, and their subtrees do not overlap, so no
		// element is reported twice.
		NodeList siblings = parent.getChildNodes();
		for (int i = 0; i < siblings.getLength(); i++) {
			if (siblings.item(i) instanceof Element) {
				searchElementAndChildren((Element) siblings.item(i), name, iterator);
			}
		}
	}

	private static void searchElementAndChildren(Element element, String name, SAXMLIterator iterator) {
		// getElementsByTagName leaves out the element it is called on, so the element's own name
		// is checked here.
		if (element.getTagName().equals(name)) {
			iterator.foundElement(element);
		}
		// This matches descendants at any depth, in document order.
		NodeList children = element.getElementsByTagName(name);
		for (int i = 0; i < children.getLength(); i++) {
			iterator.foundElement((Element) children.item(i));
		}
	}
}
