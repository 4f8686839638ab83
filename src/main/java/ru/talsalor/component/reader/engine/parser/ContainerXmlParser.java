/*
 * Reads an EPUB container.xml with dom4j and returns the full-path attribute of the rootfile
 * element inside rootfiles, which locates the package file. It returns null after logging the
 * exception when the document fails to parse.
 */
package ru.talsalor.component.reader.engine.parser;

import java.io.File;
import java.util.HashMap;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.xml.sax.SAXException;

import ru.talsalor.other.util.DebugUtil;

public class ContainerXmlParser {

    public static String parse(File file){
        SAXReader reader = new SAXReader();
        try {
            reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
            reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        } catch (SAXException e) {
            // the underlying parser does not support these features
        }
        Document document;
        String path = null;
        try {
            document = reader.read(file);
            Element rootElement = document.getRootElement();
            // element() returns the first matching child, so when several rootfile entries are
            // listed only the first one is used.
            Element rootFileElement = rootElement.element("rootfiles").element("rootfile");
            path = rootFileElement.attributeValue("full-path");
        } catch (DocumentException e) {
            DebugUtil.Companion.printStackTrace(e, new HashMap<String, String>(), 6);
        }
        return path;
    }

}
