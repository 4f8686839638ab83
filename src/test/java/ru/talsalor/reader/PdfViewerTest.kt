package ru.talsalor.reader

import android.content.Intent
import android.os.Looper
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.Flowable
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.plugins.RxJavaPlugins
import io.reactivex.rxjava3.schedulers.Schedulers
import java.io.File
import org.junit.After
import ru.talsalor.AppLauncher
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.android.ext.koin.androidContext
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import org.koin.dsl.module
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import ru.talsalor.R
import ru.talsalor.component.document.pdflib.activity.PdfActivity
import ru.talsalor.component.document.pdflib.view.CustomViewPager
import ru.talsalor.data.model.db.StatBundleDbModel
import ru.talsalor.data.model.domain.ItemProgressModel
import ru.talsalor.data.model.presentation.ItemViewModel
import ru.talsalor.domain.common.ItemType
import ru.talsalor.domain.common.SourceType
import ru.talsalor.domain.interactors.interfaces.ProgressInteractor
import ru.talsalor.domain.interactors.interfaces.StatisticsInteractor
import ru.talsalor.domain.usecases.items.interfaces.GetItemsByIdsUseCase
import ru.talsalor.environment.Settings
import ru.talsalor.environment.receivers.NetworkStateReceiver

/**
 * The PDF viewer opens a downloaded document of the stand-in data set (item 301, a one-page PDF)
 * and pages it.
 */
@RunWith(RobolectricTestRunner::class)
class PdfViewerTest {

    private val app = RuntimeEnvironment.getApplication()
    private val document = ItemViewModel(id = 301, type = ItemType.DOCUMENT, name = "Onboarding handbook")
    private val savedProgress = mutableListOf<ItemProgressModel>()

    @Before
    fun setUp() {
        RxJavaPlugins.setIoSchedulerHandler { Schedulers.trampoline() }
        RxJavaPlugins.setNewThreadSchedulerHandler { Schedulers.trampoline() }
        stopKoin()
        startKoin {
            androidContext(app)
            modules(module {
                single { Settings(app) }
                single { NetworkStateReceiver(app, get()) }
                single<GetItemsByIdsUseCase> {
                    object : GetItemsByIdsUseCase {
                        override fun execute(itemIds: List<Int>, sourceType: SourceType) =
                            Observable.just(listOf(document).filter { it.id in itemIds })
                    }
                }
                single<StatisticsInteractor> {
                    object : StatisticsInteractor {
                        override fun startCollecting(getBundle: () -> StatBundleDbModel?, interval: Int) = Completable.never()
                        override fun sendAllStatistics() = Completable.complete()
                    }
                }
                single<ProgressInteractor> {
                    object : ProgressInteractor {
                        override fun getProgressForItem(itemId: Int, itemType: ItemType, sourceType: SourceType, contentIdList: List<Int>?) =
                            Single.just(savedProgress.filter { it.itemId == itemId })
                        override fun saveProgressForItem(itemProgress: ItemProgressModel, contentIdList: List<Int>?) =
                            Completable.fromAction { savedProgress.add(itemProgress) }
                        override fun saveAllProgress(progressList: List<ItemProgressModel>, sourceType: SourceType) = Completable.complete()
                        override fun getProgressForAudioItem(itemId: Int) = Flowable.empty<List<ItemProgressModel>>()
                        override fun getAllProgress(sourceType: SourceType) = Single.just(savedProgress.toList())
                        override fun observeProgressFromDb() = Observable.empty<ItemProgressModel>()
                    }
                }
            })
        }
    }

    @After
    fun tearDown() {
        AppLauncher.reset()
        RxJavaPlugins.reset()
    }

    @Test
    fun opensTheDownloadedDocumentOnItsPages() {
        val file = File(app.getExternalFilesDir(null), "item_301")
        File("stubs/data/files/onboarding-handbook.pdf").copyTo(file, overwrite = true)
        val intent = Intent(app, PdfActivity::class.java)
            .putExtra(PdfActivity.EXTRA_DOCUMENT_ID, 301)
            .putExtra(PdfActivity.EXTRA_DOCUMENT_PATH, file.path)

        val controller = Robolectric.buildActivity(PdfActivity::class.java, intent).setup()
        shadowOf(Looper.getMainLooper()).idle()
        val activity = controller.get()

        assertFalse(activity.isFinishing)
        assertEquals(1, activity.pageDrawer!!.documentPageCount)
        assertEquals(1, activity.findViewById<CustomViewPager>(R.id.pdf_pager).adapter!!.count)
        assertEquals("Onboarding handbook", activity.supportActionBar!!.title)

        // Leaving the viewer saves the reading progress of the document.
        controller.pause()
        assertEquals(ItemType.DOCUMENT.value, savedProgress.single().itemType)
    }
}
