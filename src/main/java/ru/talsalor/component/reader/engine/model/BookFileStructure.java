package ru.talsalor.component.reader.engine.model;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.HashMap;

/**
 * Support class for book's main .opf XML file.
 * Stores attributes of all files included in current book, and the directory of the main .opf file itself.
 */
public class BookFileStructure implements Serializable {
    // name of the .ncx file
    private static final String NCX_HREF = "toc.ncx";

    /**
     * One manifest entry. Ids, hrefs and media types are stored as read, and href already carries
     * the .opf directory prefix.
     */
    public static class Item implements Serializable {
        public String id;
        public String href;
        public String mediaType;
    }

    // ID-to-Item map
    private HashMap<String, Item> items = new HashMap<String, Item>();
    // reference to NCX-file
    private Item ncxItem;

    // book directory where .opf file resides
    public String directoryPathSegment;
    // directory where .html and .xhtml chapter files reside (set when the first xhtml item is added)
    public String textPath;

    public BookFileStructure() {
    }

    public void addItem(Item item){
        // A later item with the same id replaces the earlier one. A null id is kept under the
        // HashMap's null key.
        items.put(item.id, item);
        // set text path from first xhtml file encountered
        if("application/xhtml+xml".equals(item.mediaType) && TextUtils.isEmpty(textPath)) {
            // textPath is only filled while it is empty. So if the first xhtml href has no slash,
            // it stays "" and the next xhtml item can set it.
            textPath = getDirectoryOfItem(item);
        }
        // This is a substring match, so the last added href containing "toc.ncx" wins. A null href
        // throws NullPointerException.
        if(item.href.contains(NCX_HREF))
            ncxItem = item;
    }

    public Item getItemById(String id){
        return items.get(id);
    }

    public Item getNcxItem() {
        return ncxItem;
    }

    // relative path of a given book part (all except for the .opf file)
    private String getDirectoryOfItem(Item item){
        if(item.href.contains("/")){
            // Example: "OEBPS/Text/ch1.xhtml" gives "OEBPS/Text/", and an href with no slash gives
            // "".
            return item.href.endsWith("/") ? item.href : item.href.substring(0, item.href.lastIndexOf("/")+1);
        }

        return "";
    }
}
