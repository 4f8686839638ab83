/*
 * Joins creator names into one comma-separated string, choosing the name format from two flags.
 */
package ru.talsalor.other.room

import ru.talsalor.data.model.db.CreatorDbModel

class ListConverter {
    companion object {
        fun convertCreatorsListToString(
            creatorModels: List<CreatorDbModel>,
            shortName: Boolean,
            useFullNameAndShortNameValue: Boolean = true,
        ): String {

            // An empty list returns an empty string before the loop runs.
            if (creatorModels.isEmpty()) return ""

            var creatorsString = ""

            // For example, the creators Anna Lee and Ivan Orlov give "A. Lee, I. Orlov" with
            // shortName true and useFullNameAndShortNameValue false. With both flags false they
            // give "Anna Lee, Ivan Orlov".
            creatorModels.forEachIndexed { index, creator ->
                val firstNamePart = creator.firstName?.firstOrNull()?.let { "$it. " } ?: ""

                // Имя + фамилия
                val fullName: String = (creator.firstName?.plus(" ") ?: "") + (creator.lastName ?: "")

                // Выбираем формат имени по флагам
                val result = when {
                    // When the second flag is true, the stored shortName or fullName of the
                    // creator is used instead of a name built from its parts.
                    shortName && useFullNameAndShortNameValue -> creator.shortName
                    shortName && !useFullNameAndShortNameValue -> firstNamePart + (creator.lastName ?: "")

                    !shortName && useFullNameAndShortNameValue -> creator.fullName
                    else -> fullName
                }
                    .let { // Добавляем запятую после всех, кроме последнего
                        // Only the last creator gets no trailing ", ".
                        if (index < creatorModels.size - 1) "$it, " else it
                    }

                creatorsString += result
            }

            return creatorsString
        }
    }
}
