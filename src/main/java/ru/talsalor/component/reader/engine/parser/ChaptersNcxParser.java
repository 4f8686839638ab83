/*
 * Turns an EPUB NCX table of contents into a flat list of NavigationItem objects. parse loads the
 * file with dom4j, finds navMap and hands it to readNavPoints, which walks navPoint elements in
 * document order and builds each entry with parseNavigationItem. A top-level point is listed right
 * before its own children, and those children get it set as their parent; nesting deeper than two
 * levels is not read. A DocumentException is logged and the list collected so far is returned,
 * empty if the file could not be read at all.
 */
package ru.talsalor.component.reader.engine.parser;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.xml.sax.SAXException;

import ru.talsalor.component.reader.engine.model.NavigationItem;
import ru.talsalor.other.util.DebugUtil;

public class ChaptersNcxParser {

    public static ArrayList<NavigationItem> parse(String filePath, String rootPath){
        File ncxFile = new File(filePath);
        ArrayList<NavigationItem> chapters = new ArrayList<NavigationItem>();
        SAXReader reader = new SAXReader();
        try {
            // Turning off external entity resolution keeps the reader from loading files or URLs
            // that the NCX's entities or DTD refer to.
            reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
            reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        } catch (SAXException e) {
            // the underlying parser does not support these features
        }
        Document document;
        try {
            document = reader.read(ncxFile);
            Element rootElement = document.getRootElement();
            Element navMapElement = rootElement.element("navMap");
            readNavPoints(chapters, navMapElement, null, rootPath);
        } catch (DocumentException e) {
            DebugUtil.Companion.printStackTrace(e, new HashMap<String, String>(), 6);
        }
        return chapters;
    }

    private static void readNavPoints(List<NavigationItem> chapters, Element rootElement, NavigationItem parent, String rootPath){
        Iterator navPoints = rootElement.elementIterator("navPoint");
        while (navPoints.hasNext()) {
            Element itemElement = (Element) navPoints.next();
            NavigationItem chapter = parseNavigationItem(itemElement, rootPath);
            chapters.add(chapter);
            // A null parent marks the top level, and only top-level points recurse, so a child's
            // own navPoint children are never visited. Example: navMap > A > B > C yields [A, B],
            // with B's parent set to A.
            if (parent == null) {
                readNavPoints(chapters, itemElement, chapter, rootPath);
            }else {
                chapter.setParent(parent);
            }
        }
    }

    private static NavigationItem parseNavigationItem(Element itemElement, String rootPath){
        NavigationItem chapter = new NavigationItem();
        chapter.setId(itemElement.attribute("id").getValue());
        if(itemElement.attribute("playOrder") != null) {
            chapter.setPlayOrder(Integer.parseInt(itemElement.attribute("playOrder").getValue()));
        }
        Element navLabelElement = itemElement.element("navLabel");
        if(navLabelElement != null) {
            chapter.setTitle(navLabelElement.element("text").getText());
        }
        Element contentElement = itemElement.element("content");
        if(contentElement != null) {
            // src is appended to rootPath as is, so any fragment stays in the path: rootPath
            // "OEBPS/" and src "ch1.xhtml#s2" give "OEBPS/ch1.xhtml#s2".
            chapter.setFilePath(rootPath + contentElement.attribute("src").getValue());
        }
        return chapter;
    }

}
