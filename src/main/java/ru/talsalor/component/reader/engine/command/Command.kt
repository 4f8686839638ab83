/*
 * Defines a unit of work whose execute call produces a Serializable result or null. The command
 * itself is also Serializable, so an instance can be stored or passed along before it runs. The
 * @Throws list exposes the checked exceptions that execute may raise to Java callers.
 */
package ru.talsalor.component.reader.engine.command

import java.io.IOException
import java.io.Serializable
import java.security.NoSuchAlgorithmException
import java.sql.SQLException
import org.json.JSONException
import ru.talsalor.data.model.domain.exception.AccountApiException
import ru.talsalor.data.model.domain.exception.NoFreeSpaceException
import ru.talsalor.data.model.domain.exception.NoInternetException
import ru.talsalor.data.model.domain.exception.ServerException
import ru.talsalor.data.model.domain.exception.StopCommandException

interface Command<out T : Serializable> : Serializable {

    @Throws(
        IOException::class,
        JSONException::class,
        NoInternetException::class,
        NoSuchAlgorithmException::class,
        ServerException::class,
        SQLException::class,
        StopCommandException::class,
        NoFreeSpaceException::class,
        AccountApiException::class
    )
    fun execute(): T?

}
