// Stand-in for com.facebook.react.bridge.ReactContext (React Native cannot run on a JVM): the
// context native modules live in. It holds the native modules the instance manager built from its
// packages, lets a caller invoke their @ReactMethods as JavaScript would (on a native-modules
// thread), and keeps the events sent to JavaScript through RCTDeviceEventEmitter.
package com.facebook.react.bridge;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;

import com.facebook.react.modules.core.DeviceEventManagerModule;

import java.lang.ref.WeakReference;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ReactContext extends ContextWrapper {
    private final List<NativeModule> nativeModules = new ArrayList<>();
    private final List<String> emittedEvents = Collections.synchronizedList(new ArrayList<>());
    private final ExecutorService nativeModulesThread =
            Executors.newSingleThreadExecutor(runnable -> new Thread(runnable, "mqt_native_modules"));
    private WeakReference<Activity> currentActivity = new WeakReference<>(null);

    public ReactContext(Context base) {
        super(base);
    }

    /** Events sent to JavaScript are kept in {@link #getEmittedEvents()}; other JS modules are absent. */
    @SuppressWarnings("unchecked")
    public <T> T getJSModule(Class<T> jsInterface) {
        if (jsInterface == DeviceEventManagerModule.RCTDeviceEventEmitter.class) {
            return (T) (DeviceEventManagerModule.RCTDeviceEventEmitter) (eventName, data) -> emittedEvents.add(eventName);
        }
        return null;
    }

    /** Names of the events sent to JavaScript, oldest first. */
    public List<String> getEmittedEvents() {
        return new ArrayList<>(emittedEvents);
    }

    public Activity getCurrentActivity() {
        return currentActivity.get();
    }

    public void onHostResume(Activity activity) {
        currentActivity = new WeakReference<>(activity);
    }

    public void addNativeModules(List<NativeModule> modules) {
        nativeModules.addAll(modules);
    }

    /**
     * Calls the @ReactMethod {@code methodName} of the native module JavaScript knows as
     * {@code moduleName} on the native-modules thread, as a call from JavaScript arrives, and waits
     * until it has run.
     */
    public void callFromJs(String moduleName, String methodName, Object... args) throws Throwable {
        for (NativeModule module : nativeModules) {
            if (!module.getName().equals(moduleName)) continue;
            for (Method method : module.getClass().getMethods()) {
                if (method.getName().equals(methodName) && method.isAnnotationPresent(ReactMethod.class)
                        && method.getParameterCount() == args.length) {
                    try {
                        nativeModulesThread.submit(() -> method.invoke(module, args)).get();
                        return;
                    } catch (ExecutionException e) {
                        Throwable cause = e.getCause();
                        throw cause instanceof InvocationTargetException ? cause.getCause() : cause;
                    }
                }
            }
            throw new IllegalArgumentException(moduleName + " has no @ReactMethod " + methodName);
        }
        throw new IllegalArgumentException("No native module " + moduleName);
    }
}
