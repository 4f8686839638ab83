package ru.talsalor.component.reader.engine.model;

/**
 * Unified (for all supported formats) reader bookmark representation.
 * 0, 0.0f and empty string mean "unknown" and replace null values
 */

public class BookUserData {
    /**
     * Numeric index of currently-reading chapter within the book.
     */
    private int chapterIndex = 0;
    /**
     * A value in range [0...1] that represents the reader's progress down the current chapter.
     */
    private float percentInChapter = 0f;
    /**
     * XPath to the top element on the current reading page (bookmark).
     */
    private String topElementXPath = "";

    public BookUserData() {

    }

    /**
     * Values are stored without range checks. A null xpath replaces the "" default, so it no
     * longer means "unknown".
     */
    public BookUserData(int chapterIndex, float percentInChapter, String topElementXPath) {
        this.chapterIndex = chapterIndex;
        this.percentInChapter = percentInChapter;
        this.topElementXPath = topElementXPath;
    }

    public int getChapterIndex() {
        return chapterIndex;
    }

    public float getPercentInChapter() {
        return percentInChapter;
    }

    public String getTopElementXPath() {
        return topElementXPath;
    }

    public void setChapterIndex(int lastChapterIndex) {
        this.chapterIndex = lastChapterIndex;
    }

    /**
     * Expected in [0...1], but this is not enforced.
     */
    public void setPercentInChapter(float lastPercentInChapter) {
        this.percentInChapter = lastPercentInChapter;
    }

    public void setTopElementXPath(String topElementXPath) {
        this.topElementXPath = topElementXPath;
    }
}
