/*
 * Holds the position data for one chapter: its index, how far reading has gone into it, its file
 * path and which queue slot (previous, current or next) it occupies. Only the anchor and the
 * start-paragraph XPath can change after construction, and both start out null.
 */
package ru.talsalor.component.reader.engine.model;

public class ChapterMetaData {
    /**
     * A slot of UNKNOWN, or any value outside 0..2, makes isPrevious, isCurrent and isNext all
     * return false.
     */
    public static final int UNKNOWN = -1;
    public static final int PREVIOUS = 0;
    public static final int CURRENT = 1;
    public static final int NEXT = 2;

    private int indexInQueue;
    private int chapterIndex;
    private double percentInChapter;
    private String chapterFilePath;
    private String startParentParagraphXPath;
    private String anchor;

    /**
     * indexInQueue is stored without a range check; pass one of the slot constants above.
     */
    public ChapterMetaData(int chapterIndex, double percentInChapter, String filePath, int indexInQueue) {
        this.chapterIndex = chapterIndex;
        this.percentInChapter = percentInChapter;
        this.chapterFilePath = filePath;
        this.indexInQueue = indexInQueue;
        this.anchor = null;
    }

    public void setAnchor(String anchor) {
        this.anchor = anchor;
    }

    public String getAnchor() {
        return anchor;
    }

    public String getChapterFilePath() {
        return chapterFilePath;
    }

    public double getPercentInChapter() {
        return percentInChapter;
    }

    public int getChapterIndex() {
        return chapterIndex;
    }

    public boolean isPrevious() {
        return indexInQueue == PREVIOUS;
    }

    public boolean isCurrent() {
        return indexInQueue == CURRENT;
    }

    public boolean isNext() {
        return indexInQueue == NEXT;
    }

    public String getStartParentParagraphXPath() {
        return startParentParagraphXPath;
    }

    public void setStartParentParagraphXPath(String startParentParagraphXPath) {
        this.startParentParagraphXPath = startParentParagraphXPath;
    }

    public int getIndexInQueue() {
        return indexInQueue;
    }
}
