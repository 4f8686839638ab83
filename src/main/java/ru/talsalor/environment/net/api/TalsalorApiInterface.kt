/*
 * Declares the Retrofit service contract for the app's backend, with every call addressed by a
 * relative "v2/..." path. Each method returns an RxJava3 Completable or Single, so nothing is sent
 * until the result is subscribed to. Annotations turn arguments into form fields, query
 * parameters, path segments, headers or JSON bodies. Query keys ending in "[]" repeat once per
 * list element. Many listing calls default their type filter to a FilterType group. Methods
 * wrapped in Response<...> hand over status and headers instead of signalling an error on a
 * non-2xx reply.
 */
package ru.talsalor.environment.net.api

import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.Single
import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.ResponseBody
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Headers
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Part
import retrofit2.http.Path
import retrofit2.http.Query
import retrofit2.http.Streaming
import ru.talsalor.data.model.net.BadgeDataResponse
import ru.talsalor.data.model.net.BannerDataResponse
import ru.talsalor.data.model.net.BookmarkDataResponse
import ru.talsalor.data.model.net.CategoryDataResponse
import ru.talsalor.data.model.net.CommentDataResponse
import ru.talsalor.data.model.net.CreatorDataResponse
import ru.talsalor.data.model.net.FeatureResponse
import ru.talsalor.data.model.net.FilterTypesResponse
import ru.talsalor.data.model.net.GeneralAudioPosition
import ru.talsalor.data.model.net.GeneralBookPosition
import ru.talsalor.data.model.net.GeneralCoursePosition
import ru.talsalor.data.model.net.GeneralDocumentPosition
import ru.talsalor.data.model.net.GeneralHybridPosition
import ru.talsalor.data.model.net.GeneralVideoPosition
import ru.talsalor.data.model.net.InventoryDataResponse
import ru.talsalor.data.model.net.JointItemResponse
import ru.talsalor.data.model.net.NoteDataResponse
import ru.talsalor.data.model.net.OfferResponse
import ru.talsalor.data.model.net.ProfileDataResponse
import ru.talsalor.data.model.net.ProgressDataResponse
import ru.talsalor.data.model.net.ProgressOldDataResponse
import ru.talsalor.data.model.net.SpineDataResponse
import ru.talsalor.data.model.net.StatisticEvent
import ru.talsalor.data.model.net.TemporaryOfferResponse
import ru.talsalor.data.model.net.TestResultDataRequest
import ru.talsalor.data.model.net.TestResultDataResponse
import ru.talsalor.domain.common.FilterType

interface TalsalorApiInterface {

    //    регистрация пользователя по почте и паролю
    @FormUrlEncoded
    @POST("v2/users")
    fun register(
        @Field("email") email: String,
        @Field("password") data: String,
        @Field("aid") aid: String,
        @Field("pin") pin: String? = null
    ): Completable

    //    повторная отправка письма для подтверждения регистрации
    @FormUrlEncoded
    @POST("v2/users/registration-confirmation/resend")
    fun requestConfirmationLetter(
        @Field("email") email: String,
    ): Completable


    //    логин с почтой и паролем
    @FormUrlEncoded
    @POST("v2/users/login")
    fun loginWithPassword(
        @Field("email") email: String,
        @Field("password") data: String,
    ): Single<List<ProfileDataResponse>>

    // логин с помощью аккаунтов соцсетей
    @FormUrlEncoded
    @POST("v2/users/external-login")
    fun loginWithService(@Field("payload") payload: String): Single<List<ProfileDataResponse>>

    // логин с помощью аккаунтов соцсетей с использованием отдельных параметров без payload
    @FormUrlEncoded
    @POST("v2/users/external-login")
    fun loginWithService(
        @Field("service") service: String,
        @Field("oauthToken") oauthToken: String,
        @Field("combine") combine: Boolean?
    ): Single<List<ProfileDataResponse>>

    //    логин по токену из applink с оффером в заголовке
    @FormUrlEncoded
    @POST("v2/sso/login")
    fun loginWithApplinkData(
        @Field("token") token: String,
        @Header("x-ad-offer") offerId: String
    ): Single<List<ProfileDataResponse>>


