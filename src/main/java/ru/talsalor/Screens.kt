/*
 * Defines the app's Cicerone navigation destinations. Each function returns either a
 * FragmentScreen, whose lambda builds a fragment through that fragment's factory, or an
 * ActivityScreen, whose lambda builds an Intent from the Context the navigator supplies. Arguments
 * are captured by the lambda and only turned into a fragment or intent when the navigator invokes
 * it. The object holds no state of its own, and Login is the one function that picks among several
 * destinations. Activity screens pass data as Intent extras, so the target activities find these
 * values only under the same key strings used here.
 */
package ru.talsalor

import android.content.Context
import android.content.Intent
import android.net.Uri

import com.github.terrakok.cicerone.androidx.ActivityScreen
import com.github.terrakok.cicerone.androidx.FragmentScreen

import ru.talsalor.component.audioplayer.AudioPlayerActivity
import ru.talsalor.component.authorization.fragments.choosecompany.ChooseCompanyFragment
import ru.talsalor.component.authorization.fragments.choosecompany.ChooseCompanyPresenter
import ru.talsalor.component.authorization.fragments.help.HelpFragment
import ru.talsalor.component.authorization.fragments.help.HelpPresenter
import ru.talsalor.component.authorization.fragments.login.corporate.CorporateLoginFragment
import ru.talsalor.component.authorization.fragments.login.retail2.RetailLoginFragment
import ru.talsalor.component.authorization.fragments.login.sberbank.SberbankLoginFragment
import ru.talsalor.component.authorization.fragments.login.singleapp.enteremail.EnterEmailToLoginFragment
import ru.talsalor.component.authorization.fragments.login.singleapp.logintype.ChooseLoginTypeFragment
import ru.talsalor.component.authorization.fragments.login.singleapp.openmail.LoginOpenMailFragment
import ru.talsalor.component.authorization.fragments.login.singleapp.password.EnterPasswordToLoginFragment
import ru.talsalor.component.authorization.fragments.recovery.enteremail.EnterEmailToRecoverFragment
import ru.talsalor.component.authorization.fragments.recovery.enterpasswords.ChangePasswordFragment
import ru.talsalor.component.authorization.fragments.recovery.finish.RecoveryFinishFragment
import ru.talsalor.component.authorization.fragments.registration.RegisterType
import ru.talsalor.component.authorization.fragments.registration.choosetype.ChooseRegistrationTypeFragment
import ru.talsalor.component.authorization.fragments.registration.entercode.EnterCodeFragment
import ru.talsalor.component.authorization.fragments.registration.enteremail.EnterEmailToRegisterFragment
import ru.talsalor.component.authorization.fragments.registration.finish.RegistrationFinishFragment
import ru.talsalor.component.categories.CategoriesFragment
import ru.talsalor.component.document.pdflib.activity.PdfActivity
import ru.talsalor.component.internalbrowser.InternalBrowserFragment
import ru.talsalor.component.itemdetail.course.VideoCourseActivity
import ru.talsalor.component.itemdetail.course.courseDetail.CourseDetailFragment
import ru.talsalor.component.itemdetail.screens.item.ItemDetailFragment
import ru.talsalor.component.itemdetail.screens.item.subfragments.maincontent.ItemDetailAnnotationFragment
import ru.talsalor.component.itemdetail.screens.item.subfragments.spine.ItemDetailContentFragment
import ru.talsalor.component.itemdetail.screens.item.subfragments.tableofcontents.ItemDetailAudioContentFragment
import ru.talsalor.component.itemdetail.screens.test.detail.TestDetailFragment
import ru.talsalor.component.itemdetail.screens.test.result.TestResultFragment
import ru.talsalor.component.itemdetail.screens.test.step.TestStepFragment
import ru.talsalor.component.itemdetail.screens.video.VideoDetailFragment
import ru.talsalor.component.itemslist.ItemsListFragment
import ru.talsalor.component.itemslist.itemsfilter.ItemsFilterFragment
import ru.talsalor.component.itemslist.subcategories.ItemsSubCategoriesFragment
import ru.talsalor.component.main.MainScreenFragment
import ru.talsalor.component.mycollection.MyCollectionFragment
import ru.talsalor.component.reader.engine.activities.ReadHybridBookActivity
import ru.talsalor.component.reader.react.readBook.ReadBookActivity
import ru.talsalor.component.search.SearchFragment
import ru.talsalor.component.showcase.ShowcaseFragment
import ru.talsalor.component.splash.SplashFragment
import ru.talsalor.component.userprofile.UserProfileFragment
import ru.talsalor.data.model.domain.FilterTypeModel
import ru.talsalor.data.model.net.AnswerData
import ru.talsalor.data.model.presentation.CategoryModel
import ru.talsalor.data.model.presentation.ItemViewModel
import ru.talsalor.data.model.presentation.OfferPresentationModel
import ru.talsalor.domain.common.ContentType
import ru.talsalor.domain.common.ItemSubType
import ru.talsalor.domain.common.ItemType

