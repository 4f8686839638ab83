/*
 * Holds the reader's notes in memory and pushes the notes of one chapter into the page view as
 * JSON. Notes are added by id or replaced wholesale, and then showNotes filters them by chapter
 * number. It serializes each note's range, colour, id and clickability, then calls the page's
 * updateNotes script.
 */
package ru.talsalor.component.reader.engine.notes

import android.text.TextUtils
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import ru.talsalor.component.reader.engine.views.BookPageWebView
import ru.talsalor.data.model.domain.NoteModel
import ru.talsalor.other.util.ColorUtil
import ru.talsalor.other.util.DebugUtil

class NotesHolder {
    var noteModels = ArrayList<NoteModel>()


    /**
     * Only appends a note whose id is not already held. An existing note with the same id is left
     * unchanged, not overwritten.
     */
    fun updateNote(noteModel: NoteModel) {
        if (noteModels.none { it.id == noteModel.id }) {
            noteModels.add(noteModel)
        }
    }

    fun findNoteById(id: Int): NoteModel? {
        return noteModels.firstOrNull { it.id == id }
    }

    fun showNotes(chapterIndex: Int, webView: BookPageWebView?) {
        // A negative chapter or absent view makes the call a no-op, so no script is run.
        if (chapterIndex < 0 || webView == null) {
            return
        }

        val chapterNotes = filterNotesByChapter(noteModels, chapterIndex)

        val jsonArray = JSONArray()
        for (model in chapterNotes) {
            val jsonObject = JSONObject()
            try {
                jsonObject.put("startContainerXPath", model.startContainerXPath)
                jsonObject.put("endContainerXPath", model.endContainerXPath)
                jsonObject.put("startOffset", model.startOffset)
                jsonObject.put("endOffset", model.endOffset)
                jsonObject.put("color", ColorUtil.intToHex(model.highlightColor))
                jsonObject.put("noteId", model.id)
                // A note with a null or empty name is sent as not clickable.
                jsonObject.put("clickable", !TextUtils.isEmpty(model.name))
            } catch (e: JSONException) {
                DebugUtil.printStackTrace(e, hashMapOf("from" to "NotesHolder::showNotes($chapterIndex,...)"))
            }

            jsonArray.put(jsonObject)
        }

        // The array's JSON text is embedded inside a single-quoted script string, so updateNotes
        // receives it as a string.
        webView.loadUrl("javascript:updateNotes('$jsonArray');")
    }

    private fun filterNotesByChapter(noteModelList: List<NoteModel>, chapterIndex: Int): List<NoteModel> {
        return noteModelList.filter { it.chapterNumber == chapterIndex }
    }

    /**
     * Clears and refills the same list instance rather than assigning a new one.
     */
    fun refreshNotes(notes: ArrayList<NoteModel>) {
        noteModels.clear()
        noteModels.addAll(notes)
    }

}
