/*
 * Builds the graph beneath the presenters. It provides one JSON parser, HTTP client, Retrofit
 * instance and generated API shared by the whole app, two databases with their DAOs, repositories
 * over those, and interactors and use cases over the repositories. Everything through the
 * interactors is a single, created on first resolution and then reused, so any state kept by a
 * repository or interactor is seen by every screen; use cases are factories, built fresh for each
 * injection. Almost every constructor argument is a plain get(), resolved by the type the
 * constructor declares in that position.
 */
package ru.talsalor.di

import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import okhttp3.OkHttpClient
import org.koin.android.ext.koin.androidContext
import org.koin.dsl.module
import retrofit2.Retrofit
import retrofit2.adapter.rxjava3.RxJava3CallAdapterFactory
import retrofit2.converter.moshi.MoshiConverterFactory
import ru.talsalor.BuildConfig
import ru.talsalor.R
import ru.talsalor.TalsalorBuildType
import ru.talsalor.data.repository.local.db.BadgeDbRepositoryImpl
import ru.talsalor.data.repository.local.db.BannerDbRepositoryImpl
import ru.talsalor.data.repository.local.db.BookmarkDbRepositoryImpl
import ru.talsalor.data.repository.local.db.CategoryDbRepositoryImpl
import ru.talsalor.data.repository.local.db.CreatorDbRepositoryImpl
import ru.talsalor.data.repository.local.db.FeatureDbRepositoryImpl
import ru.talsalor.data.repository.local.db.ItemDbRepositoryImpl
import ru.talsalor.data.repository.local.db.NoteDbRepositoryImpl
import ru.talsalor.data.repository.local.db.OfferDbRepositoryImpl
import ru.talsalor.data.repository.local.db.ProgressDbRepositoryImpl
import ru.talsalor.data.repository.local.db.StatisticDbRepositoryImpl
import ru.talsalor.data.repository.local.resources.ResourcesRepositoryImpl
import ru.talsalor.data.repository.local.sharedprefs.SharedPrefsRepositoryImpl
import ru.talsalor.data.repository.net.AuthNetRepositoryImpl
import ru.talsalor.data.repository.net.BadgeNetRepositoryImpl
import ru.talsalor.data.repository.net.BannerNetRepositoryImpl
import ru.talsalor.data.repository.net.BookmarkNetRepositoryImpl
import ru.talsalor.data.repository.net.CategoryNetRepositoryImpl
import ru.talsalor.data.repository.net.FeatureNetRepositoryImpl
import ru.talsalor.data.repository.net.FilterNetRepositoryImpl
import ru.talsalor.data.repository.net.ItemNetRepositoryImpl
import ru.talsalor.data.repository.net.NoteNetRepositoryImpl
import ru.talsalor.data.repository.net.OfferNetRepositoryImpl
import ru.talsalor.data.repository.net.ProgressNetRepositoryImpl
import ru.talsalor.data.repository.net.SpineNetRepositoryImpl
import ru.talsalor.data.repository.net.UserNetRepositoryImpl
import ru.talsalor.domain.interactors.AuthInteractorImpl
import ru.talsalor.domain.interactors.BookmarkInteractorImpl
import ru.talsalor.domain.interactors.CourseInteractor
import ru.talsalor.domain.interactors.DownloadItemInteractorImpl
import ru.talsalor.domain.interactors.InventoryInteractorImpl
import ru.talsalor.domain.interactors.ItemsListInteractorImpl
import ru.talsalor.domain.interactors.MyCollectionInteractorImpl
import ru.talsalor.domain.interactors.NoteInteractorImpl
import ru.talsalor.domain.interactors.ProgressInteractorImpl
import ru.talsalor.domain.interactors.ReadBookInteractorImpl
import ru.talsalor.domain.interactors.StatisticsInteractorImpl
import ru.talsalor.domain.interactors.interfaces.AuthInteractor
import ru.talsalor.domain.interactors.interfaces.BookmarkInteractor
import ru.talsalor.domain.interactors.interfaces.DownloadItemInteractor
import ru.talsalor.domain.interactors.interfaces.InventoryInteractor
import ru.talsalor.domain.interactors.interfaces.ItemsListInteractor
import ru.talsalor.domain.interactors.interfaces.MyCollectionInteractor
import ru.talsalor.domain.interactors.interfaces.NoteInteractor
import ru.talsalor.domain.interactors.interfaces.ProgressInteractor
import ru.talsalor.domain.interactors.interfaces.ReadBookInteractor
import ru.talsalor.domain.interactors.interfaces.StatisticsInteractor
import ru.talsalor.domain.interactors.interfaces.UpdateAccountInteractor
import ru.talsalor.domain.repository.interfaces.local.BadgeDbRepository
import ru.talsalor.domain.repository.interfaces.local.BannerDbRepository
import ru.talsalor.domain.repository.interfaces.local.CreatorDbRepository
import ru.talsalor.domain.repository.interfaces.local.FeatureDbRepository
import ru.talsalor.domain.repository.interfaces.local.ItemDbRepository
import ru.talsalor.domain.repository.interfaces.local.OfferDbRepository
import ru.talsalor.domain.repository.interfaces.local.ProgressDbRepository
import ru.talsalor.domain.repository.interfaces.local.ResourcesRepository
import ru.talsalor.domain.repository.interfaces.local.SharedPrefsRepository
import ru.talsalor.domain.repository.interfaces.local.StatisticDbRepository
import ru.talsalor.domain.repository.interfaces.net.AuthNetRepository
import ru.talsalor.domain.repository.interfaces.net.BadgeNetRepository
import ru.talsalor.domain.repository.interfaces.net.BannerNetRepository
import ru.talsalor.domain.repository.interfaces.net.BookmarkNetRepository
import ru.talsalor.domain.repository.interfaces.net.CategoryNetRepository
import ru.talsalor.domain.repository.interfaces.net.FeatureNetRepository
import ru.talsalor.domain.repository.interfaces.net.FilterNetRepository
import ru.talsalor.domain.repository.interfaces.net.NoteNetRepository
import ru.talsalor.domain.repository.interfaces.net.OfferNetRepository
import ru.talsalor.domain.repository.interfaces.net.ProgressNetRepository
import ru.talsalor.domain.repository.interfaces.net.SpineNetRepository
import ru.talsalor.domain.repository.interfaces.net.UserNetRepository
import ru.talsalor.domain.repository.local.BookmarkDbRepository
import ru.talsalor.domain.repository.local.CategoryDbRepository
import ru.talsalor.domain.repository.local.NoteDbRepository
import ru.talsalor.domain.repository.net.ItemNetRepository
import ru.talsalor.domain.usecases.appicon.ChangeAppIconUseCaseImpl
import ru.talsalor.domain.usecases.appicon.interfaces.ChangeAppIconUseCase
import ru.talsalor.domain.usecases.auth.LoginUserUseCaseImpl
import ru.talsalor.domain.usecases.auth.RegisterUserUseCaseImpl
import ru.talsalor.domain.usecases.auth.RequestsUserUseCaseImpl
import ru.talsalor.domain.usecases.auth.interfaces.LoginUserUseCase
import ru.talsalor.domain.usecases.auth.interfaces.RegisterUserUseCase
import ru.talsalor.domain.usecases.auth.interfaces.RequestsUserUseCase
import ru.talsalor.domain.usecases.badges.GetBadgeUseCaseImpl
import ru.talsalor.domain.usecases.badges.interfaces.GetBadgeUseCase
import ru.talsalor.domain.usecases.banners.GetBannersUseCaseImpl
import ru.talsalor.domain.usecases.banners.interfaces.GetBannersUseCase
import ru.talsalor.domain.usecases.bookmarks.AddBookmarkUseCaseImpl
import ru.talsalor.domain.usecases.bookmarks.DeleteBookmarkUseCaseImpl
import ru.talsalor.domain.usecases.bookmarks.GetBookmarksUseCaseImpl
import ru.talsalor.domain.usecases.bookmarks.UpdateBookmarksUseCaseImpl
import ru.talsalor.domain.usecases.bookmarks.interfaces.AddBookmarkUseCase
import ru.talsalor.domain.usecases.bookmarks.interfaces.DeleteBookmarkUseCase
import ru.talsalor.domain.usecases.bookmarks.interfaces.GetBookmarksUseCase
import ru.talsalor.domain.usecases.bookmarks.interfaces.UpdateBookmarksUseCase
import ru.talsalor.domain.usecases.categories.GetAllCategoriesUseCaseImpl
import ru.talsalor.domain.usecases.categories.GetCategoriesForItemUseCaseImpl
import ru.talsalor.domain.usecases.categories.GetCategoryByIdUseCaseImpl
import ru.talsalor.domain.usecases.categories.GetShowcaseCategoriesUseCaseImpl
import ru.talsalor.domain.usecases.categories.interfaces.GetAllCategoriesUseCase
import ru.talsalor.domain.usecases.categories.interfaces.GetCategoriesForItemUseCase
import ru.talsalor.domain.usecases.categories.interfaces.GetCategoryByIdUseCase
import ru.talsalor.domain.usecases.categories.interfaces.GetShowcaseCategoriesUseCase
import ru.talsalor.domain.usecases.features.GetFeatureToggleListUseCaseImpl
import ru.talsalor.domain.usecases.features.interfaces.GetFeatureToggleListUseCase
import ru.talsalor.domain.usecases.help.GetHelpMessagesUseCaseImpl
import ru.talsalor.domain.usecases.help.interfaces.GetHelpMessagesUseCase
import ru.talsalor.domain.usecases.inventory.GetConsumedItemsUseCaseImpl
import ru.talsalor.domain.usecases.inventory.GetInventoryItemsUseCaseImpl
import ru.talsalor.domain.usecases.inventory.UpdateInventoryUseCaseImpl
import ru.talsalor.domain.usecases.inventory.VerifyPurchaseUseCaseImpl
import ru.talsalor.domain.usecases.inventory.interfaces.GetConsumedItemsUseCase
import ru.talsalor.domain.usecases.inventory.interfaces.GetInventoryItemsUseCase
import ru.talsalor.domain.usecases.inventory.interfaces.UpdateInventoryUseCase
import ru.talsalor.domain.usecases.inventory.interfaces.VerifyPurchaseUseCase
import ru.talsalor.domain.usecases.items.DownloadItemUseCaseImpl
import ru.talsalor.domain.usecases.items.GetAudioItemsUseCaseImpl
import ru.talsalor.domain.usecases.items.GetCollectionItemsUseCaseImpl
import ru.talsalor.domain.usecases.items.GetCourseItemsUseCaseImpl
import ru.talsalor.domain.usecases.items.GetDocumentsUseCaseImpl
import ru.talsalor.domain.usecases.items.GetFilterTypesForCategoryItemsUseCaseImpl
import ru.talsalor.domain.usecases.items.GetFilterTypesForLatestItemsUseCaseImpl
import ru.talsalor.domain.usecases.items.GetFilterTypesForMostReadableItemsUseCaseImpl
import ru.talsalor.domain.usecases.items.GetGameItemsUseCaseImpl
import ru.talsalor.domain.usecases.items.GetGiftUseCaseImpl
import ru.talsalor.domain.usecases.items.GetItemDetailUseCaseImpl
import ru.talsalor.domain.usecases.items.GetItemsByCategoryUseCaseImpl
import ru.talsalor.domain.usecases.items.GetItemsByCollectionUseCaseImpl
import ru.talsalor.domain.usecases.items.GetItemsByContentTypeUseCaseImpl
import ru.talsalor.domain.usecases.items.GetItemsByGoogleIdsUseCaseImpl
import ru.talsalor.domain.usecases.items.GetItemsByIdsUseCaseImpl
import ru.talsalor.domain.usecases.items.GetLatestItemsUseCaseImpl
import ru.talsalor.domain.usecases.items.GetMostReadableItemsUseCaseImpl
import ru.talsalor.domain.usecases.items.GetRecommendationItemsUseCaseImpl
import ru.talsalor.domain.usecases.items.GetTestItemsUseCaseImpl
import ru.talsalor.domain.usecases.items.GetVideoItemsUseCaseImpl
import ru.talsalor.domain.usecases.items.RefreshItemsUseCaseImpl
import ru.talsalor.domain.usecases.items.RequestTestResultsUseCaseImpl
import ru.talsalor.domain.usecases.items.SearchItemsUseCaseImpl
import ru.talsalor.domain.usecases.items.UnzipItemUseCaseImpl
import ru.talsalor.domain.usecases.items.interfaces.DownloadItemUseCase
import ru.talsalor.domain.usecases.items.interfaces.GetAudioItemsUseCase
import ru.talsalor.domain.usecases.items.interfaces.GetCollectionItemsUseCase
import ru.talsalor.domain.usecases.items.interfaces.GetCourseItemsUseCase
import ru.talsalor.domain.usecases.items.interfaces.GetDocumentsUseCase
import ru.talsalor.domain.usecases.items.interfaces.GetFilterTypesForCategoryItemsUseCase
import ru.talsalor.domain.usecases.items.interfaces.GetFilterTypesForLatestItemsUseCase
import ru.talsalor.domain.usecases.items.interfaces.GetFilterTypesForMostReadableItemsUseCase
import ru.talsalor.domain.usecases.items.interfaces.GetGameItemsUseCase
import ru.talsalor.domain.usecases.items.interfaces.GetGiftUseCase
import ru.talsalor.domain.usecases.items.interfaces.GetItemDetailUseCase
import ru.talsalor.domain.usecases.items.interfaces.GetItemsByCategoryUseCase
import ru.talsalor.domain.usecases.items.interfaces.GetItemsByCollectionUseCase
import ru.talsalor.domain.usecases.items.interfaces.GetItemsByContentTypeUseCase
import ru.talsalor.domain.usecases.items.interfaces.GetItemsByGoogleIdsUseCase
import ru.talsalor.domain.usecases.items.interfaces.GetItemsByIdsUseCase
import ru.talsalor.domain.usecases.items.interfaces.GetLatestItemsUseCase
import ru.talsalor.domain.usecases.items.interfaces.GetMostReadableItemsUseCase
import ru.talsalor.domain.usecases.items.interfaces.GetRecommendationItemsUseCase
import ru.talsalor.domain.usecases.items.interfaces.GetTestItemsUseCase
import ru.talsalor.domain.usecases.items.interfaces.GetVideoItemsUseCase
import ru.talsalor.domain.usecases.items.interfaces.RefreshItemsUseCase
import ru.talsalor.domain.usecases.items.interfaces.RequestTestResultsUseCase
import ru.talsalor.domain.usecases.items.interfaces.SearchItemsUseCase
import ru.talsalor.domain.usecases.items.interfaces.UnzipItemUseCase
import ru.talsalor.domain.usecases.notes.AddNoteUseCaseImpl
import ru.talsalor.domain.usecases.notes.DeleteNoteUseCaseImpl
import ru.talsalor.domain.usecases.notes.GetNotesUseCaseImpl
import ru.talsalor.domain.usecases.notes.UpdateNotesUseCaseImpl
import ru.talsalor.domain.usecases.notes.interfaces.AddNoteUseCase
import ru.talsalor.domain.usecases.notes.interfaces.DeleteNoteUseCase
import ru.talsalor.domain.usecases.notes.interfaces.GetNotesUseCase
import ru.talsalor.domain.usecases.notes.interfaces.UpdateNotesUseCase
import ru.talsalor.domain.usecases.offers.GetOfferUseCaseImpl
import ru.talsalor.domain.usecases.offers.interfaces.GetOfferUseCase
import ru.talsalor.domain.usecases.progress.GetProgressUseCaseImpl
import ru.talsalor.domain.usecases.progress.SetProgressUseCaseImpl
import ru.talsalor.domain.usecases.progress.interfaces.GetProgressUseCase
import ru.talsalor.domain.usecases.progress.interfaces.SetProgressUseCase
import ru.talsalor.domain.usecases.spine.intefaces.GetSpineUseCase
import ru.talsalor.domain.usecases.statistics.SetStatisticsUseCase
import ru.talsalor.domain.usecases.statistics.SetStatisticsUseCaseImpl
import ru.talsalor.domain.usecases.token.RegisterPushTokenUseCaseImpl
import ru.talsalor.domain.usecases.token.interfaces.RegisterPushTokenUseCase
import ru.talsalor.domain.usecases.wishlist.GetWishlistItemsUseCaseImpl
import ru.talsalor.domain.usecases.wishlist.UpdateWishlistUseCaseImpl
import ru.talsalor.domain.usecases.wishlist.interfaces.GetWishlistItemsUseCase
import ru.talsalor.domain.usecases.wishlist.interfaces.UpdateWishlistUseCase
import ru.talsalor.environment.db.ContentDatabase
import ru.talsalor.environment.db.UserDatabase
import ru.talsalor.environment.net.api.TalsalorApiHolder
import ru.talsalor.environment.net.api.TalsalorApiInterface
import ru.talsalor.environment.net.api.interceptors.RequestHeaderInterceptor
import ru.talsalor.environment.net.api.interceptors.ResponseHeaderInterceptor
import ru.talsalor.environment.net.api.interceptors.TalsalorAuthenticator

