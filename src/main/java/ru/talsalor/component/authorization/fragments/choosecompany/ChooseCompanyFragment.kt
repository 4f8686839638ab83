/*
 * Shows a searchable list of company offers during authorization and passes the chosen offer to
 * the presenter. The create factory packs offers, auth type and optional credentials into
 * arguments, and providePresenter reads them back to build the presenter from the Koin scope. The
 * adapter lives as long as the fragment: it is attached in onViewCreated and detached in
 * onDestroyView. onActivityCreated connects the search view to the adapter's filter, and the
 * presenter fills the screen through initScreen.
 */
package ru.talsalor.component.authorization.fragments.choosecompany

import android.app.SearchManager
import android.content.Context
import android.os.Bundle
import android.view.Menu
import android.view.MenuInflater
import android.view.View
import android.widget.ImageView
import android.widget.SearchView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.card.MaterialCardView
import java.lang.ref.WeakReference
import moxy.presenter.InjectPresenter
import moxy.presenter.ProvidePresenter
import org.koin.android.ext.android.getDefaultScope
import org.koin.core.parameter.parametersOf
import ru.talsalor.R
import ru.talsalor.component.audioplayer.abstracts.AdapterImplHighLight
import ru.talsalor.data.model.presentation.OfferPresentationModel
import ru.talsalor.extension.load
import ru.talsalor.extension.setVisible
import ru.talsalor.presentation.global.BaseFragment

class ChooseCompanyFragment : BaseFragment(), ChooseCompanyView {

    override val layoutRes = R.layout.fragment_choose_company

    @InjectPresenter
    internal lateinit var presenter: ChooseCompanyPresenter

    @ProvidePresenter
    fun providePresenter() = getDefaultScope().get<ChooseCompanyPresenter> {
        // Each missing argument falls back to a default: an empty offer list, LOGIN, or an empty
        // string. A stored auth type that names no AuthType constant makes valueOf throw.
        parametersOf(
            arguments?.getParcelableArrayList<OfferPresentationModel>(EXTRA_OFFERS) ?: emptyList<OfferPresentationModel>(),
            ChooseCompanyPresenter.AuthType.valueOf(arguments?.getString(EXTRA_AUTH_TYPE) ?: ChooseCompanyPresenter.AuthType.LOGIN.name),
            arguments?.getString(EXTRA_EMAIL) ?: "",
            arguments?.getString(EXTRA_PASSWORD) ?: "",
            arguments?.getString(EXTRA_COMPANY_CODE) ?: ""
        )
    }

