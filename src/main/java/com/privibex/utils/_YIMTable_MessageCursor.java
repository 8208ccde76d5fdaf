/*
 * ObjectBox cursor that writes _YIMTable_Message entities. It holds one converter per custom-typed
 * field, turning a user, three enums, the localExt map and an attachment into strings, and it
 * reads each property id from _YIMTable_Message_. put gathers twelve properties plus the id across
 * three collect calls in a fixed order, then stores the id the store assigns back in the entity.
 */
package com.privibex.utils;

import com.privibex.model.YIMAttachment;
import com.privibex.model.YIMEnum_ConversationType;
import com.privibex.model.YIMEnum_MessageState;
import com.privibex.model.YIMEnum_MessageType;
import com.privibex.model.YIMUser;

import io.objectbox.BoxStore;
import io.objectbox.Cursor;
import io.objectbox.Transaction;
import io.objectbox.annotation.apihint.Internal;
import io.objectbox.internal.CursorFactory;

import java.util.Map;

/**
 * CURSOR
 */
public final class _YIMTable_MessageCursor extends Cursor<_YIMTable_Message> {
    public static final _YIMTable_Message_._YIMTable_MessageIdGetter idGetter = _YIMTable_Message_.idGetter;

    @Internal
    public static final class Factory implements CursorFactory<_YIMTable_Message> {
        @Override
        public Cursor<_YIMTable_Message> createCursor(Transaction tx, long cursorHandle, BoxStore boxStoreForEntities) {
            return new _YIMTable_MessageCursor(tx, cursorHandle, boxStoreForEntities);
        }
    }

    /**
     * The converters are per-cursor instance fields, unlike the static ids, so each cursor uses
     * its own set.
     */
    public final _YIMTable_Message.YIMUser_Converter userConverter = new _YIMTable_Message.YIMUser_Converter();

    /**
     * fromInfoId is 13, not 5, because it is the model id of fromInfo, not its place among the
     * fields.
     */
    public final static int fromInfoId = _YIMTable_Message_.fromInfoProperty.id;

    public final _YIMTable_Message.YIMEnum_ConversationType_Converter conversationTypeConverter = new _YIMTable_Message.YIMEnum_ConversationType_Converter();

    public final static int conversationTypeId = _YIMTable_Message_.conversationTypeProperty.id;

    public final _YIMTable_Message.YIMEnum_MessageType_Converter messageTypeConverter = new _YIMTable_Message.YIMEnum_MessageType_Converter();

    public final static int messageTypeId = _YIMTable_Message_.messageTypeProperty.id;

    public final _YIMTable_Message.YIMEnum_MessageState_Converter messageStateConverter = new _YIMTable_Message.YIMEnum_MessageState_Converter();

    public final static int messageStateId = _YIMTable_Message_.messageStateProperty.id;

    public final _YIMTable_Message.YIMEnum_LocalExt_Converter localExtConverter = new _YIMTable_Message.YIMEnum_LocalExt_Converter();

    public final static int localExtId = _YIMTable_Message_.localExtProperty.id;

    public final _YIMTable_Message.YIMAttachment_Converter attachmentConverter = new _YIMTable_Message.YIMAttachment_Converter();

    public final static int attachmentId = _YIMTable_Message_.attachmentProperty.id;

    public _YIMTable_MessageCursor(Transaction tx, long cursor, BoxStore boxStore) {
        super(tx, cursor, _YIMTable_Message_.entityInfo, boxStore);
    }

    @Override
    public long getId(_YIMTable_Message entity) {
        return idGetter.getId(entity);
    }

    public final static int contentId = _YIMTable_Message_.contentProperty.id;

    public final static int fromId = _YIMTable_Message_.fromProperty.id;

    public final static int toId = _YIMTable_Message_.toProperty.id;

    /**
     * put spreads the properties over three collect calls: the first is marked PUT_FLAG_FIRST, the
     * middle one 0, and the last PUT_FLAG_COMPLETE. Only the last carries tId and returns the
     * assigned id.
     */
    @Override
    public long put(_YIMTable_Message entity) {
        String messageId = entity.getId();

        // Each null value maps to id 0, and the collect call skips a slot whose id is 0, so nulls
        // are not written.
        int __id1 = messageId != null ? messageIdId : 0;

        String content = entity.getContent();

        int __id2 = content != null ? contentId : 0;

        String from = entity.getFrom();

        int __id3 = from != null ? fromId : 0;

        YIMUser fromInfo = entity.getFromInfo();

        int __id4 = fromInfo != null ? fromInfoId : 0;

        // The first call, marked PUT_FLAG_FIRST, carries the four string slots for id, content,
        // from and the converted fromInfo.
        collect400000(this.cursor, 0, PUT_FLAG_FIRST, __id1, __id1 != 0 ? messageId : null, __id2, __id2 != 0 ? content : null, __id3, __id3 != 0 ? from : null, __id4, __id4 != 0 ? userConverter.convertToDatabaseValue(fromInfo) : null);

        String to = entity.getTo();

        int __id5 = to != null ? toId : 0;

        YIMEnum_ConversationType conversationType = entity.getConversationType();

        int __id6 = conversationType != null ? conversationTypeId : 0;

        YIMEnum_MessageType messageType = entity.getMessageType();

        int __id7 = messageType != null ? messageTypeId : 0;

        YIMEnum_MessageState messageState = entity.getMessageState();

        int __id8 = messageState != null ? messageStateId : 0;

        // The middle call has flag 0, so it neither starts nor completes the put. It adds to, plus
        // the converted conversation type, message type and message state.
        collect400000(this.cursor, 0, 0, __id5, __id5 != 0 ? to : null, __id6, __id6 != 0 ? conversationTypeConverter.convertToDatabaseValue(conversationType) : null, __id7, __id7 != 0 ? messageTypeConverter.convertToDatabaseValue(messageType) : null, __id8, __id8 != 0 ? messageStateConverter.convertToDatabaseValue(messageState) : null);

        Map localExt = entity.getLocalExt();

        int __id9 = localExt != null ? localExtId : 0;

        YIMAttachment attachment = entity.getAttachment();

        int __id10 = attachment != null ? attachmentId : 0;

        // The last call fills its two string slots with localExt and attachment and leaves two
        // more empty. It sends time as a long and isRevoke as 1 or 0, with zeros in the rest of
        // its slots, and returns the id assigned by the store.
        long __assignedId1 = collect313311(this.cursor, entity.getTId(), PUT_FLAG_COMPLETE, __id9, __id9 != 0 ? localExtConverter.convertToDatabaseValue(localExt) : null, __id10, __id10 != 0 ? attachmentConverter.convertToDatabaseValue(attachment) : null, 0, null, 0, null, timeId, entity.getTime(), isRevokeId, entity.isRevoke() ? 1 : 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0);

        // Writing the id back means a later put of the same object updates its row rather than
        // adding a new one.
        entity.setTId(__assignedId1);
        return __assignedId1;
    }

    /**
     * These ids are static finals set when the class loads, so declaring them after put has no
     * effect on it.
     */
    public final static int timeId = _YIMTable_Message_.timeProperty.id;

    public final static int isRevokeId = _YIMTable_Message_.isRevokeProperty.id;

    /**
     * messageIdId is the id of the message's own id string, stored in the indexed id property, not
     * the t_id key.
     */
    public final static int messageIdId = _YIMTable_Message_.messageIdProperty.id;

}
