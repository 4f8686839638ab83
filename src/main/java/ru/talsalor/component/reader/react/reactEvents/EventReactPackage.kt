/*
 * Registers the reader bridge with React Native. It supplies no view managers and one EventModule
 * per call to createNativeModules, and each module shares the callback given here so that
 * JavaScript events reach it.
 */
package ru.talsalor.component.reader.react.reactEvents

import com.facebook.react.ReactPackage
import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.uimanager.ViewManager

class EventReactPackage(
    private val callback: EventsCallback
) : ReactPackage {

    override fun createViewManagers(reactContext: ReactApplicationContext): MutableList<ViewManager<*, *>> {
        return mutableListOf()
    }

    override fun createNativeModules(reactContext: ReactApplicationContext): MutableList<NativeModule> {
        return mutableListOf(
            EventModule(reactContext, callback)
        )
    }
}
