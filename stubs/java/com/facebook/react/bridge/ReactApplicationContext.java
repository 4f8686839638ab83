// Stand-in for com.facebook.react.bridge.ReactApplicationContext (React Native cannot run on a JVM).
package com.facebook.react.bridge;

import android.content.Context;

public class ReactApplicationContext extends ReactContext {
    public ReactApplicationContext(Context context) {
        super(context);
    }
}
