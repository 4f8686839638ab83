/*
 * Converts a comment response into the domain Comment, taking the author's email and name from the
 * nested author object.
 */
package ru.talsalor.data.mapper

import ru.talsalor.data.mapper.interfaces.MapperWithOfferInterface
import ru.talsalor.data.model.domain.Comment
import ru.talsalor.data.model.net.CommentDataResponse
import ru.talsalor.environment.offer.interfaces.SingleCorporateOfferDetails

object CommentsMapperWithOffer : MapperWithOfferInterface<CommentDataResponse, Comment> {

    /**
     * offerDetailsManager is not read. The date is always null and isCanDelete always false,
     * whatever the input holds.
     */
    override fun map(input: CommentDataResponse, offerDetailsManager: SingleCorporateOfferDetails?): Comment {
        return Comment(
            id = input.id,
            authorEmail = input.author.email,
            authorName = input.author.name,
            text = input.text,
            date = null,
            isCanDelete = false
        )
    }
}
