// Stand-in for Play services' Scope: one OAuth scope.
package com.google.android.gms.common.api;

public final class Scope {
    public final String scopeUri;

    public Scope(String scopeUri) {
        this.scopeUri = scopeUri;
    }

    @Override
    public final boolean equals(Object other) {
        return other instanceof Scope && this.scopeUri.equals(((Scope) other).scopeUri);
    }

    @Override
    public final int hashCode() {
        return this.scopeUri.hashCode();
    }

    @Override
    public final String toString() {
        return this.scopeUri;
    }
}
