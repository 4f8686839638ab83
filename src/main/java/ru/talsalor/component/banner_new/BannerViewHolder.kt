/*
 * Holds a banner item view and adds no state of its own.
 */
package ru.talsalor.component.banner_new

import android.view.View
import androidx.recyclerview.widget.RecyclerView

class BannerViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
