/*
 * Finishes an element that Element.start began. characters sends text to the same handler, and end
 * sends endElement with the element's own names, so the end matches the start.
 */
package xml;

import org.xml.sax.ContentHandler;
import org.xml.sax.SAXException;

/**
 * A started element: write its text, then end it.
 */
public class EndElement
{
    private final ContentHandler handler;
    private final Element element;

    EndElement(ContentHandler handler, Element element)
    {
        this.handler = handler;
        this.element = element;
    }

    public EndElement characters(char[] text) throws SAXException
    {
        handler.characters(text, 0, text.length);
        return this;
    }

    public void end() throws SAXException
    {
        handler.endElement(element.uri, element.localName, element.qName);
    }
}
