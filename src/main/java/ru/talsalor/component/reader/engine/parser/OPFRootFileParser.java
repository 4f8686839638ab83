/*
 * Builds a BookFileStructure from an OPF package file. directoryPathSegment is set to rootPath
 * first, then each child of manifest becomes an Item and is registered through addItem, which also
 * records the first XHTML item's directory as textPath and picks out the toc.ncx item. If parsing
 * fails, the exception is logged and the structure is returned with its directory set and whatever
 * items were added.
 */
package ru.talsalor.component.reader.engine.parser;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.xml.sax.SAXException;

import ru.talsalor.component.reader.engine.model.BookFileStructure;
import ru.talsalor.other.util.DebugUtil;

public class OPFRootFileParser {

    public static BookFileStructure parse(String filePath, String rootPath){
        File opfFile = new File(filePath);
        BookFileStructure bookStructure = new BookFileStructure();
        bookStructure.directoryPathSegment = rootPath;
        SAXReader reader = new SAXReader();
        try {
            reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
            reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        } catch (SAXException e) {
            // the underlying parser does not support these features
        }
        Document document;
        try {
            document = reader.read(opfFile);
            Element rootElement = document.getRootElement();
            Element manifestElement = rootElement.element("manifest");

            // Every child element is taken, whatever its tag; an item with a repeated id replaces
            // the earlier one in the id map.
            for ( Iterator i = manifestElement.elementIterator(); i.hasNext(); ) {
                Element itemElement = (Element) i.next();
                bookStructure.addItem(parseItem(itemElement, rootPath));
            }
        } catch (DocumentException e) {
            DebugUtil.Companion.printStackTrace(e, new HashMap<String, String>(), 6);
        }
        return bookStructure;
    }

    private static BookFileStructure.Item parseItem(Element itemElement, String rootPath){
        BookFileStructure.Item item = new BookFileStructure.Item();
        item.id = itemElement.attributeValue("id");
        // Prefixing with rootPath makes the paths start at the book root: rootPath "OEBPS/" and
        // href "Text/ch1.xhtml" give "OEBPS/Text/ch1.xhtml", and textPath then becomes
        // "OEBPS/Text/".
        item.href = rootPath + itemElement.attributeValue("href");
        item.mediaType = itemElement.attributeValue("media-type");
        return item;
    }
}
