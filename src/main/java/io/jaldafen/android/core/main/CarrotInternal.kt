/*
 * Keeps one SDK object graph and its service for the process, built on the first `init` and
 * rebuilt only when the api key or app id changes. Other code reads them through `getLibComponent`
 * and `getService`; both throw until `init` has finished, because the fields are `lateinit`.
 */
package io.jaldafen.android.core.main

import android.content.Context
import io.jaldafen.android.data.service.CarrotService
import io.jaldafen.android.di.CarrotServiceModule
import io.jaldafen.android.di.ContextSdkModule
import io.jaldafen.android.di.DaggerSdkLibComponent
import io.jaldafen.android.di.DataBaseModule
import io.jaldafen.android.di.SdkLibComponent

/**
 * Holds the SDK's object graph once the app has called Carrot.setup.
 */
object CarrotInternal {
    private lateinit var sdkComponent: SdkLibComponent
    private lateinit var carrotService: CarrotService
    private var apiKey: String? = null
    private var appId: String? = null

    /**
     * Builds the SDK component and its service. A repeated call with the same keys keeps them.
     */
    @JvmStatic
    fun init(context: Context, apiKey: String, appId: String) {
        // `isInit` checks `sdkComponent`, which is assigned only after every build step succeeds,
        // so a failed build leaves the stored keys untouched and the next call retries.
        if (isInit() && this.apiKey == apiKey && this.appId == appId) return
        val appContext = context.applicationContext
        val component = DaggerSdkLibComponent.builder()
            .contextSdkModule(ContextSdkModule(appContext))
            .dataBaseModule(DataBaseModule(appContext))
            .carrotServiceModule(CarrotServiceModule(appContext, appId))
            .build()
        val service = component.carrotService
        component.inject(service)
        service.init(apiKey)
        component.notificationHelper.init(component.contextSdk)
        sdkComponent = component
        carrotService = service
        this.apiKey = apiKey
        this.appId = appId
    }

    @JvmStatic
    fun isInit(): Boolean = ::sdkComponent.isInitialized

    @JvmStatic
    fun getLibComponent(): SdkLibComponent = sdkComponent

    @JvmStatic
    fun getService(): CarrotService = carrotService
}
