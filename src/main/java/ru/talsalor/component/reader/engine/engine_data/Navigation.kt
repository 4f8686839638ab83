/*
 * Loads a book's chapter list and table of contents from an unpacked book folder, and converts
 * between chapter indices, in-chapter fractions and whole-book percentages. The constructor reads
 * chapter timings from chapter_length.json, finds the OPF file through META-INF/container.xml, and
 * parses the NCX it names into navigationItems. A missing structure aborts construction with
 * WrongStructureException. Each chapter's timing is used as its share of the book. Because every
 * path is built by plain concatenation, bookFilesPath must end with a separator.
 */
package ru.talsalor.component.reader.engine.engine_data

import java.io.File
import java.io.IOException
import java.math.BigDecimal
import java.math.RoundingMode
import ru.talsalor.component.reader.engine.model.BookFileStructure
import ru.talsalor.component.reader.engine.model.Chapter
import ru.talsalor.component.reader.engine.model.ChapterPosition
import ru.talsalor.component.reader.engine.model.NavigationItem
import ru.talsalor.component.reader.engine.parser.ChaptersNcxParser
import ru.talsalor.component.reader.engine.parser.ChaptersParser
import ru.talsalor.component.reader.engine.parser.ContainerXmlParser
import ru.talsalor.component.reader.engine.parser.OPFRootFileParser
import ru.talsalor.data.model.domain.exception.WrongStructureException
import ru.talsalor.other.util.DebugUtil

class Navigation @Throws(WrongStructureException::class) constructor(private val bookFilesPath: String) {

    private var chapters: ArrayList<Chapter>? = null
    var navigationItems: ArrayList<NavigationItem>
    private val fileStructure: BookFileStructure?

    val chaptersCount: Int
        get() {

            return if (chapters != null) chapters!!.size else 0
        }

    val textPath: String
        get() {

            var textPath = "file://" + bookFilesPath
            if (fileStructure != null) {
                textPath += fileStructure.textPath
            } else {
                textPath += "OEBPS/Text/"
            }
            return textPath
        }

    init {

        // If parsing throws IOException, chapters is left empty. chaptersCount then reports 0 and
        // getChapterFilePath returns null.
        try {
            chapters = ChaptersParser.parse(bookFilesPath + "chapter_length.json")
            // Chapters without a title inherit the last non-empty title
            var lastTitle = ""
            for (chapter in chapters!!) {
                if (chapter == null) continue
                val title: String = chapter.title ?: lastTitle
                if (title != "") lastTitle = title
                chapter.title = title
            }
        } catch (e: IOException) {
            DebugUtil.printStackTrace(e)
            chapters = ArrayList()
        }

        // Runs after chapter parsing, whose failure is caught, so a missing chapter file does not
        // stop construction; the NCX path is the manifest href appended to the book folder.
        fileStructure = parseBookFiles(bookFilesPath)
        if (fileStructure == null) {
            throw WrongStructureException()
        }
        navigationItems = ChaptersNcxParser.parse(this.bookFilesPath + fileStructure.ncxItem.href,
                getDirectoryPathSegment(fileStructure))
    }

    /**
     * Returns null when chapters is unset, the index is past the end or the entry is null.
     */
    fun getChapterFilePath(chapterIndex: Int): String? {

        if (chapters == null) {
            return null
        } else if (chapterIndex > chapters!!.size - 1) {
            return null
        }

        val chapter = chapters!![chapterIndex] ?: return null

        return chapter.filePath
    }

    /**
     * Adds the part of the current chapter read so far to the total of the earlier chapters, then
     * truncates to a whole percent. With timings 0.2, 0.3, 0.5, chapterIndex 1 and
     * percentInChapter 0.5, the sum is 0.2 + 0.3 × 0.5 = 0.35, giving 35. A percentInChapter of -1
     * or less skips the in-chapter part and yields the chapter's start.
     */
    fun getChapterPercentInBook(chapterIndex: Int, percentInChapter: Double): Int {
        var percent = getPercentOfChapter(chapterIndex)
        if (percentInChapter > -1) {
            percent = percent.add(chapters!![chapterIndex]!!.timing.multiply(BigDecimal(percentInChapter)))
        }
        return percent.multiply(BigDecimal(100)).toInt()
    }

    /**
     * Same sum as getChapterPercentInBook, without truncating to an integer.
     */
    fun getFloatChapterPercentInBook(chapterIndex: Int, percentInChapter: Double): Float {
        var percent = getPercentOfChapter(chapterIndex)
        if (percentInChapter > -1) {
            percent = percent.add(chapters!![chapterIndex]!!.timing.multiply(BigDecimal(percentInChapter)))
        }
        return percent.multiply(BigDecimal(100)).toFloat()
    }

    /**
     * Sums the timings of chapters 0 through chapterIndex − 1; the loop runs only for chapterIndex
     * above 0, so chapter 0 starts at zero.
     */
    private fun getPercentOfChapter(chapterIndex: Int): BigDecimal {
        var percent = BigDecimal(0)
        if (chapterIndex > 0) {
            var i = 0
            do {
                percent = percent.add(chapters!![i]?.timing)
                i++
            } while (i < chapterIndex)

        }
        return percent
    }

