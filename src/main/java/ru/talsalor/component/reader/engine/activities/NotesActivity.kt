/*
 * Loads the notes of the book whose id comes in the "book" extra, shows them in a swipe-to-dismiss
 * list and hands a tapped note back to the caller. A swiped row leaves the list at once, but only
 * its id is recorded. The deletions run in deleteRemovedNotes, which the row tap, back and toolbar
 * up all go through before finish(). Renaming deletes the note and adds a renamed copy, and it
 * adds the original back if the add fails after the delete went through. Every Rx subscription is
 * collected in disposableManager and disposed in onDestroy.
 */
package ru.talsalor.component.reader.engine.activities

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import androidx.appcompat.widget.Toolbar
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.schedulers.Schedulers
import org.koin.android.ext.android.inject
import ru.talsalor.R
import ru.talsalor.component.reader.engine.notes.NoteAdapter
import ru.talsalor.component.reader.engine.notes.NoteNameDialog
import ru.talsalor.component.reader.engine.views.EnhancedListView
import ru.talsalor.data.model.domain.NoteModel
import ru.talsalor.domain.interactors.interfaces.NoteInteractor
import ru.talsalor.environment.Settings
import ru.talsalor.extension.addTo
import ru.talsalor.other.rx.DisposableManager
import ru.talsalor.other.util.DebugUtil
import ru.talsalor.other.util.DisplayUtil
import ru.talsalor.component.reader.engine.other.ConstsUtil

/**
 * Notes of one book. A tap returns RESULT_OK with "chapter" and "note"; a row swiped away is
 * deleted when the screen closes; a tap on a note's comment edits its name. Opened with a note,
 * the list starts at that note.
 */
class NotesActivity : FullScreenActivity() {

    /**
     * Set on the NoteAdapter in initAdapter, where a tap on a note's comment opens the rename
     * dialog.
     */
    interface OnNoteClickListener {
        fun onNoteCommentClick(note: NoteModel)
    }

    val noteInteractor: NoteInteractor by inject()
    val settings: Settings by inject()

