/*
 * Maps each upstream user to that user's conversation list from the server, fetched through the
 * shared service's network library.
 */
package io.jaldafen.android.domain.use_cases.conversations

import io.zaldara.cqandroid_lib.network.responses.conversation.DataConversation
import io.jaldafen.android.core.main.CarrotInternal
import io.jaldafen.android.domain.entities.UserEntity
import io.reactivex.Observable

/**
 * The user's conversations from the server.
 */
fun Observable<UserEntity>.loadConversations(): Observable<List<DataConversation>> {
    // With several users upstream, flatMap may interleave their results.
    return this.flatMap { user -> CarrotInternal.getService().carrotLib.getConversations(user.id) }
}
