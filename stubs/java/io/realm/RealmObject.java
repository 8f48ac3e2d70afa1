package io.realm;

/**
 * Stand-in for Realm's RealmObject: the base class of xlocates' stored models. It adds nothing,
 * because the app calls no RealmObject methods.
 */
public abstract class RealmObject {
}
