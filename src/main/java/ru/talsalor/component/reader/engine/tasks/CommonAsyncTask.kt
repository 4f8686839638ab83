package ru.talsalor.component.reader.engine.tasks

import android.os.AsyncTask
import android.os.Bundle
import ru.talsalor.component.reader.engine.command.Command
import ru.talsalor.component.reader.engine.other.CommandExecutor

/**
 * Runs one command off the main thread. The result bundle (CommandExecutor.EXTRA_RESULT and
 * EXTRA_CODE) goes to the callback that is attached when the task finishes.
 */
class CommonAsyncTask(private val command: Command<*>) : AsyncTask<Void, Void, Bundle>() {

    var callback: CommonAsyncTaskCallback? = null

    var onFinished: ((CommonAsyncTask) -> Unit)? = null

    override fun doInBackground(vararg params: Void?): Bundle {
        return CommandExecutor.execute(command)
    }

    override fun onPostExecute(result: Bundle?) {
        onFinished?.invoke(this)
        callback?.onPostExecute(result)
    }
}
