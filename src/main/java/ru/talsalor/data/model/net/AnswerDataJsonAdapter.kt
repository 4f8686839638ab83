/*
 * Reads and writes AnswerData as a JSON object with the integer keys question_id and answer_id.
 * Reading walks the object's names once, keeps the last value seen for each key and skips any
 * other key. Both values are required once the object closes.
 */
package ru.talsalor.data.model.net

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class AnswerDataJsonAdapter(moshi: Moshi) : JsonAdapter<AnswerData>() {
    /**
     * Index order matters: selectName returns 0 for question_id and 1 for answer_id, matching the
     * branches below.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("question_id", "answer_id")

    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(), "questionId")

    override fun toString(): String = buildString(32) {
        append("GeneratedJsonAdapter(").append("AnswerData").append(')')
    }

    override fun fromJson(reader: JsonReader): AnswerData {
        var questionId: Int? = null
        var answerId: Int? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // An explicit null fails at once instead of being treated as missing.
                0 -> questionId = intAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("questionId", "question_id", reader)
                1 -> answerId = intAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("answerId", "answer_id", reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // For {"question_id":3,"extra":1}, the extra key is skipped and the missing answer_id
        // throws here.
        return AnswerData(
            questionId = questionId ?: throw Util.missingProperty("questionId", "question_id", reader),
            answerId = answerId ?: throw Util.missingProperty("answerId", "answer_id", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value_: AnswerData?) {
        // Null is rejected rather than written as a JSON null.
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("question_id")
        intAdapter.toJson(writer, value_.questionId)
        writer.name("answer_id")
        intAdapter.toJson(writer, value_.answerId)
        writer.endObject()
    }
}