/**
 * Router commands such as navigateTo or replaceScreen take the values returned here; a call to one
 * of these functions creates nothing until the router runs.
 */
object Screens {

    /**
     * A null additionalAction, the default, is forwarded to SplashFragment.create unchanged.
     */
    fun Splash(additionalAction: (() -> Unit)? = null) =
        FragmentScreen {
            SplashFragment.create(additionalAction)
        }

    // The login screen depends on the build flavour
    fun Login(withPreLogout: Boolean = false, additionalAction: (() -> Unit)? = null) = FragmentScreen {
        // The order of checks decides the login screen. A RETAIL build never reaches the
        // application id test. A build with the "ru.talsalor.sberlibnew" id gets the Sberbank login
        // even if its build type is SAC. Any other build that is neither RETAIL nor SAC falls
        // through to the corporate login.
        if (BuildConfig.TALSALOR_BUILD_TYPE == TalsalorBuildType.RETAIL) {
            RetailLoginFragment.create(withPreLogout)
        } else if (BuildConfig.APPLICATION_ID == "ru.talsalor.sberlibnew") {
            SberbankLoginFragment.create(withPreLogout)
        } else if (BuildConfig.TALSALOR_BUILD_TYPE == TalsalorBuildType.SAC) {
            // Only this branch forwards additionalAction. The retail, Sberbank and corporate login
            // fragments receive only withPreLogout, so a callback passed to Login is dropped on
            // those paths.
            EnterEmailToLoginFragment.create(withPreLogout, additionalAction)
        } else {
            CorporateLoginFragment.create(withPreLogout)
        }
    }

    /**
     * The credentials and company code default to null, and all five values go to
     * ChooseCompanyFragment.create in the same order they are declared here.
     */
    fun ChooseCompany(
        offers: List<OfferPresentationModel>,
        authType: ChooseCompanyPresenter.AuthType,
        email: String? = null,
        password: String? = null,
        companyCode: String? = null
    ) =
        FragmentScreen {
            ChooseCompanyFragment.create(offers, authType, email, password, companyCode)
        }


    /**
     * Built with the plain constructor, so this screen carries no caller-supplied arguments.
     */
    fun ChooseRegistrationType() =
        FragmentScreen {
            ChooseRegistrationTypeFragment()
        }

    fun ChooseLoginType(email: String) =
        FragmentScreen {
            ChooseLoginTypeFragment.create(email)
        }

    fun LoginEnterPassword(email: String) =
        FragmentScreen {
            EnterPasswordToLoginFragment.create(email)
        }

    /**
     * Like ChooseRegistrationType, this screen takes no arguments and the fragment is constructed
     * directly.
     */
    fun RegistrationEnterCode() =
        FragmentScreen {
            EnterCodeFragment()
        }

    /**
     * offerModel and companyCode are optional and forwarded as null when omitted, together with
     * the required registerType.
     */
    fun RegistrationEnterEmail(
        registerType: RegisterType,
        offerModel: OfferPresentationModel? = null,
        companyCode: String? = null
    ) =
        FragmentScreen {
            EnterEmailToRegisterFragment.create(registerType, offerModel, companyCode)
        }

    /**
     * All four values are required; offerId is a plain Int with no default, so callers must always
     * supply one.
     */
    fun RegistrationFinish(registerType: RegisterType, email: String, password: String, offerId: Int) =
        FragmentScreen {
            RegistrationFinishFragment.create(registerType, email, password, offerId)
        }

    fun RecoveryEnterEmail(email: String = "") =
        FragmentScreen {
            EnterEmailToRecoverFragment.create(email)
        }