    companion object {

        const val EXTRA_OFFERS = "extra_offers"
        const val EXTRA_AUTH_TYPE = "extra_auth_type"
        const val EXTRA_EMAIL = "extra_email"
        const val EXTRA_PASSWORD = "extra_password"
        const val EXTRA_COMPANY_CODE = "extra_company_code"

        fun create(
            offers: List<OfferPresentationModel>,
            authType: ChooseCompanyPresenter.AuthType,
            email: String? = null,
            password: String? = null,
            companyCode: String? = null
        ) =
            ChooseCompanyFragment().apply {
                arguments = Bundle().apply {
                    putParcelableArrayList(EXTRA_OFFERS, ArrayList(offers))
                    putString(EXTRA_AUTH_TYPE, authType.name)
                    // Null credentials are never put in the bundle, so create(offers, LOGIN) with
                    // no email reaches the presenter as an empty email string.
                    email?.let {
                        putString(EXTRA_EMAIL, it)
                    }
                    password?.let {
                        putString(EXTRA_PASSWORD, it)
                    }
                    companyCode?.let {
                        putString(EXTRA_COMPANY_CODE, it)
                    }
                }
            }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        val searchManager = getLifecycleActivity()?.getSystemService(Context.SEARCH_SERVICE) as SearchManager?
        getView()?.findViewById<SearchView>(R.id.companySearchView)?.let {
            searchViewReference = WeakReference(getView()?.findViewById(R.id.companySearchViewCard))
            it.setSearchableInfo(searchManager!!.getSearchableInfo(getLifecycleActivity()?.componentName))
            it.setMaxWidth(Integer.MAX_VALUE)
            it.isSubmitButtonEnabled = false
            // Submitting and every text change run the same adapter filter, so the list narrows
            // while typing. Returning false leaves the SearchView's default handling in place.
            it.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
                override fun onQueryTextSubmit(query: String): Boolean {
                    companyAdapter.filter?.filter(query)
                    return false
                }

                override fun onQueryTextChange(query: String): Boolean {
                    companyAdapter.filter?.filter(query)
                    return false
                }
            })
        }
        getView()?.findViewById<RecyclerView>(R.id.companyRecyclerView)?.apply {
            layoutManager = LinearLayoutManager(getLifecycleActivity())
            // This reads the layout manager assigned just above to get the divider orientation, so
            // it must stay after that assignment or the cast to LinearLayoutManager fails on null.
            val mDividerItemDecoration = DividerItemDecoration(
                requireView().findViewById<RecyclerView>(R.id.companyRecyclerView).context,
                (requireView().findViewById<RecyclerView>(R.id.companyRecyclerView).layoutManager as LinearLayoutManager).orientation
            )
            addItemDecoration(mDividerItemDecoration)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        getView()?.findViewById<RecyclerView>(R.id.companyRecyclerView)?.apply {
            adapter = companyAdapter
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The adapter outlives each view, so it is detached here to drop its link to the destroyed
        // RecyclerView.
        getView()?.findViewById<RecyclerView>(R.id.companyRecyclerView)?.apply {
            adapter = null
        }
    }

    /**
     * Always reports the back press as handled, after both the base class and the presenter have
     * reacted.
     */
    override fun onBackPressed(): Boolean {
        super.onBackPressed()
        presenter.onBackPressed()
        return true
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {

    }

    /**
     * Weakly holds the search card found in onActivityCreated; initScreen reads it to set the
     * card's visibility.
     */
    private var searchViewReference: WeakReference<MaterialCardView?>? = null

    /**
     * Built once per fragment with an empty list and the same item layout for both layout ids.
     * bindHolder fills each row, and clicks go to the presenter.
     */
    private val companyAdapter = AdapterImplHighLight(
        ArrayList<OfferPresentationModel>(),
        R.layout.item_authorization_company,
        R.layout.item_authorization_company,
        bindHolder = { itemView, item ->
            itemView.findViewById<TextView>(R.id.companyTitle).text = item.title
            if (item.iconUrl.isNotBlank()) {
                itemView.findViewById<ImageView>(R.id.companyIcon).run { load(item.iconUrl) }
            }
        },
        itemClick = { item, _ ->
            presenter.onOfferClick(item)
        },
        // matches a word prefix of the title (also from its second character) or the exact id
        filterPredicate = { model, constraint ->
            val words = model.title.toLowerCase().split(" ")
            words.any {
                // With the title "Big Smart", the query "sm" matches the word "smart" from its
                // start, "mart" matches it from index 1, and "art" matches no word.
                it.startsWith(constraint.toString().toLowerCase(), true) ||
                        it.startsWith(constraint.toString().toLowerCase(), 1, true)
            } || model.id.toString() == constraint.toString()
        }
    )

    override fun initScreen(offers: List<OfferPresentationModel>) {
        (getLifecycleActivity() as? AppCompatActivity)?.let {
            // Makes the fragment's toolbar the activity's action bar with an up arrow. This runs
            // only when the host is an AppCompatActivity.
            it.setSupportActionBar(getView()?.findViewById(R.id.companyToolbar))
            it.supportActionBar?.setDisplayHomeAsUpEnabled(true)
            it.supportActionBar?.setDisplayShowHomeEnabled(true)
            setHasOptionsMenu(true)
            //resolve back event
            getView()?.findViewById<Toolbar>(R.id.companyToolbar)?.setNavigationOnClickListener {
                presenter.onBackPressed()
            }
        }
        postViewAction {
            // The search card is made visible only for more than 10 offers: 11 offers show it, and
            // 10 or fewer do not. The adapter then gets the full list.
            searchViewReference?.get()?.setVisible(offers.size > 10)
            companyAdapter.setData(offers)
        }
    }

    override fun showMessage(message: String?) {
        super.showMessage(message)
        // After the base class shows the message, the keyboard is hidden and the search field
        // loses focus.
        hideKeyboard()
        getView()?.findViewById<SearchView>(R.id.companySearchView)?.clearFocus()
    }

}
