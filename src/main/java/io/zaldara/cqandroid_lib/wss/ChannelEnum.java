package io.zaldara.cqandroid_lib.wss;

public enum ChannelEnum {

    /**
     * Constant names are compared as channel name strings, so renaming one changes the socket URL.
     * Ping alone is sent without the app id suffix.
     */
    ping,
    // сообщения в кейсе
    conversation,
    // ответ  на сообщение в кейсе
    conversation_reply,
    //набор ответов на сообщение в кейс
    conversation_typing,
    //кейс назначен на оператора/принят оператором
    conversation_assigned,
    // кейс прочитан
    conversation_read,
    // запуск скрипта
    run_script,
    // сюда приходит сообщение если пользователь из сегмента удаляется
    users_removed,
    // человек забанен
    user_ban,
    // будет приходить значение либо зеленое либо серое
    app_online_changed,
    //ответ до конца отредактирован
    conversation_reply_changed,
    // если вручную открывают поп ап или его автоматически запустили
    popup,
    // бот нажал на кнопку в сообщении, являющуюся финальной(например оценка)
    chat_bot_conversation_finished
}
