/*
 * Describes the _YIMTable_Conversation entity to ObjectBox: its name, entity id 1, the property
 * list, how to read an id and which cursor factory to use. The entity id and the property ids 1 to
 * 7 are those defined for this entity in BoxStoreSetup. _YIMTable_ConversationCursor takes its
 * write ids from these Property objects.
 */
package com.privibex.utils;

import com.privibex.model.YIMEnum_ConversationType;

import io.objectbox.EntityInfo;
import io.objectbox.Property;
import io.objectbox.annotation.apihint.Internal;
import io.objectbox.internal.CursorFactory;
import io.objectbox.internal.IdGetter;

/**
 * ENTITY INFO
 */
public final class _YIMTable_Conversation_ implements EntityInfo<_YIMTable_Conversation> {
    // region Internal

    public final static Class<_YIMTable_Conversation> entityClass = _YIMTable_Conversation.class;

    public final static CursorFactory<_YIMTable_Conversation> cursorFactory = new _YIMTable_ConversationCursor.Factory();

    public final static _YIMTable_ConversationIdGetter idGetter = new _YIMTable_ConversationIdGetter();

    @Internal
    public static final class _YIMTable_ConversationIdGetter implements IdGetter<_YIMTable_Conversation> {

        @Override
        public long getId(_YIMTable_Conversation object) {
            // The id ObjectBox uses is the entity's tId, stored in the t_id property.
            return object.getTId();
        }
    }

    /**
     * Static fields initialise in the order written, so entityInfo must stay above the properties
     * that take it as their first argument. If it were moved below them, they would receive null.
     */
    public final static _YIMTable_Conversation_ entityInfo = new _YIMTable_Conversation_();

    /**
     * The arguments are the index in allProperties, the property id from the model, the Java type,
     * the name, whether it is the id, and the stored name. Converted fields add the converter and
     * the entity-side type.
     */
    public final static Property<_YIMTable_Conversation> tIdProperty = new Property<>(entityInfo, 0, 1, long.class, "t_id", true, "t_id");
    public final static Property<_YIMTable_Conversation> lastMessageProperty = new Property<>(entityInfo, 1, 2, String.class, "lastMessage", false, "lastMessage", _YIMTable_Conversation.YIMMessage_Converter.class, _YIMTable_Message.class);
    public final static Property<_YIMTable_Conversation> unReadProperty = new Property<>(entityInfo, 2, 3, int.class, "unRead");
    /**
     * The stored names _from, _to and _time differ from the field names in the cursor, which
     * refers to them by id.
     */
    public final static Property<_YIMTable_Conversation> fromProperty = new Property<>(entityInfo, 3, 4, String.class, "_from");
    public final static Property<_YIMTable_Conversation> toProperty = new Property<>(entityInfo, 4, 5, String.class, "_to");
    public final static Property<_YIMTable_Conversation> timeProperty = new Property<>(entityInfo, 5, 6, long.class, "_time");
    public final static Property<_YIMTable_Conversation> conversationTypeProperty = new Property<>(entityInfo, 6, 7, String.class, "_conversationType", false, "_conversationType", _YIMTable_Message.YIMEnum_ConversationType_Converter.class, YIMEnum_ConversationType.class);
    public final static Property<_YIMTable_Conversation> idProperty = tIdProperty;
    public final static Property[] allProperties = new Property[]{
            tIdProperty,
            lastMessageProperty,
            unReadProperty,
            fromProperty,
            toProperty,
            timeProperty,
            conversationTypeProperty
    };

    @Override
    public String getEntityName() {
        return "_YIMTable_Conversation";
    }

    @Override
    public int getEntityId() {
        return 1;
    }

    @Override
    public Class<_YIMTable_Conversation> getEntityClass() {
        return entityClass;
    }

    @Override
    public String getDbName() {
        return "_YIMTable_Conversation";
    }

    @Override
    public Property[] getAllProperties() {
        return allProperties;
    }

    @Override
    public Property<_YIMTable_Conversation> getIdProperty() {
        return idProperty;
    }

    @Override
    public IdGetter getIdGetter() {
        return idGetter;
    }

    @Override
    public CursorFactory<_YIMTable_Conversation> getCursorFactory() {
        return cursorFactory;
    }

    // endregion

}
