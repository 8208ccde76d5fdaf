/*
 * Describes the _YIMTable_Message entity to ObjectBox: its name, entity id 2, the properties and
 * their converters, the id getter and the cursor factory. The ids here are the ones defined for
 * this entity in BoxStoreSetup. _YIMTable_MessageCursor reads its write ids from these Property
 * objects, so a property id changed here must change in BoxStoreSetup as well.
 */
package com.privibex.utils;

import com.privibex.model.YIMAttachment;
import com.privibex.model.YIMEnum_ConversationType;
import com.privibex.model.YIMEnum_MessageState;
import com.privibex.model.YIMEnum_MessageType;
import com.privibex.model.YIMUser;

import io.objectbox.EntityInfo;
import io.objectbox.Property;
import io.objectbox.annotation.apihint.Internal;
import io.objectbox.internal.CursorFactory;
import io.objectbox.internal.IdGetter;

import java.util.Map;

/**
 * ENTITY INFO
 */
public final class _YIMTable_Message_ implements EntityInfo<_YIMTable_Message> {
    // region Internal

    public final static Class<_YIMTable_Message> entityClass = _YIMTable_Message.class;

    public final static CursorFactory<_YIMTable_Message> cursorFactory = new _YIMTable_MessageCursor.Factory();

    public final static _YIMTable_MessageIdGetter idGetter = new _YIMTable_MessageIdGetter();

    @Internal
    public static final class _YIMTable_MessageIdGetter implements IdGetter<_YIMTable_Message> {

        @Override
        public long getId(_YIMTable_Message object) {
            // Returns tId, the long held in t_id, not the message's string id.
            return object.getTId();
        }
    }

    /**
     * entityInfo is created before the properties because static fields initialise in order and
     * each Property takes it as its first argument.
     */
    public final static _YIMTable_Message_ entityInfo = new _YIMTable_Message_();

    /**
     * idProperty below aliases this one, so t_id is the key ObjectBox uses for the entity.
     */
    public final static Property<_YIMTable_Message> tIdProperty = new Property<>(entityInfo, 0, 1, long.class, "t_id", true, "t_id");
    /**
     * messageIdProperty is stored under the name id, but it is an ordinary string property with a
     * hash index; the entity's key is t_id.
     */
    public final static Property<_YIMTable_Message> messageIdProperty = new Property<>(entityInfo, 1, 2, String.class, "id");
    public final static Property<_YIMTable_Message> contentProperty = new Property<>(entityInfo, 2, 3, String.class, "content");
    public final static Property<_YIMTable_Message> fromProperty = new Property<>(entityInfo, 3, 4, String.class, "from");
    /**
     * The second number is the model id, 13 here, while 4 is its place in allProperties. The first
     * four properties sit one place below their id, and from toProperty on the two numbers are
     * equal.
     */
    public final static Property<_YIMTable_Message> fromInfoProperty = new Property<>(entityInfo, 4, 13, String.class, "fromInfo", false, "fromInfo", _YIMTable_Message.YIMUser_Converter.class, YIMUser.class);
    public final static Property<_YIMTable_Message> toProperty = new Property<>(entityInfo, 5, 5, String.class, "to");
    public final static Property<_YIMTable_Message> conversationTypeProperty = new Property<>(entityInfo, 6, 6, String.class, "conversationType", false, "conversationType", _YIMTable_Message.YIMEnum_ConversationType_Converter.class, YIMEnum_ConversationType.class);
    public final static Property<_YIMTable_Message> messageTypeProperty = new Property<>(entityInfo, 7, 7, String.class, "messageType", false, "messageType", _YIMTable_Message.YIMEnum_MessageType_Converter.class, YIMEnum_MessageType.class);
    public final static Property<_YIMTable_Message> messageStateProperty = new Property<>(entityInfo, 8, 8, String.class, "messageState", false, "messageState", _YIMTable_Message.YIMEnum_MessageState_Converter.class, YIMEnum_MessageState.class);
    public final static Property<_YIMTable_Message> timeProperty = new Property<>(entityInfo, 9, 9, long.class, "time");
    /**
     * localExt is a Map on the entity and a string in the store, converted by
     * YIMEnum_LocalExt_Converter.
     */
    public final static Property<_YIMTable_Message> localExtProperty = new Property<>(entityInfo, 10, 10, String.class, "localExt", false, "localExt", _YIMTable_Message.YIMEnum_LocalExt_Converter.class, Map.class);
    /**
     * It is declared boolean here, while the cursor writes it as an integer 1 or 0.
     */
    public final static Property<_YIMTable_Message> isRevokeProperty = new Property<>(entityInfo, 11, 11, boolean.class, "isRevoke");
    public final static Property<_YIMTable_Message> attachmentProperty = new Property<>(entityInfo, 12, 12, String.class, "attachment", false, "attachment", _YIMTable_Message.YIMAttachment_Converter.class, YIMAttachment.class);
    public final static Property<_YIMTable_Message> idProperty = tIdProperty;
    /**
     * allProperties lists the properties in the order of their first constructor argument, 0 to
     * 12.
     */
    public final static Property[] allProperties = new Property[]{
            tIdProperty,
            messageIdProperty,
            contentProperty,
            fromProperty,
            fromInfoProperty,
            toProperty,
            conversationTypeProperty,
            messageTypeProperty,
            messageStateProperty,
            timeProperty,
            localExtProperty,
            isRevokeProperty,
            attachmentProperty
    };

    @Override
    public String getEntityName() {
        return "_YIMTable_Message";
    }

    @Override
    public int getEntityId() {
        return 2;
    }

    @Override
    public Class<_YIMTable_Message> getEntityClass() {
        return entityClass;
    }

    @Override
    public String getDbName() {
        return "_YIMTable_Message";
    }

    @Override
    public Property[] getAllProperties() {
        return allProperties;
    }

    @Override
    public Property<_YIMTable_Message> getIdProperty() {
        return idProperty;
    }

    @Override
    public IdGetter getIdGetter() {
        return idGetter;
    }

    @Override
    public CursorFactory<_YIMTable_Message> getCursorFactory() {
        return cursorFactory;
    }

    // endregion

}
