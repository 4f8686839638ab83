/*
 * View holder for item list rows that keeps a private flag, initially false.
 */
package ru.talsalor.component.itemslist.viewholders

import android.view.View

import androidx.recyclerview.widget.RecyclerView

class ItemsListViewHolder(view: View) : RecyclerView.ViewHolder(view) {

    private var enableParamsButton: Boolean = false
}
