/*
 * Routes a popup-menu click on one list item to the items list fragment. The constructor captures
 * the item's model, the download interactor, the fragment and a set of selection, deletion, error
 * and download-progress callbacks. Each click passes all of them, plus the clicked MenuItem, to
 * the static ItemsListFragment.handleItemMenuClick. That method's boolean becomes the listener's
 * result, so the menu handling itself lives in the fragment.
 */
package ru.talsalor.component.itemslist;

import android.view.MenuItem;

import androidx.appcompat.widget.PopupMenu;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

import ru.talsalor.data.model.presentation.ItemViewModel;
import ru.talsalor.domain.interactors.interfaces.DownloadItemInteractor;

public final class ItemsListMenuClickListener implements PopupMenu.OnMenuItemClickListener {
    public final DownloadItemInteractor interactor;
    public final ItemViewModel model;
    public final Function1 onSelect;
    public final Function1 onDelete;
    public final Function2 onError;
    public final ItemsListFragment fragment;
    public final Function1 onDownloadStart;

    @Override
    public final boolean onMenuItemClick(MenuItem menuItem) {
        // The returned flag tells PopupMenu whether the click was consumed; this class adds no
        // handling of its own.
        return ItemsListFragment.handleItemMenuClick(
                this.interactor,
                this.model,
                this.onSelect,
                this.onDelete,
                this.onError,
                this.fragment,
                this.onDownloadStart,
                this.onDownloadProgress,
                this.onDownloadDone,
                this.onDownloadError,
                menuItem
        );
    }

    /**
     * The parameter order matches the argument order forwarded in onMenuItemClick, so a reordering
     * here must be mirrored there.
     */
    public ItemsListMenuClickListener(DownloadItemInteractor interactor, ItemViewModel model, Function1 onSelect, Function1 onDelete, Function2 onError, ItemsListFragment fragment, Function1 onDownloadStart, Function2 onDownloadProgress, Function1 onDownloadDone, Function2 onDownloadError) {
        this.interactor = interactor;
        this.model = model;
        this.onSelect = onSelect;
        this.onDelete = onDelete;
        this.onError = onError;
        this.fragment = fragment;
        this.onDownloadStart = onDownloadStart;
        this.onDownloadProgress = onDownloadProgress;
        this.onDownloadDone = onDownloadDone;
        this.onDownloadError = onDownloadError;
    }

    /**
     * These fields sit after the constructor but are still assigned by it, since Java requires
     * every final field to be set there.
     */
    public final Function2 onDownloadProgress;
    public final Function1 onDownloadDone;
    public final Function2 onDownloadError;
}
