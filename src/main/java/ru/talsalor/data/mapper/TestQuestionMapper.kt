/*
 * Converts a question from its network response into the domain model. Null images become an empty
 * list and null text an empty string, and each answer keeps its id and sort.
 */
package ru.talsalor.data.mapper

import ru.talsalor.data.model.domain.TestAnswerModel
import ru.talsalor.data.model.domain.TestQuestionModel
import ru.talsalor.data.model.net.TestQuestionDataResponse

object TestQuestionMapper {

    /**
     * Each answer with null text gets an empty string. Images go through ImageMapper in turn, so
     * the domain list keeps the response order.
     */
    fun mapFromNetModel(input: TestQuestionDataResponse): TestQuestionModel {
        return TestQuestionModel(
            id = input.id,
            sort = input.sort,
            images = input.images?.map { ImageMapper.mapFromNetModel(it) } ?: emptyList(),
            text = input.text ?: "",
            answers = input.answers.map { TestAnswerModel(it.id, it.sort, it.text ?: "") }
        )
    }

    fun mapFromDbModel(input:TestQuestionModel):TestQuestionModel {

        return TestQuestionModel()


    }

    fun mapToDbModel(input: TestQuestionModel):TestQuestionModel{

        return TestQuestionModel()

    }

    fun mapToNetModel(input:TestQuestionModel):TestQuestionDataResponse{

        return TestQuestionDataResponse()

    }
}
