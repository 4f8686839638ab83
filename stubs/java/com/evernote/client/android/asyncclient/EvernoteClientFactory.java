// Stand-in for com.evernote.client.android.asyncclient.EvernoteClientFactory (com.evernote:android-sdk):
// hands out the note store client.
package com.evernote.client.android.asyncclient;

public class EvernoteClientFactory {
    private final EvernoteNoteStoreClient noteStoreClient = new EvernoteNoteStoreClient();

    public EvernoteNoteStoreClient getNoteStoreClient() {
        return noteStoreClient;
    }
}
