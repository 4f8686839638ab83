// Stand-in for com.facebook.react.bridge.NativeModule (React Native cannot run on a JVM).
package com.facebook.react.bridge;

public interface NativeModule {
    /** The name JS reaches the module under. */
    String getName();
}
