/*
 * Turns a book file into HTML by passing the file path, the password, and the app's tablet flag
 * and column gap from resources to EpubUtil.
 */
package ru.talsalor.component.reader.engine.command

import java.io.IOException
import ru.talsalor.TalsalorApp
import ru.talsalor.R
import ru.talsalor.component.reader.engine.other.EpubUtil
import ru.talsalor.other.util.DebugUtil

class ReadFileCommand(private val filePath: String, private val password: String) : Command<String> {

    override fun execute(): String {
        var firstPartHtml = ""
        // An IOException is only logged, and a null result becomes an empty string, so in those
        // cases execute returns "" instead of failing.
        try {
            firstPartHtml = EpubUtil.prepareHtmlFromFile(
                    TalsalorApp.instance.resources.getBoolean(R.bool.is_tablet),
                    TalsalorApp.instance.resources.getDimensionPixelSize(R.dimen.column_gap),
                    filePath,
                    password) ?: ""
        } catch (e: IOException) {
            DebugUtil.printStackTrace(e)
        }

        return firstPartHtml
    }

}