    //    смена пароля пользователя
    @FormUrlEncoded
    @PUT("v2/profile/password")
    fun changePassword(@Field("password") password: String): Completable

    //    запросить письмо для восстановления пароля
    @FormUrlEncoded
    @POST("v2/users/restore-password")
    fun requestPasswordRestore(
        @Field("email") email: String,
    ): Completable

    //    подтвердить восстановление пароля
    @FormUrlEncoded
    @POST("v2/users/confirm-restore-password")
    fun confirmPasswordRestore(
        @Field("token") emailtoken: String,
        @Field("password") password: String,
    ): Completable

    //    запросить письмо для входа по быcтрой ссылке
    @FormUrlEncoded
    @POST("v2/users/quick-login")
    fun requestLoginQuicklink(
        @Field("email") email: String,
    ): Completable

    //    регистрация пушtoken'а
    @FormUrlEncoded
    @POST("v2/push-token")
    fun registerPushToken(
        @Field("token") pushToken: String
    ): Completable

    //    данные профиля пользователя
    @GET("v2/profile")
    fun getProfile() : Single<List<ProfileDataResponse>>

    //    загрузить аватар пользователя
    @Multipart
    @POST("v2/profile/avatar")
    fun changeAvatar(
        @Part("description") description: RequestBody,
        @Part avatar: MultipartBody.Part
    ): Completable

    // список категорий
    @GET("v2/categories")
    fun getCategories(
        @Query("type[]")types: List<String> = FilterType.ALL_TYPES.map { it.value },
    ) : Single<List<CategoryDataResponse>>

    // список сборников
    @GET("v2/compilations")
    fun getCompilations(
        @Query("type[]")types: List<String> = FilterType.ALL_TYPES.map { it.value },
    ) : Single<List<CategoryDataResponse>>

    //    данные категории
    @GET("v2/categories/{category_id}")
    fun getCategory(
        @Path("category_id") category_id: Int,
        @Query("type[]") types: List<String> = FilterType.ALL_TYPES.map { it.value } ): Single<List<CategoryDataResponse>>

    //    получить книги в категорию/подборку/ из поиска по авторам
    @GET("v2/books")
    fun getBooks(
        @Query("category_id") id: Int? = null,
        @Query("type[]")types: List<String> = FilterType.BOOKS_AND_HYBRIDS.map { it.value },
        @Query("ids[]") ids: List<Int>? = null,
        @Query("parent_id")parentId: Int? = null,
        @Query("limit") limit: Int? = Int.MAX_VALUE,
        @Query("offset") offset: Int? = null,
        @Query("since") since: Int? = null,
        @Query("creator_id") creator_id: Int? = null,
        @Query("google_ids[]") googleIds: List<String>? = null,
    ): Single<List<JointItemResponse>>

    // получить item'ы в категорию/подборку/ из поиска
    @GET("v2/items")
    fun getItems(
        @Query("fields[]") fields: List<String>? = null,
        @Query("category_id") id: Int? = null,
        @Query("type[]")types: List<String> = FilterType.ALL_TYPES.map { it.value },
        @Query("ids[]") ids: List<Int>? = null,
        @Query("google_ids[]") googleIds: List<String>? = null,
        @Query("parent_id")parentId: Int? = null,
        @Query("limit") limit: Int? = Int.MAX_VALUE,
        @Query("offset") offset: Int? = null,
        @Query("since") since: Int? = null,
        @Query("creator_id") creator_id: Int? = null,
    ): Single<List<JointItemResponse>>

    // список подборок
    @GET("v2/collections")
    fun getCollections(
        @Query("since") since: String? = null,
        @Query("limit") limit: Int,
        @Query("offset") offset: Int,
        @Query("category_id") id: Int? = null,
        @Query("ids") ids: List<Int>? = null,
        @Query("parent_id") parentId: Int? = null,
        @Query("creator_id") creator_id: Int? = null,
    ) : Single<List<JointItemResponse>>


