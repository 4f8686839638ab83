// Stand-in for com.longevitysoft.android.xml.plist.PListXMLParser (android-plist-parser, never
// published to a registry): feeds a plist XML string to its PListXMLHandler through SAX.
package com.longevitysoft.android.xml.plist;

import java.io.IOException;
import java.io.StringReader;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

public class PListXMLParser {
    private PListXMLHandler handler;

    public void setHandler(PListXMLHandler handler) {
        this.handler = handler;
    }

    /** Parses the whole document; the result is read from the handler afterwards. */
    public void parse(String xml) throws IOException {
        if (handler == null) {
            throw new IllegalStateException("No handler set");
        }
        try {
            XMLReader reader = SAXParserFactory.newInstance().newSAXParser().getXMLReader();
            // plist files name Apple's DTD; it is not needed and must not be fetched.
            reader.setEntityResolver((publicId, systemId) -> new InputSource(new StringReader("")));
            reader.setContentHandler(handler);
            reader.parse(new InputSource(new StringReader(xml)));
        } catch (SAXException | ParserConfigurationException e) {
            throw new IOException("Bad plist: " + e.getMessage(), e);
        }
    }
}
