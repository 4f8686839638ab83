/*
 * Creates reader notes from a text selection in a BookPageWebView, either as local notes named
 * through a dialog or as notes also sent to Evernote. Both paths ask the engine to build a
 * NoteModel and hold it in savedNoteModel or savedEvernote. Each note then gets the next id from
 * the interactor, is highlighted, and is stored through NoteInteractor and pushed into the
 * engine's notes holder. The local path saves on the dialog's confirm; the Evernote path waits for
 * the Evernote callback before assigning the id and saving. Rx work runs on io, results come back
 * on the main thread, and all three subscriptions are added to disposableManager.
 */
package ru.talsalor.component.reader.engine.notes

import android.content.Context
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import com.evernote.client.android.asyncclient.EvernoteCallback
import com.evernote.edam.type.Note
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.schedulers.Schedulers
import ru.talsalor.R
import ru.talsalor.component.reader.engine.engine_data.ReaderEngine
import ru.talsalor.component.reader.engine.other.EvernoteUtils
import ru.talsalor.component.reader.engine.views.BookPageWebView
import ru.talsalor.data.model.domain.NoteModel
import ru.talsalor.domain.interactors.interfaces.NoteInteractor
import ru.talsalor.environment.receivers.NetworkStateReceiver
import ru.talsalor.extension.addTo
import ru.talsalor.other.rx.DisposableManager
import ru.talsalor.other.util.DebugUtil

/**
 * With a null engine no note is ever built, so both pending fields stay null and
 * composeEvernoteTitle returns an empty string.
 */