    private var adapter: NoteAdapter? = null
    /**
     * Handed to the adapter, and also what tap and dismiss positions index into, so the adapter
     * and this list have to stay in step.
     */
    private val noteModels = mutableListOf<NoteModel>()
    /**
     * Ids of rows swiped away and not undone. They are deleted through noteInteractor only when
     * the screen closes.
     */
    private val removedNotesIds = arrayListOf<Int>()
    private val disposableManager = DisposableManager()
    private lateinit var listView: EnhancedListView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_notes)
        listView = findViewById(R.id.notes_listview)
        initToolBar()

        // A negative setting leaves the window brightness alone; zero and above are applied to
        // this window.
        val brightnessSystem = settings.brightness
        if (brightnessSystem >= 0) {
            DisplayUtil.changeBrightness(this, brightnessSystem)
        }

        // Without a "book" extra, -1 is passed to getNotes as it is.
        val itemId = intent.getIntExtra("book", -1)
        // first(emptyList()) takes only the first emission, so later changes from getNotes do not
        // rebuild the adapter. A stream that ends with nothing gives an empty list and shows the
        // empty view.
        noteInteractor.getNotes(itemId)
            .first(emptyList())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { initAdapter(it, intent.getParcelableExtra("note")) },
                { DebugUtil.printStackTrace(it, hashMapOf("from" to "NotesActivity::onCreate()")) }
            )
            .addTo(disposableManager)
    }

    private fun initAdapter(notes: List<NoteModel>, selectedNote: NoteModel?) {
        noteModels.clear()
        noteModels.addAll(notes)
        adapter = NoteAdapter(this, R.layout.note_item, noteModels).apply {
            setOnNoteClickListener(object : OnNoteClickListener {
                override fun onNoteCommentClick(note: NoteModel) {
                    editNoteName(note)
                }
            })
        }
        listView.adapter = adapter
        listView.emptyView = findViewById(R.id.notes_listview_empty)

        // The result is set only after the pending deletions end, and deleteRemovedNotes then
        // closes the screen.
        listView.setOnItemClickListener { _, _, i, _ ->
            val model = noteModels[i]
            val returnIntent = Intent()
            returnIntent.putExtra("chapter", model.chapterNumber)
            returnIntent.putExtra("note", model)
            deleteRemovedNotes { setResult(Activity.RESULT_OK, returnIntent) }
        }

        // The row leaves the adapter at once and its id waits in removedNotesIds. The Undoable
        // puts the model back at its old position and forgets the id, so that note is not deleted
        // on exit.
        listView.setDismissCallback(EnhancedListView.OnDismissCallback { _, position ->
            val model = noteModels[position]
            adapter?.remove(model)
            removedNotesIds.add(model.id)
            // Undoables are run newest first, so positions line up. With rows A B C D E, swiping C
            // (2) leaves A B D E; swiping E (3) leaves A B D. Undo adds E at 3 (A B D E), then C
            // at 2 (A B C D E).
            object : EnhancedListView.Undoable() {
                override fun undo() {
                    noteModels.add(position, model)
                    adapter?.notifyDataSetChanged()
                    removedNotesIds.remove(model.id)
                }
            }
        })
        listView.setUndoStyle(EnhancedListView.UndoStyle.COLLAPSED_POPUP)
        listView.enableSwipeToDismiss()
        listView.setItemDeletedMessage(R.string.hybrid_reader_note_deleted)
        listView.setNItemsDeletedMessage(R.string.hybrid_reader_notes_deleted)

        // Matched by id rather than by equality. A note that is not in the list leaves the list at
        // its top.
        selectedNote?.let { note ->
            val position = noteModels.indexOfFirst { it.id == note.id }
            if (position >= 0) listView.setSelection(position)
        }
    }

    private fun editNoteName(note: NoteModel) {
        NoteNameDialog.newInstance(object : NoteNameDialog.OnNewNoteDialogEventListener {
            override fun onDismiss() {}

            override fun onTextChanged(text: String) {}

            override fun onConfirmClick(text: String) {
                // trim with it <= ' ' strips leading and trailing spaces and control characters.
                val renamed = note.copy(name = text.trim { it <= ' ' })
                // Set only once the delete completes, so the error branch knows whether the
                // original has to be added back. If the delete itself failed, nothing was removed.
                var deleted = false
                // The server keeps notes as they were posted, so the renamed note replaces the old one.
                noteInteractor.deleteNote(note.id)
                    .doOnComplete { deleted = true }
                    .andThen(noteInteractor.addNote(renamed))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(
                        {
                            // Found by equality with the original note. If it is gone from the
                            // list, nothing is replaced, but the list is still redrawn.
                            val position = noteModels.indexOf(note)
                            if (position >= 0) noteModels[position] = renamed
                            adapter?.notifyDataSetChanged()
                        },
                        {
                            DebugUtil.printStackTrace(it, hashMapOf("from" to "NotesActivity::editNoteName()"))
                            // The list still holds the original note, so re-adding it needs no
                            // change on screen.
                            if (deleted) {
                                noteInteractor.addNote(note)
                                    .subscribeOn(Schedulers.io())
                                    .subscribe(
                                        {},
                                        { e -> DebugUtil.printStackTrace(e, hashMapOf("from" to "NotesActivity::editNoteName()")) }
                                    )
                                    .addTo(disposableManager)
                            }
                        }
                    )
                    .addTo(disposableManager)
            }
        }, note.name, true).show(supportFragmentManager, "note_name")
    }

    /**
     * Toolbar up takes the same path as back, so pending deletions still run.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            onBackPressed()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * super is not called here. The screen closes from deleteRemovedNotes once the deletions end.
     */
    override fun onBackPressed() {
        deleteRemovedNotes { setResult(Activity.RESULT_CANCELED) }
    }

    /**
     * Deletes the swiped-away notes, then sets the result and closes, also after a failure.
     */
    private fun deleteRemovedNotes(setResult: () -> Unit) {
        // A copy of the ids is iterated, so a swipe made meanwhile does not change the running
        // list. With no ids the chain completes at once and the screen closes without delay. A
        // failed deletion ends the chain with an error, and the screen still closes.
        Observable.fromIterable(ArrayList(removedNotesIds))
            .flatMapCompletable { noteInteractor.deleteNote(it) }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                setResult()
                finish()
            }, {
                DebugUtil.printStackTrace(it, hashMapOf("from" to "NotesActivity::deleteRemovedNotes()"))
                setResult()
                finish()
            })
            .addTo(disposableManager)
    }

    /**
     * Disposing here stops any callback from reaching the activity after it is destroyed.
     */
    override fun onDestroy() {
        super.onDestroy()
        disposableManager.dispose()
    }

    private fun initToolBar() {
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar_notes))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setTitle(R.string.hybrid_reader_notes_title)
    }

    companion object {

        /**
         * The caller receives the result in onActivityResult under
         * ConstsUtil.REQUEST_CODE_SELECT_NOTE. The optional note becomes the preselected row.
         */
        fun startActivityForResult(from: Activity, itemId: Int, note: NoteModel? = null) {
            val intent = Intent(from, NotesActivity::class.java)
            intent.putExtra("book", itemId)
            note?.let { intent.putExtra("note", it) }
            from.startActivityForResult(intent, ConstsUtil.REQUEST_CODE_SELECT_NOTE)
        }
    }
}
