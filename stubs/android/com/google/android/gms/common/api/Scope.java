/* Stand-in for Google Play services (not on these machines): an OAuth scope a client asks for. */
package com.google.android.gms.common.api;

public final class Scope {

    public Scope(String scopeUri) {
    }
}
