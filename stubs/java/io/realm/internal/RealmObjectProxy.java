package io.realm.internal;

/**
 * Stand-in for Realm's proxy interface. The real Realm generates proxy subclasses of the models
 * that implement it; this stand-in generates none, so no model object is ever a proxy.
 */
public interface RealmObjectProxy {
    void realm$injectObjectContext();
}
