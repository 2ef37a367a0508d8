/*
 * Runs TBHTMLTokenizer over strings and checks the token stream: init takes the reader, and
 * nextToken returns one token at a time until it returns null. tokens turns open tags, close tags
 * and text into strings, so a whole stream compares in one assertion.
 */
package com.ralretia.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class TBHTMLTokenizerTest {

	private static List<String> tokens(String html) throws IOException {
		TBHTMLTokenizer t = new TBHTMLTokenizer();
		t.init(new StringReader(html));
		List<String> out = new ArrayList<String>();
		TBHTMLTokenizer.TBHTMLToken tok;
		while ((tok = t.nextToken()) != null) {
			if (tok.isOpenTag())
				out.add("<" + tok.getTagName() + (tok.getTagAttribute("href") != null ? " " + tok.getTagAttribute("href") : "") + ">");
			else if (tok.isCloseTag())
				out.add("</" + tok.getTagName() + ">");
			else
				out.add(tok.getData());
		}
		return out;
	}

	@Test
	public void boldItalicLinkAndBreak() throws IOException {
		// Tag names come back lower-case, HREF is found as href, &amp; becomes &, spaces stay in
		// the text, and <br> is an open tag with no close.
		assertEquals(List.of("Hi ", "<b>", "bold", "</b>", " ", "<i>", "it", "</i>", "<br>", "go ", "<a http://h/p?q=1>", "here",
				"</a>", " & end"),
				tokens("Hi <B>bold</B> <i>it</i><BR>go <a HREF=\"http://h/p?q=1\">here</a> &amp; end"));
	}

	@Test
	public void missingAttributeIsNull() throws IOException {
		TBHTMLTokenizer t = new TBHTMLTokenizer();
		t.init(new StringReader("<a>x</a>"));
		// The first token is the open tag <a>.
		assertNull(t.nextToken().getTagAttribute("href"));
	}

	@Test(expected = IOException.class)
	public void readErrorsAreIOExceptions() throws IOException {
		TBHTMLTokenizer t = new TBHTMLTokenizer();
		// A reader that fails on every read; the test passes only if the failure comes out as an
		// IOException.
		t.init(new Reader() {
			public int read(char[] b, int off, int len) throws IOException {
				throw new IOException("broken");
			}

			public void close() {
			}
		});
		t.nextToken();
	}
}
