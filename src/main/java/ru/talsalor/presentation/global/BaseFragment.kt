/*
 * Serves as the common base for MVP fragments: it inflates the layout given by layoutRes and
 * carries out the BaseMvpView commands with a progress dialog, snackbars, the keyboard and the
 * keep-screen-on window flag. At most one progress dialog is held at a time, and only the latest
 * error snackbar is kept, through a weak reference that hideError uses to dismiss it. Messages and
 * fragment-level errors are queued on viewHandler, and onDestroyView drops that queue. fragmentTag
 * ties Picasso requests to this fragment, so the scroll listener can pause them and destruction
 * can cancel them.
 */
package ru.talsalor.presentation.global

import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import androidx.annotation.LayoutRes
import androidx.annotation.StringRes
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.snackbar.Snackbar
import com.otaliastudios.nestedscrollcoordinatorlayout.NestedScrollCoordinatorLayout
import com.squareup.picasso.Picasso
import java.lang.ref.WeakReference
import moxy.MvpAppCompatFragment
import org.jetbrains.anko.dimen
import ru.talsalor.R
import ru.talsalor.component.itemdetail.screens.item.ItemDetailFragment
import ru.talsalor.component.itemdetail.screens.video.VideoDetailFragment
import ru.talsalor.component.main.MainScreenFragment
import ru.talsalor.extension.hideKeyboard
import ru.talsalor.extension.showSnackMessage
import ru.talsalor.presentation.view.FullscreenProgressDialog

/**
 * Базовый класс фрагментов.
 */
