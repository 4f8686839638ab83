// Stand-in for com.facebook.react.modules.core.DeviceEventManagerModule (React Native cannot run
// on a JVM): only the JS-side emitter interface the app asks a ReactContext for.
package com.facebook.react.modules.core;

public final class DeviceEventManagerModule {
    private DeviceEventManagerModule() {
    }

    public interface RCTDeviceEventEmitter {
        void emit(String eventName, Object data);
    }
}
