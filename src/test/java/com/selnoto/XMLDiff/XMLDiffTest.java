/*
 * Tests XMLDiff by writing XML strings to temporary files, comparing them through compareURIs,
 * main or compareDocuments, and checking both the boolean result and the messages printed to
 * standard output. Standard output is swapped for an in-memory buffer before each test and
 * restored after it, so each test reads what the comparison printed. The cases show that attribute
 * order and runs of whitespace are ignored, while names, node types, attribute values, words and
 * child counts are not.
 */
package com.selnoto.XMLDiff;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.io.StringReader;
import java.nio.file.Files;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.xml.sax.InputSource;

public class XMLDiffTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private final ByteArrayOutputStream out = new ByteArrayOutputStream();
	/**
	 * Captured at construction, before captureOut replaces System.out, so restoreOut can put the
	 * real stream back.
	 */
	private final PrintStream stdout = System.out;

	@Before
	public void captureOut() {
		// Autoflush makes each printed line reach the buffer before an assertion reads it.
		System.setOut(new PrintStream(out, true));
	}

	@After
	public void restoreOut() {
		System.setOut(stdout);
	}

	/**
	 * Each call makes a new file under the rule's folder, which is removed after the test, and
	 * returns its path for compareURIs.
	 */
	private String file(String xml) throws Exception {
		File f = tmp.newFile();
		Files.writeString(f.toPath(), xml);
		return f.getPath();
	}

	private boolean same(String xml1, String xml2) throws Exception {
		return XMLDiff.compareURIs(file(xml1), file(xml2));
	}

	@Test
	public void commandLinePrintsResultAndFirstDifference() throws Exception {
		XMLDiff.main(new String[] {
			file("<a x=\"1\" y=\"2\">\n  <b>hello   world</b>\n  <c/>\n</a>"),
			file("<a y=\"2\" x=\"1\"><b>hello\nworld</b><c/></a>") });
		// This pair differs only in attribute order and whitespace, so only the result line is
		// printed.
		assertEquals("done: true", out.toString().trim());

		out.reset();
		XMLDiff.main(new String[] { file("<a><b/><c/></a>"), file("<a><b/><d/></a>") });
		// Carriage returns are stripped so the two expected lines match where println ends lines
		// with \r\n.
		assertEquals("name differ: <c> != <d>\ndone: false", out.toString().trim().replace("\r", ""));
	}

	@Test
	public void unreadableOrMalformedFileIsIoError() throws Exception {
		String good = file("<a/>");
		// Both a missing file and an unclosed tag yield false plus an "io error" message rather
		// than an exception.
		assertFalse(XMLDiff.compareURIs(new File(tmp.getRoot(), "missing.xml").getPath(), good));
		assertTrue(out.toString().startsWith("io error"));

		out.reset();
		assertFalse(XMLDiff.compareURIs(good, file("<a><b></a>")));
		assertTrue(out.toString().startsWith("io error"));
	}

	@Test
	public void compareDocumentsOnCallersDocuments() throws Exception {
		DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
		String xml = "<a x=\"1\"><b>text</b></a>";
		assertTrue(XMLDiff.compareDocuments(builder.parse(new InputSource(new StringReader(xml))),
				builder.parse(new InputSource(new StringReader(xml)))));
		// Two empty documents with no root element are reported as different.
		assertFalse(XMLDiff.compareDocuments(builder.newDocument(), builder.newDocument()));
	}

	@Test
	public void nodeTypesAndAttributes() throws Exception {
		assertFalse(same("<a><b/></a>", "<a>b</a>"));
		assertTrue(out.toString().startsWith("type differ: <b>"));
		assertFalse(same("<a x=\"1\"/>", "<a x=\"2\"/>"));
		assertFalse(same("<a x=\"1\"/>", "<a x=\"1\" y=\"1\"/>"));
		// Output is never reset in this test, so contains searches the messages of all three
		// comparisons.
		assertTrue(out.toString().contains("atributes differ: <a>"));
	}

	@Test
	public void trailingChildren() throws Exception {
		assertFalse(same("<a x=\"1\"><b>hello world</b><c/></a>", "<a x=\"1\"><b>hello world</b></a>"));
		assertEquals("number of sub elements differ: <a>", out.toString().trim());
		assertFalse(same("<a><b/></a>", "<a><b/><c/></a>"));
		// Whitespace-only text between elements is not counted as a child.
		assertTrue(same("<a><b/>\n</a>", "<a><b/></a>"));
		assertTrue(same("<a><b/></a>", "<a>\n <b/>\n</a>"));
	}

	@Test
	public void textCdataAndEntityReferences() throws Exception {
		assertFalse(same("<a>hello world</a>", "<a>hello there</a>"));
		assertFalse(same("<a><b>hello world</b></a>", "<a><b>hello</b></a>"));
		assertFalse(same("<a>hello world</a>", "<a>hello world again</a>"));
		assertTrue(same("<a><![CDATA[x  <y>]]></a>", "<a><![CDATA[x <y>]]></a>"));
		assertFalse(same("<a><![CDATA[x]]></a>", "<a><![CDATA[y]]></a>"));
		String dtd = "<!DOCTYPE a [<!ENTITY e \"%s\">]><a>&e;</a>";
		// The entity's replacement text is compared after expansion, with the same whitespace rule
		// as plain text.
		assertTrue(same(String.format(dtd, "x y"), String.format(dtd, "x  y")));
		assertFalse(same(String.format(dtd, "x y"), String.format(dtd, "x z")));
	}
}
