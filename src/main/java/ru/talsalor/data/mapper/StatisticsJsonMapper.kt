/*
 * Packs stored statistic bundles into one StatisticEvent, with one StatisticsDataRequest per
 * bundle in input order; empty input gives an event with an empty list.
 */
package ru.talsalor.data.mapper

import ru.talsalor.data.mapper.interfaces.MapperInterface
import ru.talsalor.data.model.db.StatBundleDbModel
import ru.talsalor.data.model.net.StatisticEvent
import ru.talsalor.data.model.net.StatisticsContent
import ru.talsalor.data.model.net.StatisticsDataRequest
import ru.talsalor.data.model.net.StatisticsProgress
import ru.talsalor.domain.common.ItemType
import ru.talsalor.extension.convertMillisToDateStringUTC

object StatisticsJsonMapper : MapperInterface<List<StatBundleDbModel>, StatisticEvent> {

    override fun map(input: List<StatBundleDbModel>): StatisticEvent {
        val stat = mutableListOf<StatisticsDataRequest>()
        input.forEach { item ->
            val type = ItemType.getEnumFromString(item.itemType)
            // Courses report consumedPercent; every other type reports its itemPercent.
            val percent = when (type) {
                ItemType.COURSE -> item.consumedPercent
                else -> item.itemPercent
            }
            // The timestamp in milliseconds is formatted by convertMillisToDateStringUTC, and
            // duration is passed on unchanged.
            val date = item.datetimeInMillis.convertMillisToDateStringUTC()
            val duration = item.duration
            // Courses send contentId with index 0, and audio sends contentIndex with id 0, both
            // with contentPercent; other types send no content entries.
            val content = when (type) {
                ItemType.COURSE -> listOf(
                    StatisticsContent(item.contentId, 0, item.contentPercent)
                )
                ItemType.AUDIO -> listOf(
                    StatisticsContent(0, item.contentIndex, item.contentPercent)
                )
                else -> emptyList()
            }
            val progress = StatisticsProgress(percent, content)
            stat.add(StatisticsDataRequest(date, duration, progress))
        }
        return StatisticEvent(stat)
    }
}
