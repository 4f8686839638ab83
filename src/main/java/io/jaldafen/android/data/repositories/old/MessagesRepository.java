/*
 * Keeps one in-memory list of conversation messages and lets callers observe changes to it. Pages
 * loaded through setMessages or addMessages are merged into a single MessagesResponse.
 * Socket-delivered messages arrive through addWssMessage and updateWssMessage, which first create
 * an empty response with meta status 200 if nothing has been loaded yet. Subjects are created
 * lazily by their getters, and an event pushed before its getter has run is skipped, so observers
 * must subscribe first. New messages use a PublishSubject; update, status and removal events use
 * BehaviorSubjects that replay their latest value to new subscribers.
 */
package io.jaldafen.android.data.repositories.old;

import io.zaldara.cqandroid_lib.network.responses.conversation.DataConversation;
import io.zaldara.cqandroid_lib.network.responses.messages.MessageData;
import io.zaldara.cqandroid_lib.network.responses.messages.MessagesResponse;
import io.zaldara.cqandroid_lib.network.responses.messages.MetaMessages;
import io.jaldafen.android.data.network.wss_responses.ConversationReplyMessage;
import io.jaldafen.android.data.repositories.ConversationsRepository;
import io.jaldafen.android.domain.use_cases.conversations.messages.NewMessageUseCaseKt;
import io.jaldafen.android.presentation.mvp.notifications.PushNotificationHelper;
import io.reactivex.Observable;
import io.reactivex.subjects.BehaviorSubject;
import io.reactivex.subjects.PublishSubject;

import java.util.ArrayList;
import java.util.List;

public class MessagesRepository {

    private MessagesResponse messages;
    private PublishSubject<MessageData> addMessageBehaviorSubject;
    private BehaviorSubject<MessageData> updateMessageBehaviorSubject;
    private BehaviorSubject<MessageData> updateStatusMessageBehaviorSubject;
    private BehaviorSubject<MessageData> removeMessageBehaviorSubject;

    public void setMessages(MessagesResponse messages) {
        this.messages = messages;
    }

    /**
     * The first page is stored as is; each later page is appended. For example, 20 stored messages
     * plus a page of 10 give 30 messages, carrying the new page's meta.
     */
    public void addMessages(MessagesResponse messages) {
        if (this.messages == null) {
            this.messages = messages;
        } else {
            List<MessageData> messageData = this.messages.getData();

            // A missing stored list is replaced with an empty one, so the incoming page's items
            // are still kept.
            if (messageData == null) {
                messageData = new ArrayList<>();
            }

            if (messages.getData() != null) {
                messageData.addAll(messages.getData());
            }

            //append the new data to stored messages
            this.messages.setData(messageData);

            //take meta from the newly added page
            this.messages.setMeta(messages.getMeta());
        }
    }

    public MessagesResponse getMessages() {
        return messages;
    }

    /**
     * Appends the message to the stored list, runs the new-message use case, refreshes its
     * conversation and posts a notification. Subscribers are told last.
     */
    public void addWssMessage(MessageData newMessage) {
        if (messages == null) {
            messages = new MessagesResponse();

            MetaMessages meta = new MetaMessages();
            meta.setStatus(200);
            messages.setMeta(meta);
        }

        ArrayList<MessageData> messageData = (ArrayList<MessageData>) messages.getData();

        if (messageData == null) {
            messageData = new ArrayList<>();
        }

        messageData.add(newMessage);
        messages.setData(messageData);

        // take(1) consumes only the first emission of the use case's result and then ends the
        // subscription.
        NewMessageUseCaseKt.addNewMessage(Observable.just(true), newMessage)
                .take(1)
                .subscribe();

        //update conversation
        DataConversation conversation = ConversationsRepository.Companion
                .getInstance().getConversationById(newMessage.getConversation());
        // Only a conversation already held by ConversationsRepository is re-submitted under its
        // own id; an unknown conversation id skips this step.
        if (conversation != null) {
            ConversationsRepository.Companion.getInstance()
                    .updateConversation(conversation.getId(), conversation);
        }

        //post notification
        String body = newMessage.getBody();

        // For article messages whose JSON body is an object with a "name" field, that name
        // replaces the body text. For example, {"name":"Setup guide"} posts "Setup guide".
        if (newMessage.getType().equals("article") &&
                newMessage.getBodyJson() != null &&
                newMessage.getBodyJson().isJsonObject() &&
                newMessage.getBodyJson().getAsJsonObject().has("name")) {
            body = newMessage.getBodyJson().getAsJsonObject().get("name").getAsString();
        }

        // A message with no sender gets an empty sender name, and the numeric ids are turned into
        // strings with String.valueOf.
        PushNotificationHelper.getInstance().postNotification(
                String.valueOf(newMessage.getId()),
                newMessage.getMessageFrom() == null ? "" : newMessage.getMessageFrom().getName(),
                body,
                String.valueOf(newMessage.getConversation()),
                newMessage.getSentVia());

        if (addMessageBehaviorSubject != null) {
            addMessageBehaviorSubject.onNext(newMessage);
        }
    }

