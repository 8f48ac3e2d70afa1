/*
 * A Realm object holding one MessageID with no primary key, read and written through its
 * realmGet$/realmSet$ pair.
 */
package com.braranex.xlocates.model;

import io.realm.RealmObject;
import io.realm.TempMessageRealmProxyInterface;
import io.realm.internal.RealmObjectProxy;

public class TempMessage extends RealmObject implements TempMessageRealmProxyInterface {
    String MessageID;

    /**
     * A Realm proxy instance gets its object context injected here. A plain new TempMessage()
     * stays unmanaged.
     */
    public TempMessage(){
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    @Override
    public String realmGet$MessageID() {
        return MessageID;
    }

    @Override
    public void realmSet$MessageID(String messageID) {
        MessageID = messageID;
    }
}
