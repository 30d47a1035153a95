/*
 * Small working replacement for the modified greenDAO the SDK was written against (no registry
 * serves it). Only the members the SDK calls.
 */
package de.greenrobot.dao.identityscope;

/**
 * Session: each DAO of a session hands out one object per key while that object is in use.
 * None: every read builds a new object.
 */
public enum IdentityScopeType {
    Session, None
}