    //    поиск в приложении
    @GET("v2/items/search")
    fun search(
        @Query("limit") limit: Int,
        @Query("offset") offset: Int,
        @Query("query") query: String,
        @Query("type[]") types: List<String> = FilterType.ALL_TYPES.map { it.value },
    ) : Single<List<JointItemResponse>>

    //список аудио
    @GET("v2/latest")
    fun getAudios(
        @Query("since")since: String? = null,
        @Query("limit") limit: Int,
        @Query("offset") offset: Int,
        @Query("ids") ids: List<Int>? = null,
        @Query("category_id") id: Int? = null,
        @Query("type[]") types: List<String> = FilterType.ALL_AUDIO.map { it.value }
    ) : Single<List<JointItemResponse>>

    // список документов
    @GET("v2/latest")
    fun getDocuments(
        @Query("since") since: String? = null,
        @Query("limit") limit: Int,
        @Query("offset") offset: Int,
        @Query("category_id") id: Int? = null,
        @Query("ids") ids: List<Int>? = null,
        @Query("type[]") types: List<String> = listOf(FilterType.DOCUMENT.value)
    ) : Single<List<JointItemResponse>>

    //список видео
    @GET("v2/latest")
    fun getVideos(
        @Query("since") since: String? = null,
        @Query("limit") limit: Int,
        @Query("offset") offset: Int,
        @Query("ids") ids: List<Int>? = null,
        @Query("category_id") id: Int? = null,
        @Query("type[]") types: List<String> = FilterType.ALL_VIDEO.map { it.value }
    ) : Single<List<JointItemResponse>>

    // список курсов
    @GET("v2/latest")
    fun getCourses(
        @Query("since") since: String? = null,
        @Query("limit") limit: Int,
        @Query("offset") offset: Int,
        @Query("ids") ids: List<Int>? = null,
        @Query("category_id") id: Int? = null,
        @Query("type[]") types: List<String> = listOf(FilterType.COURSE.value)
    ) : Single<List<JointItemResponse>>

//    добавить комментарий к item'у
    @FormUrlEncoded
    @POST("v2/items/{item_id}/comments")
    fun addComment(
        @Path("item_id") item_id: Int,
        @Field("text") text: String
    ) : Single<Response<Void>>

//    получить коменты item'а
    @GET("v2/items/{item_id}/comments")
    fun getComments(
        @Path("item_id") item_id: Int
    ) : Single<List<CommentDataResponse>>

    //получить прогрес конкретного item'а
    @GET("v2/items/{item_id}/progress")
    fun getOldProgress(@Path("item_id") item_id: Int) : Single<List<ProgressOldDataResponse>>

//    Новый прогрес
    //список прогресса, можно конкретизировать типами файлов через аргумент
    @GET("v2/items/statistics/progress")
    fun getAllProgress(@Query("filter[]") types: List<String> = listOf()) : Single<List<ProgressDataResponse>>

    //    прогрес конкретного item'a
    @GET("v2/items/{item_id}/statistics/progress")
    fun getProgress(@Path("item_id") item_id: Int) : Single<List<ProgressDataResponse>>

    //    отправить событие item'a
    @Headers("Content-Type:application/json")
    @POST("v2/items/{item_id}/statistics/events")
    fun sendStatistics(
        @Path("item_id")item_id: Int,
        @Body body: StatisticEvent
    ) : Completable

    //    сохранить прогрес книги
    @Headers("Content-Type:application/json")
    @POST("v2/items/{item_id}/statistics/progress")
    fun setBookProgress(
        @Path("item_id")item_id: Int,
        @Query("item_type") item_type: String,
        @Body body: GeneralBookPosition
    ) : Completable

    //    сохранить прогрес аудио
    @Headers("Content-Type:application/json")
    @POST("v2/items/{item_id}/statistics/progress")
    fun setAudioProgress(
        @Path("item_id")item_id: Int,
        @Query("item_type") item_type: String,
        @Body body: GeneralAudioPosition
    ) : Completable

    //    сохранить прогрес видео
    @Headers("Content-Type:application/json")
    @POST("v2/items/{item_id}/statistics/progress")
    fun setVideoProgress(
        @Path("item_id")item_id: Int,
        @Query("item_type") item_type: String,
        @Body body: GeneralVideoPosition
    ) : Completable

