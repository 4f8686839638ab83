// Stand-in for com.facebook.soloader.SoLoader (loads React Native's Android-only .so files): the
// React Native stand-in needs no native code, so there is nothing to load.
package com.facebook.soloader;

import android.content.Context;

public final class SoLoader {
    private SoLoader() {
    }

    public static void init(Context context, boolean nativeExopackage) {
    }
}
