/*
 * Creates Evernote notes through a lazily built session singleton. getEvernoteSession builds the
 * session on first use, with the production service and the key and secret from string resources.
 * createNoteAsync uses that session: if the user is not logged in, it starts authentication and
 * returns without creating the note, so the note must be requested again after login.
 */
package ru.talsalor.component.reader.engine.other

import android.content.Context

import androidx.fragment.app.FragmentActivity

import com.evernote.client.android.EvernoteSession
import com.evernote.client.android.asyncclient.EvernoteCallback
import com.evernote.client.android.asyncclient.EvernoteNoteStoreClient
import com.evernote.edam.type.Note

import ru.talsalor.R

object EvernoteUtils {
    private val EVERNOTE_SERVICE = EvernoteSession.EvernoteService.PRODUCTION

    fun createNoteAsync(activity: FragmentActivity, title: String, text: String, callback: EvernoteCallback<Note>) {
        val session = getEvernoteSession(activity)
        val loggedIn = session!!.isLoggedIn
        if (!loggedIn) {
            session.authenticate(activity)
            return
        }

        val noteStore: EvernoteNoteStoreClient = EvernoteSession.getInstance().evernoteClientFactory.noteStoreClient
        val note = Note()
        note.title = title
        // The text goes unescaped inside the ENML envelope, so it is read as note markup, and any
        // literal '<' or '&' in it has to be escaped already.
        note.content = """<?xml version="1.0" encoding="UTF-8"?><!DOCTYPE en-note SYSTEM "http://xml.evernote.com/pub/enml2.dtd"><en-note>$text</en-note>"""
        noteStore.createNoteAsync(note, callback)
    }

    /**
     * Set up the Evernote session
     */
    fun getEvernoteSession(context: Context): EvernoteSession? {
        // Only the first call builds and registers the session; later calls reuse the singleton.
        if (EvernoteSession.getInstance() == null) {
            initEvernote(context, getEvernoteKey(context), getEvernoteSecret(context))
        }
        return EvernoteSession.getInstance()
    }

    private fun getEvernoteKey(context: Context) : String {
        return context.getString(R.string.evernote_key)
    }

    private fun getEvernoteSecret(context: Context) : String {
        return context.getString(R.string.evernote_secret)
    }

    /**
     * Builds the Evernote session and registers it as the singleton
     */
    private fun initEvernote(context: Context, key: String, secret: String) {
        EvernoteSession.Builder(context)
                .setEvernoteService(EvernoteUtils.EVERNOTE_SERVICE)
                .build(key, secret)
                .asSingleton()
    }

}
