package xml;

import java.io.IOException;

import javax.xml.transform.sax.SAXSource;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.XMLFilterImpl;

/**
 * An XMLReader whose parse has a {@link SimpleSAXReader} write its document, whatever the input.
 * Features and properties are not supported.
 */
public class SimpleXMLReader extends XMLFilterImpl
{
    private final SimpleSAXReader reader;

    private SimpleXMLReader(SimpleSAXReader reader)
    {
        this.reader = reader;
    }

    /**
     * @param reader what writes the document
     * @return a source for a Transformer
     */
    public static SAXSource getSource(SimpleSAXReader reader)
    {
        return new SAXSource(new SimpleXMLReader(reader), new InputSource());
    }

    @Override
    public void parse(InputSource input) throws IOException, SAXException
    {
        reader.parse(getContentHandler());
    }
}
