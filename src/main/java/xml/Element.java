package xml;
import org.xml.sax.ContentHandler;
import org.xml.sax.SAXException;
// PLACEHOLDER
public class Element { public Element(String uri, String local, String qname) { }
public Element attr(String n, String v) { return this; } public Element attr(String n, boolean v) { return this; }
public EndElement start(ContentHandler h) throws SAXException { throw new UnsupportedOperationException("placeholder"); } }
