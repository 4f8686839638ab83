/*
 * Popup-menu click handler for a search result item. It stores ten values at construction and
 * passes them, plus the clicked MenuItem, to the static SearchFragment.onContextMenuItemSelected
 * on each click, returning that method's result. It holds no logic of its own, so the argument
 * order in that call must match the static method's parameter list.
 */
package ru.talsalor.component.search;

import android.view.MenuItem;

import androidx.appcompat.widget.PopupMenu;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

import ru.talsalor.data.model.presentation.ItemViewModel;
import ru.talsalor.domain.interactors.interfaces.DownloadItemInteractor;

public final class SearchFragmentMenuItemListener implements PopupMenu.OnMenuItemClickListener {
    /**
     * Every field is final and set once in the constructor, so each click passes the same values.
     */
    public final DownloadItemInteractor $interactor;

    public final ItemViewModel $model;

    public final Function1 $addToFavourite;

    public final Function1 $removeFromFavourite;

    public final Function2 $addToList;

    public final SearchFragment $fragment;

    public final Function1 $itemDownloaded;

    public final Function2 $removeFromList;

    public final Function1 $onNext;

    public final Function2 $onError;


    /**
     * The fragment arrives as $receiver but is stored in $fragment.
     */
    public SearchFragmentMenuItemListener(
            DownloadItemInteractor $interactor,
            ItemViewModel $model,
            Function1 $addToFavourite,
            Function1 $removeFromFavourite,
            Function2 $addToList,
            SearchFragment $receiver,
            Function1 $itemDownloaded,
            Function2 $removeFromList,
            Function1 $onNext,
            Function2 $onError) {
        this.$interactor = $interactor;
        this.$model = $model;
        this.$addToFavourite = $addToFavourite;
        this.$removeFromFavourite = $removeFromFavourite;
        this.$addToList = $addToList;
        this.$fragment = $receiver;
        this.$itemDownloaded = $itemDownloaded;
        this.$removeFromList = $removeFromList;
        this.$onNext = $onNext;
        this.$onError = $onError;
    }

    /**
     * The fragment goes sixth, between $addToList and $itemDownloaded, with the MenuItem last.
     * Under PopupMenu's contract, a true result means the click was handled.
     */
    @Override
    public final boolean onMenuItemClick(MenuItem it) {
        return SearchFragment.onContextMenuItemSelected(this.$interactor, this.$model, this.$addToFavourite, this.$removeFromFavourite, this.$addToList, this.$fragment, this.$itemDownloaded, this.$removeFromList, this.$onNext, this.$onError, it);
    }
}
