package com.privibex.utils;

import com.privibex.model.YIMEnum_ConversationType;

/**
 * ENTITY: one recent conversation of the current user, keyed by _to and _conversationType. Field
 * names are the property names of _YIMTable_Conversation_, which ObjectBox fills when it reads.
 */
public class _YIMTable_Conversation {

    private long t_id;

    /**
     * The newest stored message of the conversation, kept as JSON.
     */
    _YIMTable_Message lastMessage;

    private int unRead;

    private String _from;

    private String _to;

    private long _time;

    private YIMEnum_ConversationType _conversationType;

    public _YIMTable_Conversation() {
    }

    public long getTId() {
        return t_id;
    }

    public void setTId(long tId) {
        this.t_id = tId;
    }

    public _YIMTable_Message getLastMessage() {
        return lastMessage;
    }

    public void setLastMessage(_YIMTable_Message lastMessage) {
        this.lastMessage = lastMessage;
    }

    public int getUnRead() {
        return unRead;
    }

    public void setUnRead(int unRead) {
        this.unRead = unRead;
    }

    public String getFrom() {
        return _from;
    }

    public String getTo() {
        return _to;
    }

    public void setTo(String to) {
        this._to = to;
    }

    public long getTime() {
        return _time;
    }

    public void setTime(long time) {
        this._time = time;
    }

    public YIMEnum_ConversationType getConversationType() {
        return _conversationType;
    }

    public void setConversationType(YIMEnum_ConversationType conversationType) {
        this._conversationType = conversationType;
    }

    public static class YIMMessage_Converter extends _YIMTable_Message.Json_Converter<_YIMTable_Message> {
        public YIMMessage_Converter() {
            super(_YIMTable_Message.class);
        }
    }
}
