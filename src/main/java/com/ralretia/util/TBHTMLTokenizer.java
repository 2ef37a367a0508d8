/*
 * Tokenizes HTML in two phases. init stores a reader, and the first nextToken hands the whole
 * input to the JDK parser, whose Collector callback turns each start tag, end tag and text run
 * into a TBHTMLToken in the shared fTokens queue. Every later call only takes the next token from
 * that queue. Collector writes straight into the enclosing tokenizer's queue, so a token is only
 * as current as the last init. init must come before nextToken.
 */
package com.ralretia.util;

import java.io.IOException;
import java.io.Reader;
import java.util.ArrayDeque;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.swing.text.MutableAttributeSet;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLEditorKit;
import javax.swing.text.html.parser.ParserDelegator;

/**
 * Splits a snippet of HTML into open tags, close tags and text, one token per nextToken call, over
 * the JDK's HTML parser. Tag and attribute names are lower case, entities are decoded and runs of
 * white space read as one space, as in a browser. The html, head and body tags the parser adds
 * around a snippet are left out.
 */
public class TBHTMLTokenizer {

	private Reader fReader;

	private ArrayDeque<TBHTMLToken> fTokens;

	/**
	 * Calling init again drops any tokens left and makes the next nextToken parse the new reader
	 * from the start.
	 */
	public void init(Reader in) {
		fReader = in;
		fTokens = null;
	}

	/**
	 * Returns null at the end of the input. The input is read on the first call, so its read errors
	 * come from here.
	 */
	public TBHTMLToken nextToken() throws IOException {
		if (fTokens == null) {
			fTokens = new ArrayDeque<TBHTMLToken>();
			// The parser calls Collector synchronously while this call runs, so the queue is
			// complete when parse returns. Passing true makes the parser ignore any charset the
			// document declares.
			new ParserDelegator().parse(fReader, new Collector(), true);
		}
		return fTokens.poll();
	}

	private class Collector extends HTMLEditorKit.ParserCallback {

		/**
		 * Tags the parser reported with IMPLIED, meaning it inserted them itself; handleEndTag
		 * swallows their end tags.
		 */
		private final Set<HTML.Tag> fImplied = new HashSet<HTML.Tag>();

		@Override
		public void handleText(char[] data, int pos) {
			fTokens.add(new TBHTMLToken(TBHTMLToken.DATA, null, null, new String(data)));
		}

		@Override
		public void handleStartTag(HTML.Tag t, MutableAttributeSet a, int pos) {
			if (a.isDefined(IMPLIED)) {
				fImplied.add(t);
			} else {
				fTokens.add(new TBHTMLToken(TBHTMLToken.OPEN, t.toString(), a, null));
			}
		}

		@Override
		public void handleEndTag(HTML.Tag t, int pos) {
			// remove both tests the mark and clears it, so an end tag is dropped only if its start
			// was implied. Every other end tag becomes a CLOSE token.
			if (!fImplied.remove(t)) {
				fTokens.add(new TBHTMLToken(TBHTMLToken.CLOSE, t.toString(), null, null));
			}
		}

		/**
		 * br and the tags the parser does not know arrive here; an unknown end tag carries the
		 * ENDTAG attribute.
		 */
		@Override
		public void handleSimpleTag(HTML.Tag t, MutableAttributeSet a, int pos) {
			int type = a.isDefined(HTML.Attribute.ENDTAG) ? TBHTMLToken.CLOSE : TBHTMLToken.OPEN;
			// A close token keeps no attributes, so ENDTAG never shows among them.
			fTokens.add(new TBHTMLToken(type, t.toString(), type == TBHTMLToken.OPEN ? a : null, null));
		}
	}

	public static class TBHTMLToken {
		static final int OPEN = 0;
		static final int CLOSE = 1;
		static final int DATA = 2;

		private final int fType;
		private final String fTagName;
		private final Map<String, String> fAttributes = new HashMap<String, String>();
		private final String fData;

		TBHTMLToken(int type, String tagName, MutableAttributeSet attributes, String data) {
			fType = type;
			// Lower-casing the stored names here, and the query in getTagAttribute, lets
			// getTagAttribute("HREF") find an href attribute.
			fTagName = tagName == null ? null : tagName.toLowerCase();
			fData = data;
			if (attributes != null) {
				for (Enumeration<?> e = attributes.getAttributeNames(); e.hasMoreElements();) {
					Object key = e.nextElement();
					// Both the attribute key and its value are turned into strings. A name
					// repeated on one tag keeps the last value put.
					fAttributes.put(key.toString().toLowerCase(), String.valueOf(attributes.getAttribute(key)));
				}
			}
		}

		public boolean isOpenTag() {
			return fType == OPEN;
		}

		public boolean isCloseTag() {
			return fType == CLOSE;
		}

		public boolean isData() {
			return fType == DATA;
		}

		/**
		 * Lower case; null for text.
		 */
		public String getTagName() {
			return fTagName;
		}

		/**
		 * Null if the tag has no such attribute.
		 */
		public String getTagAttribute(String name) {
			return fAttributes.get(name.toLowerCase());
		}

		/**
		 * The text of a data token; null for tags.
		 */
		public String getData() {
			return fData;
		}
	}
}