    //    сохранить прогрес гибрида
    @Headers("Content-Type:application/json")
    @POST("v2/items/{item_id}/statistics/progress")
    fun setHybridProgress(
        @Path("item_id")item_id: Int,
        @Query("item_type") item_type: String,
        @Body body: GeneralHybridPosition
    ) : Completable

    //    сохранить прогрес курса
    @Headers("Content-Type:application/json")
    @POST("v2/items/{item_id}/statistics/progress")
    fun setCourseProgress(
        @Path("item_id")item_id: Int,
        @Query("item_type") item_type: String,
        @Body body: GeneralCoursePosition
    ) : Completable

//    сохранить прогрес документа
    @Headers("Content-Type:application/json")
    @POST("v2/items/{item_id}/statistics/progress")
    fun setDocumentProgress(
        @Path("item_id") item_id: Int,
        @Query("item_type") item_type: String,
        @Body body: GeneralDocumentPosition
    ) : Completable


    //    получить item по ID
    @GET("v2/items/{id}")
    fun getItem(@Path("id") id:Int) : Single<List<JointItemResponse>>

    //    защищенный контент файла item'а
    @Headers("Accept-Ranges: bytes")
    @Streaming
    @GET("v2/items/{item_id}/files/{id}/content")
    fun loadItemContentSecure(
        @Path("item_id") item_id: Int,
        @Path("id") fileId: Int,
    ) : Single<Response<ResponseBody>>

    //    исходный контент файла item'а
    @Headers("Accept-Ranges: bytes")
    @Streaming
    @GET("v2/items/{item_id}/files/{id}/content-raw")
    fun loadItemContentRaw(
        @Path("item_id") item_id: Int,
        @Path("id") fileId: Int,
    ) : Single<Response<ResponseBody>>


    //    обновить token
    @FormUrlEncoded
    @POST("v2/users/refresh-token")
    fun refreshToken(
        @Field("token") token: String?,
        @Field("refresh_token") refresh_token: String?
    ): Single<Response<List<ProfileDataResponse>>>

    //    популярные книги
    @GET("v2/bestsellers")
    fun getBestsellers(
        @Query("category_id") categoryId: Int? = null,
        @Query("limit") limit: Int = 20,
        @Query("offset") offset: Int = 0,
        @Query("type[]") types: List<String> = FilterType.BOOKS_AND_HYBRIDS.map { it.value },
        @Query("since") since: Int? = null,
        @Query("creator_id") creator_id: Int? = null,
    ) : Single<List<JointItemResponse>>

    // рекомендуемое
    @GET("v2/recommendations")
    fun getRecommendations(
        @Query("limit") limit: Int = 20,
        @Query("offset") offset: Int = 0,
        @Query("type[]") types: List<String> = FilterType.BOOKS_AND_HYBRIDS.map { it.value },
    ) : Single<List<JointItemResponse>>

//    новые
    @GET("v2/latest")
    fun getLatest(
        @Query("category_id") categoryId: Int? = null,
        @Query("limit") limit: Int = 20,
        @Query("offset") offset: Int = 0,
        @Query("type[]") types: List<String> = FilterType.BOOKS_AND_HYBRIDS.map { it.value },
        @Query("since") since: Int? = null,
        @Query("creator_id") creator_id: Int? = null,
    ) : Single<List<JointItemResponse>>

    // наиболее читаемые
    @GET("v2/most-readable")
    fun getMostReadable(
        @Query("category_id") categoryId: Int? = null,
        @Query("limit") limit: Int = 20,
        @Query("offset") offset: Int = 0,
        @Query("type[]") types: List<String> = FilterType.BOOKS_AND_HYBRIDS.map { it.value },
        @Query("since") since: Int? = null,
        @Query("creator_id") creator_id: Int? = null,
    ) : Single<List<JointItemResponse>>

//  Типы для фильтрации популярных, новых и наиболее читаемых
    @GET("v2/bestsellers/types")
    fun getBestsellersFilterTypes() : Single<List<FilterTypesResponse>>

