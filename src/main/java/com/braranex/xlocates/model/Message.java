/*
 * A Realm-persisted chat message keyed by ReceiptID, holding sender, type, date, time, content,
 * status, a temporary id, a read flag and a sort order. Every field is reached through
 * realmGet$/realmSet$ pairs from MessageRealmProxyInterface. On a plain object these touch the
 * fields directly, while a Realm proxy subclass can override them to work on stored data.
 */
package com.braranex.xlocates.model;

import android.text.TextUtils;

import io.realm.MessageRealmProxyInterface;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;
import io.realm.internal.RealmObjectProxy;

public class Message extends RealmObject implements MessageRealmProxyInterface {
    @PrimaryKey
    public String ReceiptID;
    public String MessageUser;
    public int MessageType;
    public String MessageDate;
    public String MessageTime;
    public String MessageContent;
    public int MessageStatus;
    public int MessageTempID;
    public boolean hasRead;
    public int SortOrder;

    /**
     * When the instance is a RealmObjectProxy, its object context is injected at construction. A
     * plain new Message() skips this step and stays unmanaged.
     */
    public Message() {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    /**
     * Compares by ReceiptID only, going through the accessor so that a managed proxy reads its
     * stored value. TextUtils.equals treats two null ids as equal.
     */
    @Override
    public boolean equals(Object obj) {
        return (obj instanceof Message) && TextUtils.equals(((Message) obj).realmGet$ReceiptID(), this.realmGet$ReceiptID());
    }

    /**
     * Kept in step with equals: a null ReceiptID hashes to 0, and otherwise the String hash is
     * used.
     */
    @Override
    public int hashCode() {
        return this.realmGet$ReceiptID() == null ? 0 : this.realmGet$ReceiptID().hashCode();
    }

    /**
     * Each accessor below reads or writes only its own field with no checks. The int fields
     * MessageType, MessageStatus, MessageTempID and SortOrder read 0 until set.
     */
    @Override
    public String realmGet$MessageContent() {
        return MessageContent;
    }

    @Override
    public String realmGet$MessageDate() {
        return MessageDate;
    }

    @Override
    public int realmGet$MessageStatus() {
        return MessageStatus;
    }

    @Override
    public int realmGet$MessageTempID() {
        return MessageTempID;
    }

    @Override
    public String realmGet$MessageTime() {
        return MessageTime;
    }

    @Override
    public int realmGet$MessageType() {
        return MessageType;
    }

    @Override
    public String realmGet$MessageUser() {
        return MessageUser;
    }

    @Override
    public String realmGet$ReceiptID() {
        return ReceiptID;
    }

    @Override
    public int realmGet$SortOrder() {
        return SortOrder;
    }

    @Override
    public boolean realmGet$hasRead() {
        return hasRead;
    }

    @Override
    public void realmSet$MessageContent(String messageContent) {
        MessageContent = messageContent;
    }

    @Override
    public void realmSet$MessageDate(String messageDate) {
        MessageDate = messageDate;
    }

    @Override
    public void realmSet$MessageStatus(int messageStatus) {
        MessageStatus = messageStatus;
    }

    @Override
    public void realmSet$MessageTempID(int messageTempID) {
        MessageTempID = messageTempID;
    }

    @Override
    public void realmSet$MessageTime(String messageTime) {
        MessageTime = messageTime;
    }

    @Override
    public void realmSet$MessageType(int messageType) {
        MessageType = messageType;
    }

    @Override
    public void realmSet$MessageUser(String messageUser) {
        MessageUser = messageUser;
    }

    @Override
    public void realmSet$ReceiptID(String receiptID) {
        ReceiptID = receiptID;
    }

    @Override
    public void realmSet$SortOrder(int sortOrder) {
        SortOrder = sortOrder;
    }

    @Override
    public void realmSet$hasRead(boolean hasRead) {
        this.hasRead = hasRead;
    }
}