    /**
     * Walks the running timing total until it reaches percent (on a 0 to 100 scale), then
     * expresses the rest as a fraction of that chapter, rounded to three places. With timings 0.2,
     * 0.3, 0.5 and percent 35: 20 < 35, then 50 ≥ 35, so the result is chapter 1 with (0.35 − 0.2)
     * / 0.3 = 0.5. A percent beyond the total lands at the end of the last chapter.
     */
    fun getChapterByPercentage(percent: Double): ChapterPosition {
        var percentage = BigDecimal(0)
        val chapterPosition = ChapterPosition()
        var i = 0
        val n = chapters!!.size - 1
        if (n >= 0) {
            do {
                val newPercentage = percentage.add(chapters!![i]?.timing)
                if (newPercentage.multiply(BigDecimal(100)).toFloat() >= percent) {
                    chapterPosition.chapterIndex = i
                    chapterPosition.percentInChapter =
                            BigDecimal(percent).divide(BigDecimal(100), 3,
                                    RoundingMode.HALF_UP).subtract(percentage).divide(
                                    chapters!![i]?.timing, 3, RoundingMode.HALF_UP).toDouble()
                    return chapterPosition
                }
                percentage = newPercentage
                i++
            } while (i <= n)
        }
        chapterPosition.chapterIndex = chapters!!.size - 1
        chapterPosition.percentInChapter = 1.0
        return chapterPosition
    }

    /**
     * Selects every navigation item whose file path equals the chapter's and clears all others,
     * which drives the highlight in ChapterAdapter.
     */
    fun setSelectedNavigationItem(chapterIndex: Int) {
        val chapter = chapters!![chapterIndex]
        for (navItem in navigationItems) {
            navItem.isSelected = navItem.filePath == chapter?.filePath
        }
    }

    /**
     * Same walk as getChapterByPercentage, but with an integer position, and the running total is
     * truncated to an int before the comparison.
     */
    fun getChapterByPosition(position: Int): ChapterPosition {
        var percentage = BigDecimal(0)

        val chapterPosition = ChapterPosition()
        var i = 0
        if (chaptersCount > 0) {
            do {
                val newPercentage = percentage.add(chapters!![i]?.timing)
                if (newPercentage.multiply(BigDecimal(100)).toInt() >= position) {
                    chapterPosition.chapterIndex = i
                    chapterPosition.percentInChapter = BigDecimal(position).divide(BigDecimal(100), 3,
                            RoundingMode.HALF_UP).subtract(percentage).divide(chapters!![i]?.timing, 3,
                            RoundingMode.HALF_UP).toDouble()
                    return chapterPosition
                }
                percentage = newPercentage
                i++
            } while (i < chaptersCount)
        }
        chapterPosition.chapterIndex = chapters!!.size - 1
        chapterPosition.percentInChapter = 1.0
        return chapterPosition
    }

    /**
     * An index past the end gives an empty string, while a null entry gives null.
     */
    fun getChapterTitle(index: Int): String? {

        return if (index > chapters!!.size - 1) {
            ""
        } else chapters!![index]?.title

    }

    /**
     * Returns the first chapter whose file path occurs anywhere inside filePath, or -1 if none
     * does; because this is a substring match, a short chapter path can match a longer one.
     */
    fun getChapterIndex(filePath: String): Int {
        var index = -1
        var i = 0
        val n = chapters!!.size - 1
        if (n >= 0) {
            do {
                val chapterFileName = chapters!![i]?.filePath
                if (filePath.contains(chapterFileName!!)) {
                    index = i
                    break
                }
                i++
            } while (i <= n)
        }
        return index
    }

    /**
     * Returns null when container.xml is missing or names no OPF. The OPF's folder ("OEBPS/" for
     * "OEBPS/content.opf", "" when there is no slash) goes to OPFRootFileParser together with the
     * full OPF path.
     */
    private fun parseBookFiles(bookFilePath: String): BookFileStructure? {

        val file = File(bookFilePath)
        if (file.exists()) {
            showFilesInFolder(file)
        }

        val containerXml = File(bookFilePath + "META-INF/container.xml")

        if (!containerXml.exists()) {
            return null
        }

        val opfPath = ContainerXmlParser.parse(containerXml) ?: return null
        var opfDir = ""
        if (opfPath.contains("/")) {
            opfDir = opfPath.substring(0, opfPath.lastIndexOf("/") + 1)
        }
        return OPFRootFileParser.parse(bookFilePath + opfPath, opfDir)
    }

    private fun getDirectoryPathSegment(fileStructure: BookFileStructure?): String {

        return if (fileStructure != null) {
            fileStructure.directoryPathSegment
        } else "OEBPS/"
    }

    private fun showFilesInFolder(file: File) {
        if (!file.isDirectory) {
            return
        }
        var i = 0
        val files = file.listFiles() ?: emptyArray()
        val n = files.size - 1
        if (n >= 0) {
            do {
                showFilesInFolder(files[i])
                i++
            } while (i <= n)
        }
    }
}