    /**
     * Leaves the stored list unchanged and only forwards the reply to update subscribers.
     */
    public void updateWssMessage(ConversationReplyMessage newMessage) {
        if (messages == null) {
            messages = new MessagesResponse();

            MetaMessages meta = new MetaMessages();
            meta.setStatus(200);
            messages.setMeta(meta);
        }

        if (updateMessageBehaviorSubject != null) {
            updateMessageBehaviorSubject.onNext(newMessage);
        }
    }

    /**
     * Subscribers see only messages added after they subscribe.
     */
    public Observable<MessageData> getNewMessageObservable() {
        if (addMessageBehaviorSubject == null) {
            addMessageBehaviorSubject = PublishSubject.create();
        }

        return addMessageBehaviorSubject;
    }

    /**
     * A new subscriber immediately receives the most recent update, if one has been emitted.
     */
    public Observable<MessageData> getUpdateMessageObservable() {
        if (updateMessageBehaviorSubject == null) {
            updateMessageBehaviorSubject = BehaviorSubject.create();
        }

        return updateMessageBehaviorSubject;
    }

    public Observable<MessageData> getUpdateStatusMessageObservable() {
        if (updateStatusMessageBehaviorSubject == null) {
            updateStatusMessageBehaviorSubject = BehaviorSubject.create();
        }

        return updateStatusMessageBehaviorSubject;
    }

    public Observable<MessageData> getRemoveMessageObservable() {
        if (removeMessageBehaviorSubject == null) {
            removeMessageBehaviorSubject = BehaviorSubject.create();
        }

        return removeMessageBehaviorSubject;
    }


    /**
     * Does a linear search and returns the first message whose id matches. Returns null when
     * nothing is loaded or no message matches.
     */
    public MessageData findMessageById(String id) {
        if (messages == null || messages.getData() == null)
            return null;

        for (MessageData message : messages.getData()) {
            if (message.getId().equals(id))
                return message;
        }
        return null;
    }

    /**
     * Every message carrying oldId is renamed, not only the first one.
     */
    public void updateMessageId(String oldId, String newId) {
        if (messages == null || messages.getData() == null)
            return;

        for (MessageData message : messages.getData()) {
            if (message.getId().equals(oldId))
                message.setId(newId);
        }

    }

    /**
     * The status is stored in lower case, so "READ" becomes "read". One event is emitted per
     * matching message, and only while the subject has observers.
     */
    public void updateMessageStatus(String id, String status) {
        if (messages == null || messages.getData() == null)
            return;

        for (MessageData message : messages.getData()) {
            if (message.getId().equals(id)) {
                message.setStatus(status.toLowerCase());
                if (updateStatusMessageBehaviorSubject != null && updateStatusMessageBehaviorSubject.hasObservers()) {
                    updateStatusMessageBehaviorSubject.onNext(message);
                }
            }
        }

    }

    /**
     * Unlike addWssMessage, this does nothing until a list has been loaded, and it emits no event
     * or notification.
     */
    public void addMessage(MessageData messageData) {
        if (messages == null || messages.getData() == null)
            return;

        ArrayList<MessageData> arrayMessages = ((ArrayList<MessageData>) messages.getData());
        arrayMessages.add(messageData);
        messages.setData(arrayMessages);

    }

    /**
     * Removes the first element equal to the given message. The removal event is sent only if the
     * subject exists and has observers.
     */
    public void removeMessage(MessageData message) {
        if (messages == null || messages.getData() == null)
            return;

        ArrayList<MessageData> arrayMessages = ((ArrayList<MessageData>) messages.getData());
        arrayMessages.remove(message);
        messages.setData(arrayMessages);

        if (removeMessageBehaviorSubject != null && removeMessageBehaviorSubject.hasObservers()) {
            removeMessageBehaviorSubject.onNext(message);
        }
    }

}
