/*
 * Decides whether two XML documents are equivalent, printing a reason to standard output at the
 * first difference found. compareURIs parses each URI with its own Xerces DOM parser, and
 * compareDocuments then walks both trees from their roots through compareNodes. compareNodes
 * checks node type and name, recurses into attributes through compareAttributes and into child
 * nodes, and compares text, CDATA and attribute values with compareText. Whitespace-only text
 * nodes between children are skipped, and runs of whitespace inside text are ignored.
 */
package com.selnoto.XMLDiff;

import java.io.IOException;
import java.util.StringTokenizer;

import org.apache.xerces.parsers.DOMParser;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class XMLDiff  {
 
	public static boolean compareURIs(String aURI1, String aURI2) 
	{
		// Result stays false if either parse fails, so an IO or SAX error is reported as
		// "documents differ".
		boolean result = false;
		try 
		{
			DOMParser parser1 = createParser();
			DOMParser parser2 = createParser();
			parser1.parse(aURI1);
			parser2.parse(aURI2);
	
			result = compareDocuments(parser1.getDocument(), parser2.getDocument());
		} 
		catch (IOException e) 
		{
			System.out.println("io error" + e);
		} 
		catch (SAXException e) 
		{
			System.out.println("io error" + e);
		}
		
		return result;
	}

	/**
	 * External general and parameter entities and an external DTD are switched off, so references
	 * outside the document are not fetched.
	 */
	private static DOMParser createParser() throws SAXException
	{
		DOMParser parser = new DOMParser();
		parser.setFeature("http://xml.org/sax/features/external-general-entities", false);
		parser.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		parser.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		return parser;
	}
 
	public static boolean compareDocuments(Document doc1, Document doc2) 
	{
	    Element root1 = doc1.getDocumentElement();
	    Element root2 = doc2.getDocumentElement();
	    // A document without a root element never counts as equal.
	    if(root1 == null || root2 == null)
	    	return false;
	    return compareNodes(root1,root2);
	}
 
	public static boolean compareNodes(Node node1, Node node2) 
	{    
		if(node1.getNodeType() != node2.getNodeType()){
			System.out.println("type differ: <"+node1.getNodeName()+">");
			return false;
		}
			
		short type = node1.getNodeType();
		String name1 = node1.getNodeName();
		String name2 = node2.getNodeName();
		// Names must match exactly, including any prefix; text nodes both carry the name "#text",
		// so they pass here.
		if(!(name1.equals(name2))){
			System.out.println("name differ: <"+name1+"> != <"+name2+">");
			return false;
		}
		
		NodeList nodes1;
		NodeList nodes2;
		switch(type) {
			case Node.ELEMENT_NODE :
				// Attributes are compared position by position, so equal maps must list them in
				// the same order.
				NamedNodeMap attNodes1 = node1.getAttributes();
				NamedNodeMap attNodes2 = node2.getAttributes();
				if(!compareAttributes(attNodes1, attNodes2)){
					System.out.println("atributes differ: <"+name1+">");
					return false;
				}
				 
				nodes1 = node1.getChildNodes();
				nodes2 = node2.getChildNodes();
			    if(nodes1 == null || nodes2 == null)
			    	break;

			    int len1 = nodes1.getLength();
				int len2 = nodes2.getLength();
					
				int i,j;
				// Two cursors advance independently, each skipping its own whitespace-only text
				// nodes. For example, children ["\n  ", <a>] against [<a>] move i to 1 and then
				// compare <a> with <a>.
				for(i = 0, j = 0; i < len1 && j < len2; ){
					if(isEmptyTextNode(nodes1.item(i))){
						i++;
						continue;
					}
					if(isEmptyTextNode(nodes2.item(j))){
						j++;
						continue;
					}
					if(!compareNodes(nodes1.item(i),nodes2.item(j))) return false;
					i++;
					j++;
				}
				while(i < len1 && isEmptyTextNode(nodes1.item(i))) i++;
				while(j < len2 && isEmptyTextNode(nodes2.item(j))) j++;
				if(i < len1 || j < len2){
					System.out.println("number of sub elements differ: <"+name1+">");
					return false;
				}
				break;
		    case Node.ATTRIBUTE_NODE :
				if(!compareText(node1.getNodeValue(), node2.getNodeValue())) return false;
				break;
		    case Node.TEXT_NODE :
				if (!compareText(node1.getNodeValue(), node2.getNodeValue())) return false;
				break;
			case Node.CDATA_SECTION_NODE:
				if (!compareText(node1.getNodeValue(), node2.getNodeValue())) return false;
				break;
		    // Children of entity references are compared strictly by index, with no whitespace
		    // skipping.
		    case Node.ENTITY_REFERENCE_NODE :
				NodeList subElements1 = node1.getChildNodes();
				NodeList subElements2 = node2.getChildNodes();
				if(subElements1 == null)
					break;
				int clen1 = subElements1.getLength();
				if(clen1 != subElements2.getLength()){
					System.out.println("number of sub elements differ: <"+name1+">");
					return false;
				}
				for(int k = 0; k < clen1; k++){
					if(!compareNodes(subElements1.item(k),subElements2.item(k))) return false;
				}   
		    break;

		  }    
		return true;
	}
	
	static boolean compareAttributes(NamedNodeMap att1, NamedNodeMap att2) {
		int len1 = att1.getLength();
		int len2 = att2.getLength();
		// A count mismatch returns false without printing; compareNodes prints the element name
		// instead.
		if (len1 != len2) return false;
		
		for(int i = 0; i < len1; i++) {
			if(!compareNodes(att1.item(i),att2.item(i))) return false;
		}
		return true;
	}
	
	// Compares the texts token by token, ignoring whitespace differences
	static boolean compareText(String text1, String text2) {
        // "a  b" equals "a\nb", while "a b" against "a" fails because one tokenizer still holds a
        // token after the loop.
        StringTokenizer tokenizer1 = new StringTokenizer(text1);
        StringTokenizer tokenizer2 = new StringTokenizer(text2);

		while (tokenizer1.hasMoreTokens() && tokenizer2.hasMoreTokens()) {
            if (!tokenizer1.nextToken().equals(tokenizer2.nextToken())) {
				return false;
			}
		}
		return !tokenizer1.hasMoreTokens() && !tokenizer2.hasMoreTokens();
	}

	static boolean isEmptyTextNode(Node node) {
		// Only TEXT_NODE qualifies, so a whitespace-only CDATA section is still compared.
		if(node.getNodeType() != Node.TEXT_NODE) return false;
		StringTokenizer tokenizer = new StringTokenizer(node.getNodeValue());

		return !tokenizer.hasMoreTokens();
	}

	public static void main(String[] argv){
		// Expects two URIs as arguments; with fewer, the array access throws.
		boolean result = compareURIs(argv[0], argv[1]);	
		System.out.println("done: " + result);
	}    
    
}
