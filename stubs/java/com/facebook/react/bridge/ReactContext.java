// Stand-in for com.facebook.react.bridge.ReactContext (React Native cannot run on a JVM): the
// context native modules live in.
package com.facebook.react.bridge;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;

public class ReactContext extends ContextWrapper {
    public ReactContext(Context base) {
        super(base);
    }

    /** Always null: there is no JS side to hand out modules of. */
    public <T> T getJSModule(Class<T> jsInterface) {
        return null;
    }

    /** The activity this context was made for, if it was made for one. */
    public Activity getCurrentActivity() {
        return getBaseContext() instanceof Activity ? (Activity) getBaseContext() : null;
    }
}
