/*
 * Shows the splash screen and passes a startup callback to its presenter. The create method stores
 * the callback in a companion field. Later, providePresenter reads that field and passes it as a
 * parameter when it resolves SplashPresenter from the default Koin scope. The layout depends on
 * the build type. For the SAC build, the presenter calls initSplashScreenForSac, which fills the
 * title, subtitle and icon from the offer or from bundled resources.
 */
package ru.talsalor.component.splash

import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView

import moxy.presenter.InjectPresenter
import moxy.presenter.ProvidePresenter

import org.koin.android.ext.android.getDefaultScope
import org.koin.core.parameter.parametersOf

import ru.talsalor.TalsalorBuildType
import ru.talsalor.BuildConfig
import ru.talsalor.R
import ru.talsalor.data.model.domain.FullOfferModel
import ru.talsalor.extension.load
import ru.talsalor.presentation.global.BaseFragment

class SplashFragment : BaseFragment(), SplashView {

    @InjectPresenter
    internal lateinit var presenter: SplashPresenter

    /**
     * Picked from the build constant. SAC builds use the SAC splash layout, whose title, subtitle
     * and icon views initSplashScreenForSac fills. Every other build type uses the plain layout.
     */
    override val layoutRes = when (BuildConfig.TALSALOR_BUILD_TYPE) {
        TalsalorBuildType.SAC -> {
            R.layout.activity_splash_sac
        }
        else -> {
            R.layout.activity_splash
        }
    }


    /**
     * Reads the companion additionalAction at the moment the presenter is built, so create must
     * already have stored the callback.
     */
    @ProvidePresenter
    fun providePresenter(): SplashPresenter {

        return getDefaultScope().get(
            clazz = SplashPresenter::class,
            parameters = {
                parametersOf(additionalAction)
            }
        )
    }

    override fun initSplashScreenForSac(offerModel: FullOfferModel?) {
        postViewAction {
            // Falls back to the default texts and icon when there is no offer or no icon view
            offerModel?.let { model ->
                view?.findViewById<TextView>(R.id.activity_splash_sac_title)?.text =
                    model.titles.splashTitle
                view?.findViewById<TextView>(R.id.activity_splash_sac_subtitle)?.text =
                    model.titles.splashSubtitle
                // The shadow background is set only inside the success callback passed to load, so
                // a failed icon load leaves the background view unchanged.
                view?.findViewById<ImageView>(R.id.companyIcon)?.load(model.applicationIconUrl) {
                    roundedCorners(100)
                    success {
                        view?.findViewById<ImageView>(R.id.activity_splash_sac_icon_background)
                            ?.setImageResource(R.drawable.circle_shadow_background)
                    }
                }
            } ?: run {
                view?.findViewById<TextView>(R.id.activity_splash_sac_title)?.text =
                    resources.getString(R.string.splash_title_text)
                view?.findViewById<TextView>(R.id.activity_splash_sac_subtitle)?.text =
                    resources.getString(R.string.splash_subtitle_text)
                // With no offer, a bundled launcher resource is loaded instead of a URL, and it
                // uses a smaller roundedCorners value than the offer icon.
                view?.findViewById<ImageView>(R.id.companyIcon)
                    ?.load(R.mipmap.ic_launcher_main) {
                        roundedCorners(20)
                        success {
                            view?.findViewById<ImageView>(R.id.activity_splash_sac_icon_background)
                                ?.setImageResource(R.drawable.circle_shadow_background)
                        }
                    }
            }
        }
    }

    override fun initSplashScreenNotForSac() {

    }

    companion object {

        /**
         * Shared by all instances. It carries the callback from create to providePresenter because
         * the arguments bundle does not hold it.
         */
        var additionalAction: (() -> Unit)? = null

        fun create(additionalAction: (() -> Unit)? = null): SplashFragment {
            val fragment = SplashFragment()
            val args = Bundle()

            // Only a non-null callback replaces the stored one.
            if (additionalAction != null) {
                this.additionalAction = additionalAction
            }

            // The bundle stays empty, because the callback does not travel through the arguments.
            fragment.arguments = args
            return fragment
        }
    }
}
