// Stand-in for com.facebook.react.uimanager.ViewManager (React Native cannot run on a JVM): only
// the type that ReactPackage.createViewManagers lists.
package com.facebook.react.uimanager;

import android.view.View;

public abstract class ViewManager<T extends View, C> {
}
