/*
 * Defines the event callbacks that a concrete parser drives while it reads content, and forwards
 * each event to the single listener given at construction. Subclasses implement parse and call the
 * protected on* methods in document order.
 */
package com.torberel.news360app.tools.parser;

import org.xml.sax.Attributes;

/**
 * Parser subclasses parse input content and report events to ParserListener.
 */

public abstract class Parser {

	public static final String TAG = "Parser";

	public static interface ParserListener {
		public void startElement(String tagName, Attributes attributes);
		public void characters(String data);
		public void endElement(String tagName);
		public void startDocument();
		public void endDocument();
		public void error(Exception e);
	}

	/**
	 * May be null; every on* method checks it first, so a null listener silently drops all events.
	 */
	private ParserListener listener;

	public Parser(ParserListener listener) {
		this.listener = listener;
	}

	/**
	 * A call should report startDocument first and then endDocument or error last; HtmlParser
	 * reports error instead of endDocument when its parse throws.
	 */
	public abstract void parse(String contentToParse);

	protected void onStartDocument() {
		if (listener != null) {
			listener.startDocument();
		}
	}

	protected void onEndDocument() {
		if (listener != null) {
			listener.endDocument();
		}
	}

	protected void onStartElement(String name, Attributes attributes) {
		if (listener != null) {
			if (attributes != null && attributes.getLength() == 0) {
				// Empty attribute lists are reported as null
				attributes = null;
			}
			listener.startElement(name, attributes);
		}
	}

	protected void onEndElement(String name) {
		if (listener != null) {
			listener.endElement(name);
		}
	}

	protected void onCharacters(String data) {
		if (listener != null) {
			listener.characters(data);
		}
	}

	protected void onError(Exception e) {
		if (listener != null) {
			listener.error(e);
		}
	}

}