    /**
     * With no arguments this builds the fragment with changePassword = true and no token text;
     * callers change either flag independently.
     */
    fun RestoreOrChangePassword(
        changePassword: Boolean = true,
        passwordRecoveryToken: String = ""
    ) =
        FragmentScreen {
            ChangePasswordFragment.create(changePassword, passwordRecoveryToken)
        }

    /**
     * Despite the screen name, the destination is RecoveryFinishFragment, which receives the email
     * and an optional offer model.
     */
    fun RecoveryOpenMail(email: String, offerModel: OfferPresentationModel? = null) =
        FragmentScreen {
            RecoveryFinishFragment.create(email, offerModel)
        }

    fun LoginOpenMail(email: String) = FragmentScreen {
        LoginOpenMailFragment.create(email)
    }

    fun Help(helpType: HelpPresenter.HelpType) =
        FragmentScreen {
            HelpFragment.create(helpType)
        }

    /**
     * Two separate optional callbacks are forwarded; the second one receives a nullable Context.
     */
    fun MainScreen(
        additionalAction: (() -> Unit)? = null,
        additionalActionContext: ((Context?) -> Unit)? = null
    ) = FragmentScreen {
        MainScreenFragment.create(additionalAction, additionalActionContext)
    }

    fun Showcase() = FragmentScreen {
        ShowcaseFragment()
    }

    fun Categories() = FragmentScreen {
        CategoriesFragment()
    }

    fun MyCollection() = FragmentScreen {
        MyCollectionFragment()
    }

    fun Search() = FragmentScreen {
        SearchFragment()
    }

    /**
     * The seven values are passed to ItemsListFragment.create positionally, so their order there
     * must match the order here. For example, ItemsList(5) yields category 5, ITEMS_BY_CATEGORY,
     * blank query and names, and empty item and type lists. Because items is nullable with an
     * empty-list default, an explicit null and an empty list reach the fragment as different
     * values.
     */
    fun ItemsList(
        categoryId: Int,
        contentType: ContentType = ContentType.ITEMS_BY_CATEGORY,
        searchQuery: String = "",
        categoryName: String = "",
        items: List<ItemViewModel>? = listOf(),
        itemTypes: List<FilterTypeModel> = listOf(),
        subCategoryName: String = ""
    ) = FragmentScreen {
        ItemsListFragment.create(
            categoryId,
            contentType,
            searchQuery,
            categoryName,
            items,
            itemTypes,
            subCategoryName
        )
    }

    /**
     * Unlike ItemsList, there is no search query or item list here, and the create call takes
     * itemTypes before categoryName, so the positional order differs from the declared order.
     */
    fun ItemsFilter(
        categoryId: Int,
        contentType: ContentType = ContentType.ITEMS_BY_CATEGORY,
        itemTypes: List<FilterTypeModel> = listOf(),
        categoryName: String = "",
        subCategoryName: String = ""
    ) = FragmentScreen {
        ItemsFilterFragment.create(categoryId, contentType, itemTypes, categoryName, subCategoryName)
    }

    /**
     * Both arguments default to empty values, so calling ItemsSubCategories() opens the fragment
     * with no title and no subcategories.
     */
    fun ItemsSubCategories(
        categoryName: String = "",
        categories: List<CategoryModel> = listOf()
    ) = FragmentScreen {
        ItemsSubCategoriesFragment.create(categoryName, categories)
    }

    /**
     * itemModel is optional; when it is null the fragment gets only the id, type and subtype.
     */
    fun ItemDetailMain(
        itemId: Int,
        itemType: ItemType,
        itemSubType: ItemSubType,
        itemModel: ItemViewModel? = null
    ) =
        FragmentScreen {
            ItemDetailFragment.create(itemId, itemType, itemSubType, itemModel)
        }

    /**
     * These three sub-screens require a non-null ItemViewModel, unlike ItemDetailMain, where the
     * model may be absent.
     */
    fun ItemDetailSubAnnotation(itemModel: ItemViewModel, categoryModels: List<CategoryModel>) =
        FragmentScreen {
            ItemDetailAnnotationFragment.create(itemModel, categoryModels)
        }

    fun ItemDetailSubAudioContent(itemModel: ItemViewModel) =
        FragmentScreen {
            ItemDetailAudioContentFragment.create(itemModel)
        }

