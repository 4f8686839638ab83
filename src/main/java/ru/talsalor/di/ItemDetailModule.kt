/*
 * Declares how Koin builds the item-card presenters and the item-detail view model. Each factory
 * takes its screen values from the injection parameters and fills every other constructor argument
 * with get(), which Koin resolves by that argument's type. Each request therefore yields a fresh
 * presenter, wired to whatever single or factory definitions the other loaded modules provide.
 */
package ru.talsalor.di

import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.dsl.module
import ru.talsalor.component.itemdetail.course.courseDetail.CourseDetailPresenter
import ru.talsalor.component.itemdetail.course.courseVideoDetail.CourseVideoDetailPresenter
import ru.talsalor.component.itemdetail.screens.item.ItemDetailPresenter
import ru.talsalor.component.itemdetail.screens.item.subfragments.maincontent.ItemDetailAnnotationPresenter
import ru.talsalor.component.itemdetail.screens.test.detail.TestDetailPresenter
import ru.talsalor.component.itemdetail.screens.test.result.TestResultPresenter
import ru.talsalor.component.itemdetail.screens.test.step.TestStepPresenter
import ru.talsalor.component.itemdetail.screens.video.VideoDetailPresenter
import ru.talsalor.component.itemdetail.viewmodel.ItemDetailViewModel
import ru.talsalor.data.model.net.AnswerData
import ru.talsalor.data.model.presentation.CategoryModel
import ru.talsalor.data.model.presentation.ItemViewModel
import ru.talsalor.domain.common.ItemSubType
import ru.talsalor.domain.common.ItemType

/**
 * Item cards (book, hybrid, document, audio, video, course, test) and the video course player.
 * Parameters are passed in the order the fragments put them into parametersOf(...).
 */
val itemDetailModule = module {

    // The four values are taken by position, so parametersOf must supply an Int, an ItemType, an
    // ItemSubType and a nullable ItemViewModel in exactly this order. A missing or mistyped value
    // fails when the presenter is resolved, not at compile time.
    factory { (itemId: Int, itemType: ItemType, itemSubType: ItemSubType, itemModel: ItemViewModel?) ->
        ItemDetailPresenter(
            itemId, itemType, itemSubType, itemModel,
            get(), get(), get(), get(), get(), get(), get(),
            get(), get(), get()
        )
    }

    factory { (itemModel: ItemViewModel, categories: List<CategoryModel>) ->
        ItemDetailAnnotationPresenter(itemModel, categories, get(), get(), get(), get())
    }

    // Takes the same positional parameters as the item presenter, so one parametersOf shape serves
    // both. Each of the other twelve arguments needs a matching definition in a loaded module.
    factory { (itemId: Int, itemType: ItemType, itemSubType: ItemSubType, itemModel: ItemViewModel?) ->
        VideoDetailPresenter(
            itemId, itemType, itemSubType, itemModel,
            get(), get(), get(), get(), get(), get(), get(), get(), get(),
            get(), get(), get()
        )
    }

    factory { (itemId: Int, itemModel: ItemViewModel?) ->
        CourseDetailPresenter(itemId, itemModel, get(), get(), get(), get(), get(), get(), get(), get())
    }

    // The course player activity passes -1 when it was started without a video id.
    factory { (itemModel: ItemViewModel?, videoId: Int?) ->
        CourseVideoDetailPresenter(itemModel, videoId ?: -1, get(), get(), get(), get(), get(), get())
    }

    factory { (itemId: Int, itemModel: ItemViewModel?) ->
        TestDetailPresenter(itemId, itemModel, get(), get(), get(), get(), get(), get())
    }

    factory { (itemId: Int, itemModel: ItemViewModel?) ->
        TestStepPresenter(itemId, itemModel, get(), get(), get(), get())
    }

    // answers is the third positional value, so a caller that passes only an id and a model cannot
    // resolve this presenter.
    factory { (itemId: Int, itemModel: ItemViewModel?, answers: List<AnswerData>) ->
        TestResultPresenter(itemId, itemModel, answers, get(), get(), get(), get(), get(), get(), get())
    }

    // Declared with viewModel, not factory, so Koin keeps one instance per ViewModelStore owner
    // and it outlives configuration changes. It takes no parameters.
    viewModel {
        ItemDetailViewModel(get(), get(), get(), get(), get(), get(), get(), get(), get(), get(), get(), get())
    }
}
