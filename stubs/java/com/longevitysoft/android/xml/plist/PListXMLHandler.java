// Stand-in for com.longevitysoft.android.xml.plist.PListXMLHandler (android-plist-parser, never
// published to a registry): a SAX handler that builds a PList from plist XML.
package com.longevitysoft.android.xml.plist;

import com.longevitysoft.android.xml.plist.domain.PList;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Values become Java objects: dict → Map (key order kept), array → List, string/key → String,
 * integer → Long, real → Double, true/false → Boolean, date → Date, data → byte[].
 */
public class PListXMLHandler extends DefaultHandler {
    private PList plist;
    private final Deque<Object> containers = new ArrayDeque<>();
    private final Deque<String> pendingKeys = new ArrayDeque<>();
    private final StringBuilder text = new StringBuilder();

    public PList getPlist() {
        return plist;
    }

    @Override
    public void startDocument() {
        plist = null;
        containers.clear();
        pendingKeys.clear();
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) {
        text.setLength(0);
        if ("dict".equals(qName)) {
            containers.push(new LinkedHashMap<String, Object>());
        } else if ("array".equals(qName)) {
            containers.push(new ArrayList<Object>());
        }
    }

    @Override
    public void characters(char[] ch, int start, int length) {
        text.append(ch, start, length);
    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
        String value = text.toString();
        text.setLength(0);
        try {
            end(qName, value);
        } catch (IllegalArgumentException e) {
            throw new SAXException("Bad plist " + qName + ": " + value, e);
        }
    }

    private void end(String qName, String value) throws SAXException {
        switch (qName) {
            case "plist":
                return;
            case "key":
                pendingKeys.push(value);
                return;
            case "dict":
            case "array":
                add(containers.pop());
                return;
            case "string":
                add(value);
                return;
            case "integer":
                add(Long.parseLong(value.trim()));
                return;
            case "real":
                add(Double.parseDouble(value.trim()));
                return;
            case "true":
                add(Boolean.TRUE);
                return;
            case "false":
                add(Boolean.FALSE);
                return;
            case "date":
                try {
                    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
                    format.setTimeZone(TimeZone.getTimeZone("UTC"));
                    add(format.parse(value.trim()));
                } catch (ParseException e) {
                    throw new SAXException("Bad plist date: " + value, e);
                }
                return;
            case "data":
                add(java.util.Base64.getMimeDecoder().decode(value.trim()));
                return;
            default:
                throw new SAXException("Unknown plist element: " + qName);
        }
    }

    @SuppressWarnings("unchecked")
    private void add(Object value) throws SAXException {
        Object parent = containers.peek();
        if (parent == null) {
            // The top value becomes the root as a plain Java object, unlike the library, whose
            // PList root is one of its own domain types such as Dict or Array.
            plist = new PList(value);
        } else if (parent instanceof Map) {
            if (pendingKeys.isEmpty()) throw new SAXException("plist dict value without key");
            ((Map<String, Object>) parent).put(pendingKeys.pop(), value);
        } else {
            ((List<Object>) parent).add(value);
        }
    }
}
