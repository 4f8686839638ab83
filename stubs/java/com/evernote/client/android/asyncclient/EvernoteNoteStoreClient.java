// Stand-in for com.evernote.client.android.asyncclient.EvernoteNoteStoreClient
// (com.evernote:android-sdk): with no logged-in session every call fails, reported on the main
// thread like the real asynchronous client.
package com.evernote.client.android.asyncclient;

import android.os.Handler;
import android.os.Looper;

import com.evernote.edam.type.Note;

public class EvernoteNoteStoreClient {
    EvernoteNoteStoreClient() {
    }

    public void createNoteAsync(Note note, final EvernoteCallback<Note> callback) {
        new Handler(Looper.getMainLooper()).post(
                () -> callback.onException(new IllegalStateException("Not logged in to Evernote")));
    }
}
