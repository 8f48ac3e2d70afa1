package io.realm;

/**
 * Stand-in for the accessor interface Realm generates for model.Message: the realmGet$ and
 * realmSet$ pair for each field that Message implements.
 */
public interface MessageRealmProxyInterface {
    String realmGet$ReceiptID();

    void realmSet$ReceiptID(String receiptID);

    String realmGet$MessageUser();

    void realmSet$MessageUser(String messageUser);

    int realmGet$MessageType();

    void realmSet$MessageType(int messageType);

    String realmGet$MessageDate();

    void realmSet$MessageDate(String messageDate);

    String realmGet$MessageTime();

    void realmSet$MessageTime(String messageTime);

    String realmGet$MessageContent();

    void realmSet$MessageContent(String messageContent);

    int realmGet$MessageStatus();

    void realmSet$MessageStatus(int messageStatus);

    int realmGet$MessageTempID();

    void realmSet$MessageTempID(int messageTempID);

    boolean realmGet$hasRead();

    void realmSet$hasRead(boolean hasRead);

    int realmGet$SortOrder();

    void realmSet$SortOrder(int sortOrder);
}
