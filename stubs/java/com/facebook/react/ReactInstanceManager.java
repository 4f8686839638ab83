// Stand-in for com.facebook.react.ReactInstanceManager (React Native cannot run on a JVM: no JS
// engine, Android-only natives). Keeps the packages, the lifecycle state and the attached root
// views. The first root view that starts an application gets the ReactContext, with the native
// modules of every package; no JavaScript ever runs.
package com.facebook.react;

import android.app.Activity;
import android.app.Application;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.common.LifecycleState;

import java.util.ArrayList;
import java.util.List;

public class ReactInstanceManager {
    private final Application application;
    private Activity currentActivity;
    private final String bundleAssetName;
    private final String jsMainModulePath;
    private final List<ReactPackage> packages;
    private final boolean useDeveloperSupport;
    private LifecycleState lifecycleState;
    private final List<ReactRootView> attachedRootViews = new ArrayList<>();
    private ReactApplicationContext currentReactContext;

    ReactInstanceManager(Application application, Activity currentActivity, String bundleAssetName,
                         String jsMainModulePath, List<ReactPackage> packages, boolean useDeveloperSupport,
                         LifecycleState initialLifecycleState) {
        this.application = application;
        this.currentActivity = currentActivity;
        this.bundleAssetName = bundleAssetName;
        this.jsMainModulePath = jsMainModulePath;
        this.packages = new ArrayList<>(packages);
        this.useDeveloperSupport = useDeveloperSupport;
        this.lifecycleState = initialLifecycleState;
    }

    public static ReactInstanceManagerBuilder builder() {
        return new ReactInstanceManagerBuilder();
    }

    /** Null until a root view has started an application. */
    public ReactContext getCurrentReactContext() {
        return currentReactContext;
    }

    void attachRootView(ReactRootView rootView) {
        if (!attachedRootViews.contains(rootView)) attachedRootViews.add(rootView);
        if (currentReactContext == null) {
            currentReactContext = new ReactApplicationContext(application);
            for (ReactPackage reactPackage : packages) {
                currentReactContext.addNativeModules(reactPackage.createNativeModules(currentReactContext));
            }
            if (lifecycleState == LifecycleState.RESUMED) currentReactContext.onHostResume(currentActivity);
        }
    }

    public void detachRootView(ReactRootView rootView) {
        attachedRootViews.remove(rootView);
    }

    public void onHostDestroy(Activity activity) {
        if (activity == currentActivity) {
            currentActivity = null;
            lifecycleState = LifecycleState.BEFORE_CREATE;
        }
    }
}