    /**
     * Fetches the filter types offered for the "v2/latest" listing. It pairs with getLatest and
     * the other calls that share that endpoint, the same way getBestsellersFilterTypes pairs with
     * getBestsellers. It takes no parameters, so the server decides the whole list. Each entry is
     * parsed into a FilterTypesResponse, and an error status reaches the subscriber as an error.
     */
    @GET("v2/latest/types")
    fun getLatestFilterTypes(): Single<List<FilterTypesResponse>>

    /**
     * Fetches the filter types for the "v2/most-readable" listing, which pairs with
     * getMostReadable. Like the latest and bestsellers variants, it sends a plain GET with no
     * query and returns the parsed list. A caller can then pass the chosen type values back
     * through the "type[]" parameter of getMostReadable instead of relying on its
     * BOOKS_AND_HYBRIDS default.
     */
    @GET("v2/most-readable/types")
    fun getMostReadableFilterTypes(): Single<List<FilterTypesResponse>>

//    Типы для фильтрации категории
    @GET("v2/categories/{category_id}/types")
    fun getCategoryFilterTypes(
        @Path("category_id") category_id: Int
    ) : Single<List<FilterTypesResponse>>

//     оглавление книги
    @GET("v2/books/{item_id}/index")
    fun getSpine(@Path("item_id") itemId: Int,) : Single<List<SpineDataResponse>>

//    добавить книгу в инвентарь пользователя
    @FormUrlEncoded
    @POST("v2/profile/inventory")
    fun addToInventory(
        @Field("item_id") item_id: Int,
        @Field("is_archived") isArchived: Boolean? = null,
    ) : Single<List<JointItemResponse>>

//    добавить книгу в архив
    @FormUrlEncoded
    @POST("v2/profile/inventory/archive")
    fun addToArchive(
        @Field("item_id") item_id: Int
    ) : Single<List<JointItemResponse>>

//    удалить книгу из инвентаря
    @DELETE("v2/profile/inventory/{item_id}")
    fun removeFromInventory(@Path("item_id") item_id: Int) : Single<Response<Void>>

//    удалить книгу из архива
    @DELETE("v2/profile/inventory/archive/{item_id}")
    fun removeFromArchive(@Path("item_id") item_id: Int) : Single<List<JointItemResponse>>

//    получить книги пользователя
    @GET("v2/profile/inventory")
    fun getInventory(
        @Query("limit") limit: Int,
        @Query("fields[]") fields: List<String> = listOf("id", "type")
    ) : Single<List<InventoryDataResponse>>

//    получить полные данные об item'ах пользователя
    @GET("v2/profile/inventory")
    fun getInventoryFullItems(@Query("limit") limit: Int) : Single<List<JointItemResponse>>

//    добавить книгу в список желаемого
    @FormUrlEncoded
    @POST("v2/profile/wishlist")
    fun addToWishlist(@Field("item_id") item_id: Int) : Single<List<JointItemResponse>>

//    удалить книгу из списка желаемого
    @DELETE("v2/profile/wishlist")
    fun removeFromWishlist(@Query("item_id") item_id: Int) : Single<Response<Void>>

//    получить списка желаемого
    @GET("v2/profile/wishlist")
    fun getWishlist(@Query("fields[]") fields: List<String> = listOf("id", "type")) : Single<List<InventoryDataResponse>>