class NoteManager (
    private val engine: ReaderEngine?,
    private val noteInteractor: NoteInteractor,
    private val disposableManager: DisposableManager,
    private var networkStateReceiver: NetworkStateReceiver
){

    /**
     * Local note waiting for its name; the dialog's onTextChanged writes into it, and dismissal
     * clears it.
     */
    var savedNoteModel: NoteModel? = null
    /**
     * Evernote note waiting for the remote create to finish; it survives a missing connection, so
     * createSavedEvernote can be called again later.
     */
    var savedEvernote: NoteModel? = null
    /**
     * Set to true only after the dialog is shown and back to false on dismissal.
     */
    var dialogIsShown: Boolean = false

    fun createEvernote(activity: FragmentActivity, webView: BookPageWebView, selectionRange: BookPageWebView.SelectionRange){
        val color = ContextCompat.getColor(activity, R.color.highlight_evernote)
        val title = composeEvernoteTitle()
        // The highlight color is passed to the engine so the note model carries it.
        savedEvernote = engine?.createNote(selectionRange, title, color)
        createSavedEvernote(activity, webView)
    }

    fun createSavedEvernote(activity: FragmentActivity, webView: BookPageWebView){
        // Nothing to send when no note is pending.
        savedEvernote ?: return

        if(!networkStateReceiver.isInternetAvailable()){
            Toast.makeText(activity, R.string.hybrid_reader_evernote_no_connection_error, Toast.LENGTH_SHORT).show()
            return
        }

        // Missing name or text falls back to an empty string before the async Evernote call.
        val title = savedEvernote?.name ?: ""
        val text = savedEvernote?.text ?: ""
        EvernoteUtils.createNoteAsync(activity, title, text, getEvernoteCallback(activity, webView))
    }

    fun createLocalNote(webView: BookPageWebView, context: Context, selectionRange: BookPageWebView.SelectionRange, color: Int, fragmentManager: FragmentManager) {
        // The new note starts with the localized default name, which the dialog then offers for
        // editing.
        savedNoteModel = engine?.createNote(selectionRange, context.getString(R.string.hybrid_reader_new_note), color)

        savedNoteModel?.let {
            showNote(webView, it,selectionRange, color)
        }

        // The dialog opens even when the engine returned no note; getDialogInstance then passes an
        // empty name.
        showDialog(webView, context, fragmentManager)
    }

    fun showDialog(webView: BookPageWebView, context: Context, fragmentManager: FragmentManager) {
        getDialogInstance(object : NoteNameDialog.OnNewNoteDialogEventListener {
            override fun onDismiss() {
                finishNoteEditing(webView)
            }

            override fun onTextChanged(text: String) {
                savedNoteModel?.name = text
            }

            override fun onConfirmClick(text: String) {
                // The name is trimmed of leading and trailing characters up to and including space
                // before saving.
                persistSavedNote(context, webView, text.trim { it <= ' ' })
            }
        })
            .show(fragmentManager, "NameDialog")
        dialogIsShown = true
    }

    private fun getDialogInstance(listener: NoteNameDialog.OnNewNoteDialogEventListener): NoteNameDialog {
        val name = savedNoteModel?.name
        // Only an empty name uses the listener-only factory; a null name goes to the second branch
        // as an empty string.
        return if (name?.isEmpty() == true)
            NoteNameDialog.newInstance(listener)
        else NoteNameDialog.newInstance(listener, name ?: "", false)
    }

    /**
     * Назначаем заметке следующий id и подсвечиваем её
     * @param webView - вью, в которой подсвечивается заметка
     * */
    private fun showNote(webView: BookPageWebView, noteModel: NoteModel, selectionRange: BookPageWebView.SelectionRange, color: Int) {
        // Loaded on io and observed on the main thread because highlightText touches the WebView.
        // With no notes yet the first one gets id 1, as BookmarksHolder numbers bookmarks. Errors
        // are only logged.
        noteInteractor.getLastId()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ idList ->
                noteModel.id = (idList.firstOrNull() ?: 0) + 1 // id последней записи + 1

                // Подсвечиваем добавленную заметку
                webView.highlightText(selectionRange, color, noteModel.id)
                // A pending Evernote note is saved only now, once its id is assigned.
                if (noteModel === savedEvernote) persistSavedEvernote(webView.context)
            }, {
                DebugUtil.printStackTrace(it, hashMapOf("from" to "NoteManager::showNote(...)"))
            }).addTo(disposableManager)
    }

    private fun persistSavedNote(context: Context?, webView: BookPageWebView, name: String) {
        // Сохраняем заметку
        savedNoteModel?.run {
            // Overwrites any name written by onTextChanged with the trimmed confirm text.
            this.name = name
            // The notes holder is updated and the toast shown only once the save succeeds.
            noteInteractor.addNote(this)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    engine?.notesHolder?.updateNote(this)
                    engine?.refreshNotesHighlight(webView)
                    context?.let { Toast.makeText(it, R.string.hybrid_reader_dialog_note_added, Toast.LENGTH_SHORT).show() }
                }, { DebugUtil.printStackTrace(it, hashMapOf("from" to "NoteManager::persistSavedNote(...)")) }).addTo(disposableManager)
            // Inline run lets this return leave persistSavedNote, so the fallback toast below is
            // skipped when a note was pending.
            return
        }
        // The toast is still shown when there was no pending note.
        context?.let {
            Toast.makeText(it, R.string.hybrid_reader_dialog_note_added, Toast.LENGTH_SHORT).show()
        }
    }

    private fun finishNoteEditing(webView: BookPageWebView) {
        // Clearing the model makes later onTextChanged calls do nothing.
        savedNoteModel = null
        dialogIsShown = false
        exitEditModeAndRefresh(webView)
    }

    private fun exitEditModeAndRefresh(webView: BookPageWebView) {
        // Closes the selection action mode, redraws all note highlights from the engine, then
        // gives focus back to the WebView.
        webView.dismissActionMode()
        engine?.refreshNotesHighlight(webView)

        webView.requestFocus()
    }

    private fun composeEvernoteTitle(): String {
        val engine = engine ?: return ""
        // тут ограничения evernote
        return engine.bookTitle.let {
            // Trimming drops the trailing space, so a book title "War" becomes "War -".
            val strTitle = "$it - ".trim { c -> c <= ' ' }
            val EVERNOTE_TITLE_MAX_LENGTH = 255
            val EVERNOTE_TITLE_DOTS = "..."
            if (strTitle.length > EVERNOTE_TITLE_MAX_LENGTH)
                // A title over 255 characters is cut to 251 and given "...", making 254
                // characters.
                strTitle.substring(0, EVERNOTE_TITLE_MAX_LENGTH - EVERNOTE_TITLE_DOTS.length - 1)
                    .plus(EVERNOTE_TITLE_DOTS)
            else strTitle
        }
    }

    private fun showSavedEvernote(context: Context?, webView: BookPageWebView?) {
        // Without a context or view the pending note stays unsaved.
        if (context == null || webView == null) return
        val color = ContextCompat.getColor(context, R.color.highlight_evernote)
        savedEvernote?.let {
            // The selection range is rebuilt from the note itself, since the original selection is
            // not kept.
            showNote(webView, it, BookPageWebView.SelectionRange(it), color)
        }
    }

    private fun persistSavedEvernote(context: Context?) {
        savedEvernote?.let { note ->
            noteInteractor.addNote(note)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    engine?.notesHolder?.updateNote(note)
                    context?.let { c ->
                        Toast.makeText(c, R.string.hybrid_reader_evernote_note_created, Toast.LENGTH_SHORT)
                            .show()
                    }
                }, { e -> DebugUtil.printStackTrace(e, hashMapOf("from" to "NoteManager::persistSavedEvernote(...)")) }).addTo(disposableManager)
        }
        // Cleared right after subscribing, not on success; the lambda keeps its own reference, so
        // the save still goes ahead.
        savedEvernote = null
    }

    private fun cancelEvernote(context: Context?, webView: BookPageWebView) {
        // Drops the pending note and redraws highlights from the engine's notes, then tells the
        // user the Evernote note failed.
        savedEvernote = null
        engine?.refreshNotesHighlight(webView)
        context?.let {
            Toast.makeText(it, R.string.hybrid_reader_evernote_note_error, Toast.LENGTH_SHORT)
                .show()
        }
    }

    private fun getEvernoteCallback(context: Context, webView: BookPageWebView): EvernoteCallback<Note> {
        return object : EvernoteCallback<Note> {
            override fun onSuccess(result: Note) {
                // showSavedEvernote assigns the id; showNote then saves the note through
                // persistSavedEvernote, which sets savedEvernote to null.
                showSavedEvernote(context, webView)
            }

            override fun onException(e: Exception) {
                // On any exception from the Evernote client the pending note is discarded and
                // nothing is stored locally.
                cancelEvernote(context, webView)
            }
        }
    }
}