abstract class BaseFragment : MvpAppCompatFragment(),
    BaseMvpView {

    /**
     * Возвращает идентификатор layout'а для отображения на фрагменте.
     * @return Идентификатор ресурса.
     */
    @get:LayoutRes
    abstract val layoutRes: Int

    /** The activity this fragment is attached to, or null while detached. */
    val lifecycleActivity: FragmentActivity? @JvmName("lifecycleActivityValue") get() = activity

    fun getLifecycleActivity(): FragmentActivity? = activity

    private var progressDialog: FullscreenProgressDialog? = null
    private var snackbarReference: WeakReference<Snackbar>? = null

    /**
     * Уникальный тег фрагмента.
     * Используется в качестве тега запросов картинок.
     */
    protected var fragmentTag: String = this::class.java.simpleName

    /**
     * Дополнительный хэндлер вью, необходим для устранения проблем
     * с асинхронностью UI-задач
     */
    private val viewHandler = Handler()

    /**
     * The mini-player margin is adjusted before inflation, so it already matches the current
     * screen when this view appears; the layout is inflated with attachToRoot false because the
     * fragment manager attaches it.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Временный workaround для проблемы с
        // отображением вью поверх плеера
        applyPlayerWorkaround(container)

        // Создание вью фрагмента из разметки
        return inflater.inflate(layoutRes, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Cancels pending image loads tagged with fragmentTag so they do not deliver into views
        // that no longer exist.
        Picasso.get().cancelTag(fragmentTag)
        // A null token removes every queued runnable and message, so no posted message or error
        // runs after the view is gone.
        viewHandler.removeCallbacksAndMessages(null)
    }

    override fun onStop() {
        super.onStop()
        // Any open progress dialog is dismissed and the keyboard hidden whenever the fragment
        // stops.
        showProgress(false)
        lifecycleActivity?.hideKeyboard()
    }

    /**
     * Обработчик события FragmentActivity.onBackPressed().
     */
    open fun onBackPressed(): Boolean {
        // By default this returns true; subclasses override it to handle the back press their own
        // way.
        return true
    }

    override fun showProgress(show: Boolean) {
        if (show) {
            // A dialog already on screen is dismissed first, so repeated calls with true never
            // stack dialogs.
            progressDialog?.dialog?.dismiss()
            progressDialog = FullscreenProgressDialog()
            // With no context the method returns here, so the new instance is kept in
            // progressDialog without being shown.
            progressDialog?.show(context ?: return)
        } else {
            progressDialog?.dialog?.dismiss()
            progressDialog = null
        }
    }

    override fun showMessage(message: String?) {
        postViewAction { message?.let { showSnackMessage(it) } }
    }

    override fun showMessage(@StringRes resId: Int) {
        postViewAction { showSnackMessage(resId) }
    }

    /**
     * With onActivity true the snackbar is shown right away through the activity; otherwise it is
     * posted to viewHandler and shown from the fragment.
     */
    override fun showError(errorType: ErrorType, onActivity: Boolean, action: (() -> Unit)?) {
        if (onActivity) {
            when (errorType) {
                ErrorType.INTERNET_NOT_AVAILABLE -> {
                    lifecycleActivity?.showSnackMessage(resId = R.string.error_no_internet_message_title)
                }
                ErrorType.INTERNET_NOT_AVAILABLE_WITH_ACTION -> {
                    lifecycleActivity?.showSnackMessage(
                        R.string.error_no_internet_message_title,
                        R.string.error_no_internet_message_repeat_button,
                        Snackbar.LENGTH_LONG
                    ) { action?.invoke() }
                }
                ErrorType.NO_FREE_SPACE -> {
                    lifecycleActivity?.showSnackMessage(
                        "${resources.getString(R.string.alert_no_free_space_title)}\n" +
                                resources.getString(R.string.alert_no_free_space_message)
                    )
                }
                ErrorType.UNKNOWN -> {
                    lifecycleActivity?.showSnackMessage(R.string.error_unknown)
                }
                else -> null
            }?.let {
                // Сохраняем ссылку на снекбар
                snackbarReference = WeakReference(it)
            }
        } else {
            // Posting delays the snackbar until after the work now running on the handler's
            // looper, and onDestroyView can still cancel it.
            postViewAction {
                when (errorType) {
                    ErrorType.INTERNET_NOT_AVAILABLE -> {
                        showSnackMessage(resId = R.string.error_no_internet_message_title)
                    }
                    ErrorType.INTERNET_NOT_AVAILABLE_WITH_ACTION -> {
                        showSnackMessage(
                            R.string.error_no_internet_message_title,
                            R.string.error_no_internet_message_repeat_button,
                            Snackbar.LENGTH_LONG
                        ) { action?.invoke() }
                    }
                    ErrorType.NO_FREE_SPACE -> {
                        showSnackMessage(
                            "${resources.getString(R.string.alert_no_free_space_title)}.\n" +
                                    resources.getString(R.string.alert_no_free_space_message)
                        )
                    }
                    ErrorType.UNKNOWN -> {
                        showSnackMessage(R.string.error_unknown)
                    }
                    else -> null
                }?.let {
                    // Сохраняем ссылку на снекбар
                    snackbarReference = WeakReference(it)
                }
            }
        }
    }

    override fun hideError() {
        // The snackbar may already be collected, because only a weak reference is held; in that
        // case get() returns null and nothing is dismissed.
        snackbarReference?.apply {
            get()?.dismiss()
        }

        snackbarReference?.clear()
        // With the reference cleared, a second call does nothing.
        snackbarReference = null
    }

    override fun hideKeyboard() {
        lifecycleActivity?.hideKeyboard()
    }

    override fun startKeepingScreenOn() {
        // The flag applies to the whole activity window, so it stays set after this fragment
        // leaves unless stopKeepingScreenOn runs.
        lifecycleActivity?.window?.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
    }

    override fun stopKeepingScreenOn() {
        lifecycleActivity?.window?.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
    }

    /**
     * Отлавливает скролл RecyclerView и откладывает / возобновляет загрузку изображений в зависимости от состояния.
     */
    protected val scrollListener: RecyclerView.OnScrollListener =
        object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                when (newState) {
                    // Images load while the list is idle or being dragged by a finger and are
                    // paused in the remaining state, while the list settles after a fling.
                    RecyclerView.SCROLL_STATE_IDLE,
                    RecyclerView.SCROLL_STATE_DRAGGING -> {
                        Picasso.get().resumeTag(fragmentTag)
                    }
                    else -> {
                        Picasso.get().pauseTag(fragmentTag)
                    }
                }
            }
        }

    /**
     * Применяет отступ, если текущий фрагмент отображается
     * активити, в которой запущен фоновый плеер.
     */
    private fun applyPlayerWorkaround(container: ViewGroup?) {
        // The activity's current fragment, not necessarily this one, decides the margin; any other
        // activity type gives null and so a margin of 0.
        val currentFragment = (lifecycleActivity as? BaseActivity)?.currentFragment

        // Находим текущий фрагмент
        val bottomMargin = when (currentFragment?.javaClass?.simpleName ?: "") {
            // Matching is by simple class name. For example, if the current fragment is
            // MainScreenFragment, the margin becomes bottom_navigation_bar_height; if there is no
            // current fragment, the empty string matches nothing and the margin is 0.
            MainScreenFragment::class.java.simpleName -> {
                // Without a context the margin falls back to 0.
                context?.dimen(R.dimen.bottom_navigation_bar_height) ?: 0
            }
            ItemDetailFragment::class.java.simpleName,
            VideoDetailFragment::class.java.simpleName -> {
                context?.dimen(R.dimen.download_control_card_height) ?: 0
            }
            else -> 0
        }

        // Обновляем отступы снизу для мини-плеера
        lifecycleActivity?.findViewById<NestedScrollCoordinatorLayout>(R.id.mini_player_layout)
            ?.layoutParams
            ?.let { it as? CoordinatorLayout.LayoutParams }
            ?.bottomMargin = bottomMargin
    }

    /**
     * Добавляет действие через хэндлер,
     * чтобы избежать ошибок операций с вью.
     */
    protected fun postViewAction(action: () -> Unit) {
        // The action runs on a later pass of the handler's looper rather than inside the current
        // call.
        viewHandler.post {
            action()
        }
    }
}
