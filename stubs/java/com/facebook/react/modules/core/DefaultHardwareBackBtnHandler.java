// Stand-in for com.facebook.react.modules.core.DefaultHardwareBackBtnHandler (React Native cannot
// run on a JVM): what the host does when JS does not handle the back button.
package com.facebook.react.modules.core;

public interface DefaultHardwareBackBtnHandler {
    void invokeDefaultOnBackPressed();
}
