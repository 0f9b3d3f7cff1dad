package xml;

import java.io.IOException;

import org.xml.sax.ContentHandler;
import org.xml.sax.SAXException;

/**
 * Something that writes a whole document as SAX events.
 */
public interface SimpleSAXReader
{
    /**
     * Write the document, from startDocument to endDocument.
     * 
     * @param handler content handler to write to
     * @throws IOException on a read failure
     * @throws SAXException from the handler
     */
    void parse(ContentHandler handler) throws IOException, SAXException;
}
