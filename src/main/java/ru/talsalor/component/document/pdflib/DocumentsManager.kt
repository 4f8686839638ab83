/*
 * Opens a document in PdfActivity by document id, optionally with an explicit file path, through a
 * lazily created shared instance. A companion helper builds the file path for a document id under
 * the app's external files directory.
 */
package ru.talsalor.component.document.pdflib

import android.app.Activity
import android.content.Context
import android.content.Intent
import ru.talsalor.component.document.pdflib.activity.PdfActivity

class DocumentsManager {

    companion object {
        private var documentsManager: DocumentsManager? = null

        @Synchronized
        fun getInstance(): DocumentsManager {
            // Synchronized so that concurrent first calls create and keep only one instance.
            return documentsManager ?: DocumentsManager().also {
                documentsManager = it
            }
        }

        fun getDocumentFilePath(context: Context, docId: Int): String {
            // Throws if the app's external files directory is unavailable. For docId 7 the result
            // is that directory followed by /document_7.pdf.
            val path = context.getExternalFilesDir(null)!!
            return "$path/document_$docId.pdf"
        }
    }

    fun openDocument(activity: Activity, docId: Int) {
        val docActivity = Intent(activity, PdfActivity::class.java)
        docActivity.putExtra("DOCUMENT_ID", docId)
        activity.startActivity(docActivity)
    }

    fun openDocumentAtPath(context: Context, docId: Int, filePath: String) {
        val docActivity = Intent(context, PdfActivity::class.java)
        docActivity.putExtra("DOCUMENT_ID", docId)
        docActivity.putExtra("DOCUMENT_PATH", filePath)
        context.startActivity(docActivity)
    }
}
