// Stand-in for com.evernote.client.android.login.EvernoteLoginFragment (com.evernote:android-sdk,
// a support-library DialogFragment): only the callback an activity implements to hear how a login
// ended.
package com.evernote.client.android.login;

public final class EvernoteLoginFragment {
    private EvernoteLoginFragment() {
    }

    public interface ResultCallback {
        void onLoginFinished(boolean successful);
    }
}
