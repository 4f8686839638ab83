/*
 * Wraps one item view for a RecyclerView and adds no fields or binding of its own.
 */
package ru.talsalor.component.showcase.viewholders

import android.view.View

import androidx.recyclerview.widget.RecyclerView

class ShowcaseBookViewHolder(view: View) : RecyclerView.ViewHolder(view)