    fun ItemDetailSubContent(itemModel: ItemViewModel) =
        FragmentScreen {
            ItemDetailContentFragment.create(itemModel)
        }

    /**
     * Takes the same four parameters as ItemDetailMain, but the screen it opens is the video
     * fragment.
     */
    fun VideoDetail(
        itemId: Int,
        itemType: ItemType,
        itemSubType: ItemSubType,
        itemModel: ItemViewModel? = null
    ) =
        FragmentScreen {
            VideoDetailFragment.create(itemId, itemType, itemSubType, itemModel)
        }

    fun CourseDetail(itemId: Int, itemModel: ItemViewModel? = null) =
        FragmentScreen {
            CourseDetailFragment.create(itemId, itemModel)
        }

    fun TestDetail(itemId: Int, itemModel: ItemViewModel? = null) =
        FragmentScreen {
            TestDetailFragment.create(itemId, itemModel)
        }

    fun TestStep(itemId: Int, itemModel: ItemViewModel? = null) =
        FragmentScreen {
            TestStepFragment.create(itemId, itemModel)
        }

    /**
     * answers defaults to null rather than an empty list, and null is forwarded unchanged to
     * TestResultFragment.create.
     */
    fun TestResult(
        itemId: Int,
        itemModel: ItemViewModel? = null,
        answers: List<AnswerData>? = null
    ) =
        FragmentScreen {
            TestResultFragment.create(itemId, itemModel, answers)
        }

    /**
     * The "ITEM_MODEL" extra is written only when a model is present, so the receiving activity
     * sees the key missing rather than null. Because it goes through putExtra, ItemViewModel must
     * satisfy one of the Intent extra overloads. "VIDEO_ID" is always set.
     */
    fun CourseVideoDetail(itemModel: ItemViewModel?, videoId: Int) = ActivityScreen { context ->
        Intent(context, VideoCourseActivity::class.java).apply {
            if (itemModel != null) {
                putExtra("ITEM_MODEL", itemModel)
            }
            putExtra("VIDEO_ID", videoId)
        }
    }

    /**
     * Built through the create() factory with no arguments.
     */
    fun UserProfile() = FragmentScreen { UserProfileFragment.create() }

    /**
     * The title is optional and forwarded as null when omitted.
     */
    fun InternalBrowser(url: String, title: String? = null)= FragmentScreen { InternalBrowserFragment.create(
        url,
        title
    ) }

    /**
     * ReactReader and HybridReader share the "EXTRA_BOOK_ID" key and the Int id; they differ only
     * in the activity class they start.
     */
    fun ReactReader(itemId: Int) = ActivityScreen {
        Intent(it, ReadBookActivity::class.java).apply {
            putExtra("EXTRA_BOOK_ID", itemId)
        }
    }

    fun HybridReader(itemId: Int) = ActivityScreen {
        Intent(it, ReadHybridBookActivity::class.java).apply {
            putExtra("EXTRA_BOOK_ID", itemId)
        }
    }

    /**
     * Only the path string is put in the extras; the file is not opened or checked here.
     */
    fun PdfReader(itemId: Int, filePath: String) = ActivityScreen {
        Intent(it, PdfActivity::class.java).apply {
            putExtra("DOCUMENT_ID", itemId)
            putExtra("DOCUMENT_PATH", filePath)
        }
    }

    /**
     * Uses the lowercase key "item_id", unlike the uppercase keys the other activity screens use.
     */
    fun AudioPlayer(itemId: Int) = ActivityScreen {
        Intent(it, AudioPlayerActivity::class.java).apply {
            putExtra("item_id", itemId)
        }
    }

    /**
     * The intent has no explicit component, so the system resolves the target app from the parsed
     * URI's scheme; Uri.parse does not validate the string.
     */
    fun ExternalBrowser(url: String) = ActivityScreen {
        Intent(Intent.ACTION_VIEW, Uri.parse(url))
    }

    /**
     * The ACTION_MAIN intent limited to CATEGORY_APP_EMAIL is wrapped in a chooser, so the user
     * picks which mail app to open. The chooser title is read from resources through the Context
     * the navigator passes in.
     */
    fun MailClientChooserScreen(url: String) = ActivityScreen {
        Intent.createChooser(
            Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_APP_EMAIL),
            it.getString(R.string.reset_password_intent_title) ?: ""
        )
    }

}