    //    получить полные данные списка желаемого
    @GET("v2/profile/wishlist")
    fun getWishlistFullItems() : Single<List<JointItemResponse>>

//    проверка чека покупки
    @FormUrlEncoded
    @POST("v2/profile/inventory/receipt")
    fun verifyPurchase(
        @Field("receipt") receipt: String,
        @Field("type_buy") type_buy: String? = null,
    ) : Single<JointItemResponse>

//    получить подарок по коду
    @FormUrlEncoded
    @POST("v2/gift/take")
    fun getGift(@Field("code") code: String) : Single<List<JointItemResponse>>

//    получить данные оффера по ID
    @GET("v2/offers/{offer_id}/settings")
    fun getOfferById(@Path("offer_id") offerId: String) : Single<OfferResponse>

//    получить данные оффера по пин-коду
    @GET("v2/offers/by-pin")
    fun getOffersForPin(@Query("pin") pin: String) : Single<List<TemporaryOfferResponse>>

//    получить данные оффера по почте пользователя и паролю
    @FormUrlEncoded
    @POST("v2/offers/by-user-credentials")
    fun getOffersForCredentials(
        @Field("email") email: String,
        @Field("password") password: String,
    ) : Single<List<TemporaryOfferResponse>>

//    получить данные оффера по почте
    @FormUrlEncoded
    @POST("v2/offers/by-email")
    fun getOffersForEmail(@Field("email") email: String) : Single<List<TemporaryOfferResponse>>


//    поиск авторов
    @GET("v2/authors")
    fun getAuthors(
        @Query("since") lastDate: String,
        @Query("limit") limit: Int,
        @Query("offset") offset: Int,
    ) : Single<List<CreatorDataResponse>>

//    поиск издателей
    @GET("v2/publishers")
    fun getPublishers(
        @Query("since") lastDate: String,
        @Query("limit") limit: Int,
        @Query("offset") offset: Int,
    ) : Single<List<CreatorDataResponse>>

//    выйти из аккаунта
    @GET("v2/users/logout")
    fun logout() : Single<Any>

//    получить баннеры
    @GET("v2/banners")
    fun getBanners() : Single<List<BannerDataResponse>>

//    получить ачивку
    @GET("v2/badges/{id}")
    fun getBadge(@Path("id") id: Int) : Single<List<BadgeDataResponse>>

//    добавить закладку
    @FormUrlEncoded
    @POST("v2/books/{item_id}/bookmarks")
    fun addBookmark(
        @Path("item_id") itemId: Int,
        @Field("name") name: String,
        @Field("position") positionJsonString: String,
    ) : Single<List<BookmarkDataResponse>>

//    получить список закладок для книги
    @GET("v2/books/{item_id}/bookmarks")
    fun getBookmarksForBook(@Path("item_id") item_id: Int) : Single<List<BookmarkDataResponse>>

    //    получить список закладок для пользователя
    @GET("v2/profile/bookmarks")
    fun getBookmarksForUser() : Single<List<BookmarkDataResponse>>

//    удалить закладку
    @DELETE("v2/books/{item_id}/bookmarks/{id}")
    fun deleteBookmark(@Path("item_id") itemId: Int = 0, @Path("id") id: Int) : Completable

//    добавить заметку
    @FormUrlEncoded
    @POST("v2/books/{item_id}/notes")
    fun addNote(
        @Path("item_id") bookId: Int,
        @Field("content") content: String,
        @Field("position") positionJsonString: String,
        @Field("style") styleJsonString: String,
        @Field("name") name: String,
        ) : Single<List<NoteDataResponse>>

//    получить список заметок книги
    @GET("v2/books/{item_id}/notes")
    fun getNotesForBook(@Path("item_id") item_id: Int) : Single<List<NoteDataResponse>>

//    получить список заметок пользователя
    @GET("v2/profile/notes")
    fun getNotesForUser() : Single<List<NoteDataResponse>>

//    удалить заметку
    @DELETE("v2/books/{item_id}/notes/{id}")
    fun deleteNote(@Path("item_id") itemId: Int = 0,@Path("id") id: Int) : Completable

//    получить тесты
    @GET("v2/feature/tests")
    fun getTests(
        @Query("limit") limit: Int,
        @Query("offset") offset: Int,
    ) : Single<List<JointItemResponse>>

//    получить игры
    @GET("v2/feature/games")
    fun getGames(
        @Query("limit") limit: Int,
        @Query("offset") offset: Int,
    ) : Single<List<JointItemResponse>>

//    загрузить результаты теста
    @POST("v2/feature/tests/result")
    fun requestTestResults(
        @Body request: TestResultDataRequest,
    ) : Single<TestResultDataResponse>

//    список включенных фич
    @GET("v2/features")
    fun getFeatureToggleList(): Single<List<FeatureResponse>>
}
