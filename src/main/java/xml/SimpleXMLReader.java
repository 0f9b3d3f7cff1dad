package xml;
import javax.xml.transform.sax.SAXSource;
// PLACEHOLDER
public class SimpleXMLReader { public static SAXSource getSource(SimpleSAXReader r) { throw new UnsupportedOperationException("placeholder"); } }
