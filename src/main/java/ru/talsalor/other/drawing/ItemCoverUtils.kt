/*
 * Picks the image that best fits a view, comparing widths when compareWidth is positive and
 * heights otherwise. Each size is first halved for as long as half of it still exceeds the view
 * size. The candidates are then compared with a rule that prefers the smallest size still above
 * the view.
 */
package ru.talsalor.other.drawing

import ru.talsalor.data.model.domain.ImageModel

object ItemCoverUtils {

    fun getScaledSize(viewSize: Int, picSize: Int): Int {
        var scaled = picSize
        // Example: view 300 and picture 1400 give 700, then 350, and stop there because 175 is not
        // above 300. A size of at most twice the view is returned unchanged.
        while (scaled / 2 > viewSize) { scaled /= 2 }
        return scaled
    }

    fun getOptimalCover(compareWidth: Int, compareHeight: Int, imageModels: List<ImageModel?>?): ImageModel? {
        // A null list returns null. Null entries are skipped, and the first non-null model is the
        // starting choice.
        if (imageModels == null) {
            return null
        }
        var resModel: ImageModel? = null
        for (model in imageModels) {
            if (model != null) {
                if (resModel == null) {
                    resModel = model
                } else {
                    if (compareWidth > 0) {
                        val scaledH = getScaledSize(compareWidth, resModel.width)
                        val scaledC = getScaledSize(compareWidth, model.width)
                        // The candidate replaces the current choice in two cases: both exceed the
                        // view and the candidate is no larger, or the current choice is at or
                        // below the view and the candidate is no smaller. Ties go to the later
                        // model. Example: view 300, current 350 and candidate 320 picks 320.
                        if ((scaledH > compareWidth && scaledC > compareWidth && scaledH >= scaledC) ||
                            (scaledH <= compareWidth && scaledH <= scaledC)) {
                            resModel = model
                        }
                    } else {
                        val scaledH = getScaledSize(compareHeight, resModel.height)
                        val scaledC = getScaledSize(compareHeight, model.height)
                        if ((scaledH > compareHeight && scaledC > compareHeight && scaledH >= scaledC) ||
                            (scaledH <= compareHeight && scaledH <= scaledC)) {
                            resModel = model
                        }
                    }

                }
            }
        }
        return resModel
    }

}
