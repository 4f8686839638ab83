// Stand-in for com.evernote.client.android.EvernoteSession (com.evernote:android-sdk, built on the
// old support library): no Evernote service is reachable here, so a session never logs in and
// authenticate() reports a failed login.
package com.evernote.client.android;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import androidx.fragment.app.FragmentActivity;

import com.evernote.client.android.asyncclient.EvernoteClientFactory;
import com.evernote.client.android.login.EvernoteLoginFragment;

public final class EvernoteSession {

    public enum EvernoteService {
        SANDBOX,
        PRODUCTION
    }

    private static EvernoteSession instance;

    private final EvernoteClientFactory clientFactory = new EvernoteClientFactory();

    private EvernoteSession() {
    }

    /** The session registered with asSingleton(), or null. */
    public static synchronized EvernoteSession getInstance() {
        return instance;
    }

    public EvernoteSession asSingleton() {
        synchronized (EvernoteSession.class) {
            instance = this;
        }
        return this;
    }

    public boolean isLoggedIn() {
        return false;
    }

    /** Tells the activity, if it waits for the result, that the login did not succeed. */
    public void authenticate(final FragmentActivity activity) {
        if (activity instanceof EvernoteLoginFragment.ResultCallback) {
            new Handler(Looper.getMainLooper()).post(
                    () -> ((EvernoteLoginFragment.ResultCallback) activity).onLoginFinished(false));
        }
    }

    public EvernoteClientFactory getEvernoteClientFactory() {
        return clientFactory;
    }

    /** Nothing to configure: no session ever talks to a service. */
    public static class Builder {
        public Builder(Context context) {
        }

        public Builder setEvernoteService(EvernoteService evernoteService) {
            return this;
        }

        public EvernoteSession build(String consumerKey, String consumerSecret) {
            return new EvernoteSession();
        }
    }
}
