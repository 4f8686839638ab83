/*
 * Builds the domain test result from the network response. The score is kept as sent, and a
 * missing max score, title, advice, description, image list or item list becomes zero, an empty
 * string or an empty list.
 */
package ru.talsalor.data.mapper

import ru.talsalor.data.model.domain.TestResultModel
import ru.talsalor.data.model.net.TestResultDataResponse

object TestResultMapper {

    /**
     * Each item goes to JointItemResponseMapper with its position in the list, so the first item
     * gets 0 and the third gets 2.
     */
    fun mapFromNetModel(input: TestResultDataResponse): TestResultModel {
        return TestResultModel(
            score = input.score,
            maxScore = input.max_score ?: 0,
            scoreTitle = input.score_title ?: "",
            advice = input.advice ?: "",
            description = input.description ?: "",
            images = input.images?.map { ImageMapper.mapFromNetModel(it) } ?: emptyList(),
            items = input.items?.mapIndexed { index, item -> JointItemResponseMapper.map(item, index, 2) } ?: emptyList()
        )
    }

    fun mapFromDbModel(input: TestResultModel):TestResultModel{

        return TestResultModel()
    }

    fun mapToDbModel(input:TestResultModel):TestResultModel{

        return TestResultModel()
    }

    fun mapToNetModel(input:TestResultModel):TestResultDataResponse{

        return TestResultDataResponse()
    }
}
