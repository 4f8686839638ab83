/*
 * Builds the chapter list from a JSON file. Each contents entry, a [file path, timing] pair,
 * becomes one Chapter in file order, and each tableofcontents entry, a [title, chapter index]
 * pair, sets the title of the chapter at that index. An IOException from reading the file
 * propagates, while a JSONException is logged and the chapters built so far are returned.
 */
package ru.talsalor.component.reader.engine.parser;

import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.commons.io.FileUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.talsalor.component.reader.engine.model.Chapter;
import ru.talsalor.other.util.DebugUtil;

public class ChaptersParser {
    public static ArrayList<Chapter> parse(String plistPath) throws IOException {
        ArrayList<Chapter> chapters = new ArrayList<Chapter>();

        JSONObject plistObject;
        File plistFile = new File(plistPath);
        try {
            plistObject = new JSONObject(FileUtils.readFileToString(plistFile));
            JSONArray contents = plistObject.optJSONArray("contents");
            for (int i = 0; i < contents.length(); i++) {
                JSONArray item = contents.optJSONArray(i);
                Chapter chapter = new Chapter();
                chapter.setFilePath((String) item.optString(0));
                chapter.setTiming(BigDecimal.valueOf(item.optDouble(1)));

                chapters.add(chapter);
            }
            JSONArray toc = plistObject.optJSONArray("tableofcontents");
            for (int i = 0; i < toc.length(); i++) {
                JSONArray tocItem = toc.optJSONArray(i);
                // optInt yields 0 for a missing or non-numeric index, so such an entry sets the
                // title of the first chapter.
                Chapter chapter = chapters.get(tocItem.optInt(1));
                if(chapter!=null){
                    chapter.setTitle((String)tocItem.optString(0));
                }
            }
        } catch (JSONException e) {
            DebugUtil.Companion.printStackTrace(e, new HashMap<String, String>(), 6);
        }
        return chapters;
    }
}
