/*
 * Activity extensions that return the PDF pager and the toolbar by id, searching the view tree on
 * every read.
 */
package kotlinx.android.synthetic.main.activity_pdf

import android.app.Activity
import androidx.appcompat.widget.Toolbar
import ru.talsalor.R
import ru.talsalor.component.document.pdflib.view.CustomViewPager

val Activity.pdf_pager: CustomViewPager get() = findViewById(R.id.pdf_pager)
val Activity.toolbar: Toolbar get() = findViewById(R.id.toolbar)
