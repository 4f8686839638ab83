package ru.talsalor.component.reader.engine.tasks

/**
 * Keeps the running tasks of one owner. After detach() the tasks are cancelled and their results
 * reach no callback.
 */
class CommonAsyncTaskState {

    private val tasks = ArrayList<CommonAsyncTask>()

    fun addTaskAndExecute(task: CommonAsyncTask, callback: CommonAsyncTaskCallback) {
        task.callback = callback
        task.onFinished = { tasks.remove(it) }
        tasks.add(task)
        task.execute()
    }

    fun detach() {
        tasks.forEach {
            it.callback = null
            it.cancel(false)
        }
        tasks.clear()
    }
}
