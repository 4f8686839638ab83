// Stand-in for com.evernote.client.android.asyncclient.EvernoteCallback (com.evernote:android-sdk).
package com.evernote.client.android.asyncclient;

public interface EvernoteCallback<T> {
    void onSuccess(T result);

    void onException(Exception exception);
}
