/*
 * Parses an XML property list file into a PList. readFile loads the whole file into one string,
 * and a PListXMLParser reads that string while its PListXMLHandler builds the result returned
 * here.
 */
package ru.talsalor.component.reader.engine.parser;

import com.longevitysoft.android.xml.plist.PListXMLHandler;
import com.longevitysoft.android.xml.plist.PListXMLParser;
import com.longevitysoft.android.xml.plist.domain.PList;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

public class PListParser {
    public static PList parse(String plistPath) throws IOException {
        String plistXml = readFile(plistPath);
        PListXMLHandler handler = new PListXMLHandler();
        PListXMLParser parser = new PListXMLParser();
        parser.setHandler(handler);
        parser.parse(plistXml);
        return handler.getPlist();
    }


    private static String readFile(String path) throws IOException {
        StringBuffer fileData = new StringBuffer();
        // FileReader decodes the file with the platform default charset.
        BufferedReader reader = new BufferedReader(new FileReader(path));
        char[] buf = new char[1024];
        int numRead = 0;
        // read returns -1 only at end of file; each chunk appends just the numRead chars that were
        // actually filled.
        while ((numRead = reader.read(buf)) != -1) {
            fileData.append(String.valueOf(buf, 0, numRead));
        }
        reader.close();
        return fileData.toString();
    }
}
