/*
 * Defines the stored row of a chat message and the converters that turn its non-primitive fields
 * into strings for ObjectBox. Enums are stored as text: the conversation type by name, the message
 * type and state by rawValue. The user, attachment and localExt map are stored as Gson JSON
 * through the generic Json_Converter. A row is built from a YIMMessage by the copy constructor and
 * turned back by YIMMessage's own constructor, so both field lists must stay in step; the managers
 * change rows through the setters and put them again.
 */
package com.privibex.utils;

import com.google.gson.Gson;
import com.privibex.model.YIMAttachment;
import com.privibex.model.YIMEnum_ConversationType;
import com.privibex.model.YIMEnum_MessageState;
import com.privibex.model.YIMEnum_MessageType;
import com.privibex.model.YIMMessage;
import com.privibex.model.YIMUser;

import io.objectbox.converter.PropertyConverter;

import java.util.Map;

/**
 * ENTITY: the stored form of a YIMMessage. Field names are the property names of
 * _YIMTable_Message_, which ObjectBox fills when it reads and Gson fills from the server's JSON.
 */
public class _YIMTable_Message {

    /**
     * t_id is the store's row key; it is neither copied from nor given back to YIMMessage, while
     * id is the message's own identifier.
     */
    private long t_id;

    private String id;

    private String content;

    private String from;

    private YIMUser fromInfo;

    private String to;

    private YIMEnum_ConversationType conversationType;

    private YIMEnum_MessageType messageType;

    private YIMEnum_MessageState messageState;

    private long time;

    /**
     * A raw Map, so any JSON object can be stored; when read back through its converter, Gson
     * gives JSON numbers as Double.
     */
    private Map localExt;

    private boolean isRevoke;

    private YIMAttachment attachment;

    public _YIMTable_Message() {
    }

    /**
     * Copies every field but t_id, so the row stays new to the store until t_id is set; fromInfo,
     * localExt and attachment are shared by reference, not copied.
     */
    public _YIMTable_Message(YIMMessage message) {
        this.id = message.getId();
        this.content = message.getContent();
        this.from = message.getFrom();
        this.fromInfo = message.getFromInfo();
        this.to = message.getTo();
        this.conversationType = message.getConversationType();
        this.messageType = message.getMessageType();
        this.messageState = message.getMessageState();
        this.time = message.getTime();
        this.localExt = message.getLocalExt();
        this.isRevoke = message.isRevoke();
        this.attachment = message.getAttachment();
    }

    public long getTId() {
        return t_id;
    }

    public void setTId(long tId) {
        this.t_id = tId;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getFrom() {
        return from;
    }

    public YIMUser getFromInfo() {
        return fromInfo;
    }

    public String getTo() {
        return to;
    }

    public YIMEnum_ConversationType getConversationType() {
        return conversationType;
    }

    public YIMEnum_MessageType getMessageType() {
        return messageType;
    }

    public void setMessageType(YIMEnum_MessageType messageType) {
        this.messageType = messageType;
    }

    public YIMEnum_MessageState getMessageState() {
        return messageState;
    }

    public void setMessageState(YIMEnum_MessageState messageState) {
        this.messageState = messageState;
    }

    public long getTime() {
        return time;
    }

    public Map getLocalExt() {
        return localExt;
    }

    public boolean isRevoke() {
        return isRevoke;
    }

    public void setRevoke(boolean revoke) {
        this.isRevoke = revoke;
    }

    public YIMAttachment getAttachment() {
        return attachment;
    }

    /**
     * Each concrete JSON converter fixes, in its no-argument constructor, the class that
     * Json_Converter decodes into.
     */
    public static class YIMUser_Converter extends Json_Converter<YIMUser> {
        public YIMUser_Converter() {
            super(YIMUser.class);
        }
    }

    public static class YIMEnum_ConversationType_Converter implements PropertyConverter<YIMEnum_ConversationType, String> {
        @Override
        public YIMEnum_ConversationType convertToEntityProperty(String databaseValue) {
            // valueOf throws IllegalArgumentException for a stored name that matches no constant,
            // while the message type and state converters give null.
            return databaseValue == null ? null : YIMEnum_ConversationType.valueOf(databaseValue);
        }

        @Override
        public String convertToDatabaseValue(YIMEnum_ConversationType entityProperty) {
            return entityProperty == null ? null : entityProperty.name();
        }
    }

    public static class YIMEnum_MessageType_Converter implements PropertyConverter<YIMEnum_MessageType, String> {
        @Override
        public YIMEnum_MessageType convertToEntityProperty(String databaseValue) {
            // of matches the stored rawValue, for example "1" gives Image; null or an unknown text
            // gives null rather than an exception.
            return YIMEnum_MessageType.Companion.of(databaseValue);
        }

        @Override
        public String convertToDatabaseValue(YIMEnum_MessageType entityProperty) {
            return entityProperty == null ? null : entityProperty.getRawValue();
        }
    }

    public static class YIMEnum_MessageState_Converter implements PropertyConverter<YIMEnum_MessageState, String> {
        @Override
        public YIMEnum_MessageState convertToEntityProperty(String databaseValue) {
            // Same matching by rawValue: "success_read" gives Success_Read, anything unknown gives
            // null.
            return YIMEnum_MessageState.Companion.of(databaseValue);
        }

        @Override
        public String convertToDatabaseValue(YIMEnum_MessageState entityProperty) {
            return entityProperty == null ? null : entityProperty.getRawValue();
        }
    }

    /**
     * Map.class carries no key or value types, so Gson decodes into its own map types.
     */
    public static class YIMEnum_LocalExt_Converter extends Json_Converter<Map> {
        public YIMEnum_LocalExt_Converter() {
            super(Map.class);
        }
    }

    public static class YIMAttachment_Converter extends Json_Converter<YIMAttachment> {
        public YIMAttachment_Converter() {
            super(YIMAttachment.class);
        }
    }

    /**
     * Stores a value as its JSON text.
     */
    public abstract static class Json_Converter<T> implements PropertyConverter<T, String> {
        /**
         * One Gson instance is shared by every converter subclass; Gson instances are thread-safe.
         */
        private static final Gson GSON = new Gson();

        private final Class<T> type;

        protected Json_Converter(Class<T> type) {
            this.type = type;
        }

        @Override
        public T convertToEntityProperty(String databaseValue) {
            // null passes through in both directions, so a missing user or attachment is stored as
            // null rather than as the JSON text null.
            return databaseValue == null ? null : GSON.fromJson(databaseValue, type);
        }

        @Override
        public String convertToDatabaseValue(T entityProperty) {
            return entityProperty == null ? null : GSON.toJson(entityProperty);
        }
    }
}
