/*
 * ObjectBox cursor that writes _YIMTable_Conversation entities into the store. Factory is the
 * CursorFactory that _YIMTable_Conversation_ hands to ObjectBox. The static ids come from that
 * class's properties, so the two stay in step. put splits the entity into a string-valued call and
 * a scalar call, then writes the assigned id back.
 */
package com.privibex.utils;

import com.privibex.model.YIMEnum_ConversationType;

import io.objectbox.BoxStore;
import io.objectbox.Cursor;
import io.objectbox.Transaction;
import io.objectbox.annotation.apihint.Internal;
import io.objectbox.internal.CursorFactory;

/**
 * CURSOR
 */
public final class _YIMTable_ConversationCursor extends Cursor<_YIMTable_Conversation> {
    public static final _YIMTable_Conversation_._YIMTable_ConversationIdGetter idGetter = _YIMTable_Conversation_.idGetter;

    @Internal
    public static final class Factory implements CursorFactory<_YIMTable_Conversation> {
        @Override
        public Cursor<_YIMTable_Conversation> createCursor(Transaction tx, long cursorHandle, BoxStore boxStoreForEntities) {
            return new _YIMTable_ConversationCursor(tx, cursorHandle, boxStoreForEntities);
        }
    }

    /**
     * lastMessage is a whole _YIMTable_Message stored as one string through this converter, and
     * the conversation type converter is the one declared on _YIMTable_Message.
     */
    public final _YIMTable_Conversation.YIMMessage_Converter lastMessageConverter = new _YIMTable_Conversation.YIMMessage_Converter();

    public final static int lastMessageId = _YIMTable_Conversation_.lastMessageProperty.id;

    public final _YIMTable_Message.YIMEnum_ConversationType_Converter conversationTypeConverter = new _YIMTable_Message.YIMEnum_ConversationType_Converter();

    public final static int conversationTypeId = _YIMTable_Conversation_.conversationTypeProperty.id;

    public _YIMTable_ConversationCursor(Transaction tx, long cursor, BoxStore boxStore) {
        super(tx, cursor, _YIMTable_Conversation_.entityInfo, boxStore);
    }

    @Override
    public long getId(_YIMTable_Conversation entity) {
        return idGetter.getId(entity);
    }

    public final static int unReadId = _YIMTable_Conversation_.unReadProperty.id;

    public final static int fromId = _YIMTable_Conversation_.fromProperty.id;

    public final static int toId = _YIMTable_Conversation_.toProperty.id;

    /**
     * put writes the entity in two collect calls. The first, marked PUT_FLAG_FIRST, passes 0 as
     * the id. Only the last, marked PUT_FLAG_COMPLETE, carries the current tId and returns the
     * assigned id.
     */
    @Override
    public long put(_YIMTable_Conversation entity) {
        _YIMTable_Message lastMessage = entity.lastMessage;

        // A null field gets property id 0, which tells the collect call to skip that slot, so
        // nulls are left out of the stored record rather than written.
        int __id1 = lastMessage != null ? lastMessageId : 0;

        String _from = entity.getFrom();

        int __id4 = _from != null ? fromId : 0;

        String _to = entity.getTo();

        int __id5 = _to != null ? toId : 0;

        YIMEnum_ConversationType _conversationType = entity.getConversationType();

        int __id7 = _conversationType != null ? conversationTypeId : 0;

        collect400000(this.cursor, 0, PUT_FLAG_FIRST, __id1, __id1 != 0 ? lastMessageConverter.convertToDatabaseValue(lastMessage) : null, __id4, __id4 != 0 ? _from : null, __id5, __id5 != 0 ? _to : null, __id7, __id7 != 0 ? conversationTypeConverter.convertToDatabaseValue(_conversationType) : null);

        // The scalar call stores _time as a long and unRead as an int, and the unused pairs are
        // zeros. With a tId of 0 the store picks a new id.
        long __assignedId = collect004000(this.cursor, entity.getTId(), PUT_FLAG_COMPLETE, timeId, entity.getTime(), unReadId, entity.getUnRead(), 0, 0, 0, 0);

        entity.setTId(__assignedId);
        return __assignedId;
    }

    /**
     * It is declared after put, but as a static final it is set when the class loads, before any
     * put can run.
     */
    public final static int timeId = _YIMTable_Conversation_.timeProperty.id;

}
