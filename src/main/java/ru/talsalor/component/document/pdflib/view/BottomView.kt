/*
 * Compound view that inflates its own layout, keeps the page text in step with the seek bar and
 * forwards seek-bar events to one outside listener. Progress is a zero-based page index and max
 * the last index, so the text shows each of them plus one.
 */
package ru.talsalor.component.document.pdflib.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import android.widget.SeekBar
import android.widget.TextView
import ru.talsalor.R

/**
 * The page bar of the PDF viewer: a seek bar over the page indexes and the "page of pages" text.
 */
class BottomView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {

    interface OnSeekBarChangeListener {
        fun onProgressChanged(progress: Int, fromUser: Boolean)
        fun onStartTrackingTouch()
        fun onStopTrackingTouch()
    }

    private val seekBar: SeekBar
    private val pageText: TextView
    private var listener: OnSeekBarChangeListener? = null

    init {
        inflate(context, R.layout.pdf_bottom_view, this)
        seekBar = findViewById(R.id.pdf_bottom_seek_bar)
        pageText = findViewById(R.id.pdf_bottom_page_text)
        seekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                // The text is refreshed before the listener runs, for both user drags and changes
                // made through setProgress.
                refreshPageText()
                listener?.onProgressChanged(progress, fromUser)
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {
                listener?.onStartTrackingTouch()
            }

            override fun onStopTrackingTouch(seekBar: SeekBar) {
                listener?.onStopTrackingTouch()
            }
        })
    }

    /**
     * Takes the last page index, not the page count: a 12-page document needs setMaxValue(11) to
     * read page 1 of 12.
     */
    fun setMaxValue(maxValue: Int) {
        seekBar.max = maxValue
        refreshPageText()
    }

    fun setProgress(progress: Int) {
        // Setting an unchanged value fires no seek-bar callback, so the text is refreshed here
        // too; a changed value also reaches the listener with fromUser false.
        seekBar.progress = progress
        refreshPageText()
    }

    fun getProgress(): Int = seekBar.progress

    /**
     * Only one listener is kept; a later call replaces it.
     */
    fun setOnSeekBarChangeListener(listener: OnSeekBarChangeListener) {
        this.listener = listener
    }

    fun show() {
        visibility = View.VISIBLE
    }

    fun hide() {
        visibility = View.GONE
    }

    private fun refreshPageText() {
        pageText.text = context.getString(R.string.pdf_page_of_pages, seekBar.progress + 1, seekBar.max + 1)
    }
}
