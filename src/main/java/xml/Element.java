package xml;

import org.xml.sax.ContentHandler;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.AttributesImpl;

/**
 * An element to write to a SAX content handler: collect its attributes, then start it.
 */
public class Element
{
    final String uri;
    final String localName;
    final String qName;
    private final AttributesImpl attributes = new AttributesImpl();

    public Element(String uri, String localName, String qName)
    {
        this.uri = uri;
        this.localName = localName;
        this.qName = qName;
    }

    /**
     * Add an attribute; a null value adds none.
     * 
     * @param name attribute name
     * @param value attribute value
     * @return this element
     */
    public Element attr(String name, String value)
    {
        if(value != null)
            attributes.addAttribute("", name, name, "CDATA", value);
        return this;
    }

    public Element attr(String name, boolean value)
    {
        return attr(name, Boolean.toString(value));
    }

    /**
     * Write the start of the element with its attributes.
     * 
     * @param handler content handler to write to
     * @return what writes the element's content and end
     * @throws SAXException from the handler
     */
    public EndElement start(ContentHandler handler) throws SAXException
    {
        handler.startElement(uri, localName, qName, attributes);
        return new EndElement(handler, this);
    }
}
