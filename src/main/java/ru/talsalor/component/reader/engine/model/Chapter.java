package ru.talsalor.component.reader.engine.model;

import java.math.BigDecimal;

/**
 * One chapter from chapter_length.json: its file path relative to the text root, its share of the
 * book (timing) and its title from the table of contents.
 */
public class Chapter {
    private String filePath;
    private BigDecimal timing = BigDecimal.ZERO;
    private String title;

    public Chapter() {

    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public BigDecimal getTiming() {
        return timing;
    }

    public void setTiming(BigDecimal timing) {
        this.timing = timing;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
