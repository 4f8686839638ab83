// Stand-in for com.shockwave.pdfium.PdfDocument (PdfiumAndroid's JNI binding, no JVM build served):
// an open document, here a PDFBox PDDocument, with the pages opened so far.
package com.shockwave.pdfium;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.rendering.PDFRenderer;

import java.util.HashSet;
import java.util.Set;

public class PdfDocument {
    final PDDocument document;
    final PDFRenderer renderer;
    final Set<Integer> openedPages = new HashSet<>();

    PdfDocument(PDDocument document) {
        this.document = document;
        this.renderer = new PDFRenderer(document);
    }

    public boolean hasPage(int index) {
        synchronized (openedPages) {
            return openedPages.contains(index);
        }
    }
}
