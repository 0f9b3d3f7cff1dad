package xml;
import org.xml.sax.SAXException;
// PLACEHOLDER
public class EndElement { public EndElement characters(char[] c) throws SAXException { return this; } public void end() throws SAXException { } }
