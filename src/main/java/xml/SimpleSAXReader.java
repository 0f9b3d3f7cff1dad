package xml;
import java.io.IOException;
import org.xml.sax.ContentHandler;
import org.xml.sax.SAXException;
// PLACEHOLDER
public interface SimpleSAXReader { void parse(ContentHandler handler) throws IOException, SAXException; }
