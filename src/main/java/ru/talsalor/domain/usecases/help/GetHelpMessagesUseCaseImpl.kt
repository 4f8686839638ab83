/*
 * Builds the scripted help conversation shown for each HelpPresenter.HelpType and returns it at
 * once as a Single of presentation models. Each message pairs a number with text looked up from a
 * string resource through ResourcesRepository and a sender that marks it as a client question or a
 * server reply. The numbers run from 0 to 11 across the three help types with no repeats, so a
 * message's number identifies it regardless of which list it came from. Some server replies also
 * carry the support icon and the OPEN_SUPPORT action.
 */
package ru.talsalor.domain.usecases.help

import io.reactivex.rxjava3.core.Single
import ru.talsalor.R
import ru.talsalor.component.authorization.fragments.help.HelpPresenter
import ru.talsalor.data.model.presentation.HelpMessagePresentationModel
import ru.talsalor.domain.repository.interfaces.local.ResourcesRepository
import ru.talsalor.domain.usecases.help.interfaces.GetHelpMessagesUseCase

/**
 * The only dependency is ResourcesRepository, which supplies the text; numbers, senders, icons and
 * actions are fixed in this class.
 */
class GetHelpMessagesUseCaseImpl(private val resourcesRepository: ResourcesRepository) :
    GetHelpMessagesUseCase {

    /**
     * Single.just takes an already built list, so the strings are looked up when execute is
     * called, not when the Single is subscribed, and again on every call. The when is used as an
     * expression with no else branch, so adding a HelpType value stops this from compiling until a
     * branch is added here.
     */
    override fun execute(helpType: HelpPresenter.HelpType): Single<List<HelpMessagePresentationModel>> {
        return when (helpType) {
            // Four messages numbered 0 to 3 alternate client, server, client, server, giving two
            // question and answer pairs with no action attached.
            HelpPresenter.HelpType.HOW_TO_REGISTER -> Single.just(
                listOf(
                    HelpMessagePresentationModel(
                        0,
                        resourcesRepository.getString(R.string.registration_email_13_help_message_how_to_register_1),
                        sender = HelpMessagePresentationModel.Sender.CLIENT
                    ),
                    HelpMessagePresentationModel(
                        1,
                        resourcesRepository.getString(R.string.registration_email_13_help_message_how_to_register_2),
                        sender = HelpMessagePresentationModel.Sender.SERVER
                    ),
                    HelpMessagePresentationModel(
                        2,
                        resourcesRepository.getString(R.string.registration_email_13_help_message_how_to_register_3),
                        sender = HelpMessagePresentationModel.Sender.CLIENT
                    ),
                    HelpMessagePresentationModel(
                        3,
                        resourcesRepository.getString(R.string.registration_email_13_help_message_how_to_register_4),
                        sender = HelpMessagePresentationModel.Sender.SERVER
                    )
                )
            )

            // Numbering continues at 4, after the previous branch's last number. Message 6 is a
            // second server message in a row that adds the support icon and OPEN_SUPPORT action.
            // It is followed by another client question (7) and a server reply (8).
            HelpPresenter.HelpType.CANNOT_REGISTER_WRONG_CODE -> Single.just(
                listOf(
                    HelpMessagePresentationModel(
                        4,
                        resourcesRepository.getString(R.string.registration_email_13_help_message_cannot_register_1),
                        sender = HelpMessagePresentationModel.Sender.CLIENT
                    ),
                    HelpMessagePresentationModel(
                        5,
                        resourcesRepository.getString(R.string.registration_email_13_help_message_cannot_register_2),
                        sender = HelpMessagePresentationModel.Sender.SERVER
                    ),
                    HelpMessagePresentationModel(
                        6,
                        resourcesRepository.getString(R.string.registration_email_13_help_message_cannot_register_3),
                        drawableId = R.drawable.ic_message_support,
                        sender = HelpMessagePresentationModel.Sender.SERVER,
                        action = HelpMessagePresentationModel.Action.OPEN_SUPPORT
                    ),
                    HelpMessagePresentationModel(
                        7,
                        resourcesRepository.getString(R.string.registration_email_13_help_message_cannot_register_4),
                        sender = HelpMessagePresentationModel.Sender.CLIENT
                    ),
                    HelpMessagePresentationModel(
                        8,
                        resourcesRepository.getString(R.string.registration_email_13_help_message_cannot_register_5),
                        sender = HelpMessagePresentationModel.Sender.SERVER
                    )
                )
            )

            // Messages are numbered 9 to 11. This conversation ends on the support message, which
            // carries the same icon and OPEN_SUPPORT action as message 6, so the last thing shown
            // offers a way to contact support.
            HelpPresenter.HelpType.CANNOT_REGISTER_NO_ACCOUNTS_AVAILABLE -> Single.just(
                listOf(
                    HelpMessagePresentationModel(
                        9,
                        resourcesRepository.getString(R.string.registration_email_13_help_message_no_accounts_1),
                        sender = HelpMessagePresentationModel.Sender.CLIENT
                    ),
                    HelpMessagePresentationModel(
                        10,
                        resourcesRepository.getString(R.string.registration_email_13_help_message_no_accounts_2),
                        sender = HelpMessagePresentationModel.Sender.SERVER
                    ),
                    HelpMessagePresentationModel(
                        11,
                        resourcesRepository.getString(R.string.registration_email_13_help_message_no_accounts_3),
                        drawableId = R.drawable.ic_message_support,
                        sender = HelpMessagePresentationModel.Sender.SERVER,
                        action = HelpMessagePresentationModel.Action.OPEN_SUPPORT
                    )
                )
            )
        }
    }
}
