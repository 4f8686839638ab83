/*
 * Holds one RecyclerView row view along with the item it shows, which callers set.
 */
package ru.talsalor.component.mycollection.viewholders

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import ru.talsalor.data.model.presentation.ItemViewModel

class CollectionItemViewHolder(view: View) : RecyclerView.ViewHolder(view) {

    var itemData: ItemViewModel? = null

}
