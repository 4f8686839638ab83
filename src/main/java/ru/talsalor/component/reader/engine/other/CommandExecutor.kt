/*
 * Runs a command synchronously and turns its outcome into a Bundle holding a result and a numeric
 * status code. Callers therefore check the code under EXTRA_CODE instead of catching exceptions.
 * Known failures are logged and mapped to distinct codes, while a successful run stores the
 * command's return value with CODE_OK.
 */
package ru.talsalor.component.reader.engine.other

import android.os.Bundle
import java.io.IOException
import java.io.Serializable
import java.security.NoSuchAlgorithmException
import java.sql.SQLException
import org.json.JSONException
import ru.talsalor.TalsalorApp
import ru.talsalor.component.reader.engine.command.Command
import ru.talsalor.data.model.domain.exception.AccountApiException
import ru.talsalor.data.model.domain.exception.NoFreeSpaceException
import ru.talsalor.data.model.domain.exception.NoInternetException
import ru.talsalor.data.model.domain.exception.ServerException
import ru.talsalor.data.model.domain.exception.StopCommandException
import ru.talsalor.other.util.DebugUtil

object CommandExecutor {

    /**
     * Zero means success. Every other value names one caught failure kind, and each is distinct
     * except that two exception types share CODE_SERVER_EXCEPTION.
     */
    val CODE_OK = 0
    val CODE_IO_ERROR = 1
    val CODE_JSON_ERROR = 2
    val CODE_NO_INTERNET_ERROR = 3
    val CODE_UNSUPPORTED_EXCEPTION = 4
    val CODE_SERVER_EXCEPTION = 5
    val CODE_SQL_EXCEPTION = 6
    val CODE_HARD_STOP_COMMAND = 7
    val CODE_NO_FREE_SPACE = 8

    val EXTRA_RESULT = "EXTRA_RESULT"
    val EXTRA_CODE = "EXTRA_ERROR_CODE"

    /**
     * Each listed exception is turned into a code stored under EXTRA_CODE; any other exception
     * propagates to the caller. The result is null on every error path except ServerException and
     * AccountApiException, which both give the server error code with the error's text.
     */
    fun execute(command: Command<*>): Bundle {
        val data = Bundle()

        var code = CODE_OK
        var result: Serializable? = null
        try {
            // Success does not guarantee a non-null result, since whatever the command returns is
            // stored as is.
            result = command.execute()
        } catch (ex: IOException) {
            DebugUtil.printStackTrace(ex)
            code = CODE_IO_ERROR
        } catch (ex: JSONException) {
            code = CODE_JSON_ERROR
            DebugUtil.printStackTrace(ex)
        } catch (ex: NoInternetException) {
            code = CODE_NO_INTERNET_ERROR
            DebugUtil.printStackTrace(ex)
        } catch (ex: NoSuchAlgorithmException) {
            code = CODE_UNSUPPORTED_EXCEPTION
            DebugUtil.printStackTrace(ex)
        } catch (e: ServerException) {
            code = CODE_SERVER_EXCEPTION
            // A non-negative id is looked up as a string resource. Otherwise the exception's own
            // message, possibly null, becomes the result.
            if (e.messageResourceId >= 0) {
                result = TalsalorApp.getInstance().getResources().getString(e.messageResourceId) as Serializable?
            } else {
                result = e.message as Serializable?
            }
            DebugUtil.printStackTrace(e)
        } catch (ex: SQLException) {
            code = CODE_SQL_EXCEPTION
            DebugUtil.printStackTrace(ex)
        } catch (ex: StopCommandException) {
            // This is the one mapped exception that is not logged, as it marks a deliberate stop
            // rather than a failure.
            code = CODE_HARD_STOP_COMMAND
        } catch (ex: NoFreeSpaceException) {
            code = CODE_NO_FREE_SPACE
            DebugUtil.printStackTrace(ex)
        } catch (e: AccountApiException) {
            code = CODE_SERVER_EXCEPTION
            // Shares the server code with ServerException, so callers read the description from
            // EXTRA_RESULT to tell the two apart.
            result = e.getDescription(TalsalorApp.getInstance())
        }

        // The result key is always written, even when its value is null.
        data.putSerializable(EXTRA_RESULT, result)
        data.putSerializable(EXTRA_CODE, code as Serializable)

        return data
    }
}
