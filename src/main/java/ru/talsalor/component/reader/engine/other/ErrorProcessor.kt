/*
 * Turns the result code in a command result bundle into a short toast for the user. CODE_OK and
 * any code not matched below show nothing. Every other matched code shows its fixed string
 * resource, except the server error, which shows the message carried in the bundle.
 */
package ru.talsalor.component.reader.engine.other

import android.content.Context
import android.os.Bundle
import android.widget.Toast

import ru.talsalor.R

object ErrorProcessor {

    fun processError(bundle: Bundle, context: Context) {
        // Bundle.getInt returns 0 when the key is absent, so a bundle without a code is handled as
        // whichever constant, if any, equals 0.
        val code = bundle.getInt(CommandExecutor.EXTRA_CODE)
        if (code != CommandExecutor.CODE_OK) {
            if (code == CommandExecutor.CODE_IO_ERROR) {
                var toast = Toast.makeText(context, R.string.hybrid_reader_error_io_message, Toast.LENGTH_SHORT)
                toast.show()
            } else if (code == CommandExecutor.CODE_JSON_ERROR) {
                val toast = Toast.makeText(context, R.string.hybrid_reader_error_json_message, Toast.LENGTH_SHORT)
                toast.show()
            } else if (code == CommandExecutor.CODE_NO_INTERNET_ERROR) {
                val toast = Toast.makeText(context, R.string.error_no_internet_message_title, Toast.LENGTH_SHORT)
                toast.show()
            } else if (code == CommandExecutor.CODE_UNSUPPORTED_EXCEPTION) {
                val toast = Toast.makeText(context, R.string.hybrid_reader_error_unsupported_message, Toast.LENGTH_SHORT)
                toast.show()
            } else if (code == CommandExecutor.CODE_SERVER_EXCEPTION) {
                // The server's own text is shown, and a missing message gives an empty toast
                // rather than a crash.
                val message = bundle.getString(CommandExecutor.EXTRA_RESULT)
                val toast = Toast.makeText(context, message ?: "", Toast.LENGTH_SHORT)
                toast.show()
            } else if (code == CommandExecutor.CODE_SQL_EXCEPTION) {
                val toast = Toast.makeText(context, R.string.hybrid_reader_error_database_message, Toast.LENGTH_SHORT)
                toast.show()
            } else if (code == CommandExecutor.CODE_NO_FREE_SPACE) {
                val toast = Toast.makeText(context, R.string.hybrid_reader_error_no_free_space, Toast.LENGTH_SHORT)
                toast.show()
            }
        }
    }
}
