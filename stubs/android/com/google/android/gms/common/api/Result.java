/* Stand-in for Google Play services (not on these machines): the answer of an API call. */
package com.google.android.gms.common.api;

public interface Result {
    Status getStatus();
}
