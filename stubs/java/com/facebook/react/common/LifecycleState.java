// Stand-in for com.facebook.react.common.LifecycleState (React Native cannot run on a JVM).
package com.facebook.react.common;

public enum LifecycleState {
    BEFORE_CREATE,
    RESUMED
}
