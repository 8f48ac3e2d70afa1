package io.realm;

/**
 * Stand-in for the accessor interface Realm generates for model.TempMessage: the realmGet$ and
 * realmSet$ pair for its one field.
 */
public interface TempMessageRealmProxyInterface {
    String realmGet$MessageID();

    void realmSet$MessageID(String messageID);
}
