/*
 * Sends a course's progress to the server. saveProgress maps each contentProgress entry of the
 * item to a ContentProgressDataResponse, wraps the list in PositionCourse and then
 * GeneralCoursePosition, and passes it with the item id and the course type value to
 * setCourseProgress, returning that Completable.
 */
package ru.talsalor.data.model.net

import io.reactivex.rxjava3.core.Completable
import ru.talsalor.data.model.domain.ItemProgressModel
import ru.talsalor.domain.common.ItemType
import ru.talsalor.environment.net.api.TalsalorApiInterface

class CourseSavingProgressStrategy constructor(private val talsalorApi: TalsalorApiInterface) :
    SavingProgressStrategy() {
    override fun saveProgress(itemProgress: ItemProgressModel): Completable {
        return talsalorApi.setCourseProgress(
            itemProgress.itemId,
            ItemType.COURSE.value,
            getData(itemProgress)
        )
    }

    private fun getData(itemProgress: ItemProgressModel): GeneralCoursePosition {
        // An empty contentProgress gives an empty list, which is still wrapped and sent.
        val courseItems = itemProgress.contentProgress.map { content ->
            ContentProgressDataResponse(
                content_id = content.contentId,
                percent = content.percent,
                updated_at = content.updatedAt
            )
        }

        val position = PositionCourse(courseItems)

        return GeneralCoursePosition(position)
    }

}
