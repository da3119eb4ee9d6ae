package com.normerio.hsjpki.crypto;

/**
 * Implementations must keep equals, hashCode and getName consistent with each other.
 */
public interface Named {
    String getName();
    @Override
    boolean equals(Object obj);
    @Override
    int hashCode();
    @Override
    String toString();

    /** The name as "cn=...,ou=...,o=...,c=..." text, its parts joined by commas. */
    default String toDisplayString() {
        return getName();
    }
}