/**
 * Computed once from BuildConfig, so it is fixed for the whole run. It is passed as a plain
 * argument to the category, filter and item network repositories, which are the only definitions
 * here that receive it.
 */
private val isRetail = BuildConfig.TALSALOR_BUILD_TYPE == TalsalorBuildType.RETAIL

/**
 * The data and domain layers: network, databases, repositories, interactors and use cases.
 * Settings, Router, SingleCorporateOfferDetails, NetworkStateReceiver and AnalyticsInteractor come
 * from the app module; ShowcaseInteractor (one per build type) from the catalogue module.
 */
val dataModule = module {
    // Network
    single { Moshi.Builder().add(KotlinJsonAdapterFactory()).build() }
    // Created with no arguments before the API exists. Its talsalorApi is assigned only inside the
    // TalsalorApiInterface definition below, so anything holding the holder sees the API only
    // after something has resolved TalsalorApiInterface at least once.
    single { TalsalorApiHolder() }
    // Application interceptors run in the order they are added. RequestHeaderInterceptor sees each
    // outgoing request first and the final response last, and ResponseHeaderInterceptor runs
    // inside it. OkHttp consults the authenticator when a response comes back 401; if it returns a
    // new request, that request is sent and both interceptors see only the retried result, while
    // returning null passes the 401 through. The package name comes from the Android context
    // passed to Koin.
    single {
        OkHttpClient.Builder()
            .addInterceptor(RequestHeaderInterceptor(get(), androidContext().packageName, get(), get()))
            .addInterceptor(ResponseHeaderInterceptor(get(), get(), get()))
            .authenticator(TalsalorAuthenticator(get(), get(), get()))
            .build()
    }
    // The base URL is read from Settings once, when this single is first built. A later change to
    // the current URL does not reach this Retrofit instance or the API created from it. Retrofit
    // rejects a base URL whose path does not end in '/', so getCurrentUrl has to return one that
    // does. The converter uses the shared Moshi defined above, and the call adapter lets API
    // methods return RxJava 3 types.
    single {
        Retrofit.Builder()
            .baseUrl(get<ru.talsalor.environment.Settings>().getCurrentUrl())
            .client(get())
            .addConverterFactory(MoshiConverterFactory.create(get()))
            .addCallAdapterFactory(RxJava3CallAdapterFactory.create())
            .build()
    }
    // Retrofit builds the implementation from the interface's annotations. Because it is a single,
    // the same object goes to every network repository. The also block runs once, on first
    // resolution, and is the only place where the holder gets this object.
    single {
        get<Retrofit>().create(TalsalorApiInterface::class.java)
            .also { get<TalsalorApiHolder>().talsalorApi = it }
    }

    // Databases and their DAOs
    single { ContentDatabase.getInstance(androidContext(), get()) }
    // Each database comes from its own getInstance call with the Android context, and
    // ContentDatabase also gets one dependency resolved by type. As singles, the container asks
    // each for an instance at most once and hands that same object to every DAO definition below.
    single { UserDatabase.getInstance(androidContext()) }
    // Each DAO is registered under its own return type and taken from the database single.
    // Resolving any DAO therefore builds its database first if needed. The repositories below
    // receive DAOs through get() by parameter type, so two DAO methods returning the same type
    // would share one key.
    single { get<ContentDatabase>().contentDao() }
    single { get<ContentDatabase>().fileDao() }
    single { get<ContentDatabase>().moduleDao() }
    single { get<ContentDatabase>().bannerDao() }
    single { get<ContentDatabase>().categoryDao() }
    single { get<ContentDatabase>().itemCategoryDao() }
    single { get<ContentDatabase>().itemCreatorDao() }
    single { get<ContentDatabase>().itemDao() }
    single { get<ContentDatabase>().creatorDao() }
    single { get<ContentDatabase>().featureToggleListDao() }
    single { get<ContentDatabase>().priceDao() }
    single { get<ContentDatabase>().badgeDao() }
    single { get<ContentDatabase>().itemBadgeDao() }
    single { get<ContentDatabase>().itemRatingDao() }
    single { get<ContentDatabase>().itemLatestDao() }
    single { get<ContentDatabase>().offerDao() }
    single { get<ContentDatabase>().itemRecommendationDao() }
    single { get<UserDatabase>().bookmarkDao() }
    single { get<UserDatabase>().progressDao() }
    single { get<UserDatabase>().progressContentDao() }
    single { get<UserDatabase>().purchasedDao() }
    single { get<UserDatabase>().noteDao() }
    single { get<UserDatabase>().wishlistDao() }
    single { get<UserDatabase>().syncedNotesDao() }
    single { get<UserDatabase>().syncedBookmarksDao() }
    single { get<UserDatabase>().statDao() }

    // Local repositories
    single<ResourcesRepository> { ResourcesRepositoryImpl(androidContext()) }
    // These two are built from the context alone. Every local repository after them wraps one or
    // more DAOs resolved by type.
    single<SharedPrefsRepository> { SharedPrefsRepositoryImpl(androidContext()) }
    single<BadgeDbRepository> { BadgeDbRepositoryImpl(get()) }
    single<BannerDbRepository> { BannerDbRepositoryImpl(get()) }
    single<BookmarkDbRepository> { BookmarkDbRepositoryImpl(get()) }
    single<CategoryDbRepository> { CategoryDbRepositoryImpl(get()) }
    single<CreatorDbRepository> { CreatorDbRepositoryImpl(get()) }
    single<FeatureDbRepository> { FeatureDbRepositoryImpl(get()) }
    // ItemDbRepositoryImpl is the only local repository here that takes three dependencies; the
    // others take one.
    single<ItemDbRepository> { ItemDbRepositoryImpl(get(), get(), get()) }
    single<NoteDbRepository> { NoteDbRepositoryImpl(get()) }
    single<OfferDbRepository> { OfferDbRepositoryImpl(get()) }
    single<ProgressDbRepository> { ProgressDbRepositoryImpl(get()) }
    single<StatisticDbRepository> { StatisticDbRepositoryImpl(get()) }

    // Network repositories
    single<AuthNetRepository> { AuthNetRepositoryImpl(get(), get()) }
    single<BadgeNetRepository> { BadgeNetRepositoryImpl(get()) }
    single<BannerNetRepository> { BannerNetRepositoryImpl(get()) }
    single<BookmarkNetRepository> { BookmarkNetRepositoryImpl(get()) }
    // The category, filter and item network repositories receive the build flag as a literal
    // argument. All other network repositories get every dependency by type.
    single<CategoryNetRepository> { CategoryNetRepositoryImpl(get(), isRetail) }
    single<FeatureNetRepository> { FeatureNetRepositoryImpl(get(), get()) }
    single<FilterNetRepository> { FilterNetRepositoryImpl(get(), isRetail) }
    single<ItemNetRepository> { ItemNetRepositoryImpl(get(), get(), isRetail) }
    single<NoteNetRepository> { NoteNetRepositoryImpl(get()) }
    single<OfferNetRepository> { OfferNetRepositoryImpl(get()) }
    single<ProgressNetRepository> { ProgressNetRepositoryImpl(get()) }
    single<SpineNetRepository> { SpineNetRepositoryImpl(get()) }
    single<UserNetRepository> { UserNetRepositoryImpl(get(), get()) }

    // Interactors
    single<AuthInteractor> {
        // AuthInteractorImpl takes eleven dependencies, all by type. As a single, it and any state
        // it keeps are shared by every presenter that asks for AuthInteractor.
        AuthInteractorImpl(get(), get(), get(), get(), get(), get(), get(), get(), get(), get(), get())
    }
    single<BookmarkInteractor> { BookmarkInteractorImpl(get(), get(), get(), get()) }
    single<NoteInteractor> { NoteInteractorImpl(get(), get(), get(), get()) }
    // ReadBookInteractorImpl and ProgressInteractorImpl are separate singles with four
    // dependencies each. Every screen that injects them receives the same two objects.
    single<ReadBookInteractor> { ReadBookInteractorImpl(get(), get(), get(), get()) }
    // This is a single, while the download and unzip use cases further down are factories. Any
    // factory-scoped object a single injects is built once, together with the single, and kept for
    // its lifetime. Factory scope only gives fresh instances to holders that are themselves
    // factories.
    single<DownloadItemInteractor> { DownloadItemInteractorImpl(get(), get()) }
    single<InventoryInteractor> { InventoryInteractorImpl(get(), get(), get(), get(), get()) }
    // Twenty-two dependencies, all resolved by type. The order of ItemsListInteractorImpl's
    // constructor parameters alone decides which definition fills each slot.
    single<ItemsListInteractor> {
        ItemsListInteractorImpl(
            get(), get(), get(), get(), get(), get(), get(), get(), get(), get(), get(),
            get(), get(), get(), get(), get(), get(), get(), get(), get(), get(), get()
        )
    }
    single<MyCollectionInteractor> { MyCollectionInteractorImpl(get(), get(), get(), get(), get()) }
    single<ProgressInteractor> { ProgressInteractorImpl(get(), get(), get(), get()) }
    // Statistics have both this shared interactor and the SetStatisticsUseCase factory at the end
    // of the module. The interactor is built once, while the use case is rebuilt for each
    // injection.
    single<StatisticsInteractor> { StatisticsInteractorImpl(get()) }
    // Registered by passing a definition object instead of an inline lambda. Whatever that object
    // returns is created once and reused.
    single<UpdateAccountInteractor>(definition = UpdateAccountInteractorFactory)
    // one for the app: the course player reads the progress that the course card loaded into it
    single { CourseInteractor(get(), get()) }

    // Use cases built by their factories
    factory<GetGiftUseCase>(definition = GetGiftUseCaseFactory)
    // Each of these is registered by passing a named definition object. The generic argument fixes
    // the type it is looked up by, whatever concrete class the definition returns.
    factory<GetItemDetailUseCase>(definition = GetItemDetailUseCaseFactory)
    factory<GetSpineUseCase>(definition = GetSpineUseCaseFactory)
    factory<GetWishlistItemsUseCase>(definition = GetWishlistItemsUseCaseFactory)
    factory<RefreshItemsUseCase>(definition = RefreshItemsUseCaseFactory)
    factory<RegisterPushTokenUseCase>(definition = RegisterPushTokenUseCaseFactory)
    factory<SearchItemsUseCase>(definition = SearchItemsUseCaseFactory)
    factory<UpdateBookmarksUseCase>(definition = UpdateBookmarksUseCaseFactory)
    factory<UpdateInventoryUseCase>(definition = UpdateInventoryUseCaseFactory)
    factory<UpdateNotesUseCase>(definition = UpdateNotesUseCaseFactory)
    factory<UpdateWishlistUseCase>(definition = UpdateWishlistUseCaseFactory)

    // Other use cases
    factory<ChangeAppIconUseCase> { ChangeAppIconUseCaseImpl(androidContext(), get()) }
    // From here the use cases are inline lambdas. Each get() is matched to the constructor
    // parameter type in its position, so these lines show only how many dependencies each use case
    // takes.
    factory<LoginUserUseCase> { LoginUserUseCaseImpl(get(), get(), get(), get(), get()) }
    factory<RegisterUserUseCase> { RegisterUserUseCaseImpl(get(), get(), get(), get(), get(), get(), get()) }
    factory<RequestsUserUseCase> { RequestsUserUseCaseImpl(get(), get(), get(), get(), get()) }
    factory<GetBannersUseCase> { GetBannersUseCaseImpl(get(), get(), get()) }
    factory<GetBadgeUseCase> { GetBadgeUseCaseImpl(get(), get()) }
    factory<AddBookmarkUseCase> { AddBookmarkUseCaseImpl(get(), get(), get()) }
    factory<DeleteBookmarkUseCase> { DeleteBookmarkUseCaseImpl(get(), get(), get()) }
    factory<GetBookmarksUseCase> { GetBookmarksUseCaseImpl(get(), get()) }
    factory<AddNoteUseCase> { AddNoteUseCaseImpl(get(), get(), get()) }
    factory<DeleteNoteUseCase> { DeleteNoteUseCaseImpl(get(), get(), get()) }
    factory<GetNotesUseCase> { GetNotesUseCaseImpl(get(), get()) }
    factory<GetAllCategoriesUseCase> { GetAllCategoriesUseCaseImpl(get(), get(), get()) }
    factory<GetCategoriesForItemUseCase> { GetCategoriesForItemUseCaseImpl(get(), get(), get()) }
    factory<GetCategoryByIdUseCase> { GetCategoryByIdUseCaseImpl(get(), get()) }
    factory<GetShowcaseCategoriesUseCase> { GetShowcaseCategoriesUseCaseImpl(get(), get(), get()) }
    factory<GetFeatureToggleListUseCase> { GetFeatureToggleListUseCaseImpl(get(), get(), get()) }
    factory<GetHelpMessagesUseCase> { GetHelpMessagesUseCaseImpl(get()) }
    factory<GetConsumedItemsUseCase> { GetConsumedItemsUseCaseImpl(get(), get(), get()) }
    factory<GetInventoryItemsUseCase> { GetInventoryItemsUseCaseImpl(get(), get(), get()) }
    factory<VerifyPurchaseUseCase> { VerifyPurchaseUseCaseImpl(get(), get()) }
    // The channel id, name and description are read from string resources each time an instance is
    // built, so they follow the context's current configuration. UnzipItemUseCaseImpl below
    // receives the same three strings, including the same channel id.
    factory<DownloadItemUseCase> {
        DownloadItemUseCaseImpl(
            get(), get(), get(),
            androidContext().getString(R.string.download_notification_channel_id),
            androidContext().getString(R.string.download_notification_channel_name),
            androidContext().getString(R.string.download_notification_channel_description)
        )
    }
    // Same three resource strings as the download use case, so editing those resources changes
    // both use cases.
    factory<UnzipItemUseCase> {
        UnzipItemUseCaseImpl(
            get(),
            androidContext().getString(R.string.download_notification_channel_id),
            androidContext().getString(R.string.download_notification_channel_name),
            androidContext().getString(R.string.download_notification_channel_description)
        )
    }
    factory<GetAudioItemsUseCase> { GetAudioItemsUseCaseImpl(get(), get(), get()) }
    factory<GetCollectionItemsUseCase> { GetCollectionItemsUseCaseImpl(get(), get()) }
    factory<GetCourseItemsUseCase> { GetCourseItemsUseCaseImpl(get(), get(), get()) }
    factory<GetDocumentsUseCase> { GetDocumentsUseCaseImpl(get(), get(), get()) }
    // The three filter-type use cases take one dependency each, unlike the item use cases around
    // them, which take two to four.
    factory<GetFilterTypesForCategoryItemsUseCase> { GetFilterTypesForCategoryItemsUseCaseImpl(get()) }
    factory<GetFilterTypesForLatestItemsUseCase> { GetFilterTypesForLatestItemsUseCaseImpl(get()) }
    factory<GetFilterTypesForMostReadableItemsUseCase> { GetFilterTypesForMostReadableItemsUseCaseImpl(get()) }
    factory<GetGameItemsUseCase> { GetGameItemsUseCaseImpl(get(), get()) }
    factory<GetItemsByCategoryUseCase> { GetItemsByCategoryUseCaseImpl(get(), get(), get()) }
    factory<GetItemsByCollectionUseCase> { GetItemsByCollectionUseCaseImpl(get(), get(), get()) }
    factory<GetItemsByContentTypeUseCase> { GetItemsByContentTypeUseCaseImpl(get(), get(), get(), get()) }
    factory<GetItemsByGoogleIdsUseCase> { GetItemsByGoogleIdsUseCaseImpl(get(), get(), get()) }
    factory<GetItemsByIdsUseCase> { GetItemsByIdsUseCaseImpl(get(), get(), get(), get()) }
    factory<GetLatestItemsUseCase> { GetLatestItemsUseCaseImpl(get(), get(), get()) }
    factory<GetMostReadableItemsUseCase> { GetMostReadableItemsUseCaseImpl(get(), get(), get()) }
    factory<GetRecommendationItemsUseCase> { GetRecommendationItemsUseCaseImpl(get(), get(), get(), get()) }
    factory<GetTestItemsUseCase> { GetTestItemsUseCaseImpl(get(), get()) }
    factory<GetVideoItemsUseCase> { GetVideoItemsUseCaseImpl(get(), get(), get()) }
    factory<RequestTestResultsUseCase> { RequestTestResultsUseCaseImpl(get(), get()) }
    factory<GetOfferUseCase> { GetOfferUseCaseImpl(get(), get(), get()) }
    // Reading and writing progress are separate factories, built fresh for each injection. The
    // repositories they resolve are singles, so every instance reads and writes through the same
    // repository objects.
    factory<GetProgressUseCase> { GetProgressUseCaseImpl(get(), get()) }
    factory<SetProgressUseCase> { SetProgressUseCaseImpl(get(), get()) }
    factory<SetStatisticsUseCase> { SetStatisticsUseCaseImpl(get(), get(), get()) }
}
