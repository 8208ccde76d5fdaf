/*
 * A chat message as listeners receive it; every field has a default, so one can be built empty.
 * The secondary constructor reads a stored row back, turning null id, from and to into empty
 * strings and missing enums into P2P, Text and Success_UnRead. content, fromInfo, localExt and
 * attachment stay nullable, and the row's t_id is not carried over.
 */
package com.privibex.model

import com.privibex.utils._YIMTable_Message

/**
 * A chat message; _YIMTable_Message is its stored form.
 */
data class YIMMessage(
    var id: String = "",
    var content: String? = null,
    var from: String = "",
    var fromInfo: YIMUser? = null,
    var to: String = "",
    var conversationType: YIMEnum_ConversationType = YIMEnum_ConversationType.P2P,
    var messageType: YIMEnum_MessageType = YIMEnum_MessageType.Text,
    var messageState: YIMEnum_MessageState = YIMEnum_MessageState.Success_UnRead,
    var time: Long = 0,
    var localExt: Map<*, *>? = null,
    var isRevoke: Boolean = false,
    var attachment: YIMAttachment? = null,
) {
    constructor(table: _YIMTable_Message) : this(
        table.id ?: "",
        table.content,
        table.from ?: "",
        table.fromInfo,
        table.to ?: "",
        table.conversationType ?: YIMEnum_ConversationType.P2P,
        table.messageType ?: YIMEnum_MessageType.Text,
        table.messageState ?: YIMEnum_MessageState.Success_UnRead,
        table.time,
        table.localExt,
        table.isRevoke,
        table.attachment,
    )
}
