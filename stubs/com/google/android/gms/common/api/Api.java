// Stand-in for Google Play services' API descriptor (sign-in is not on a reachable registry).
package com.google.android.gms.common.api;

public class Api<O> {
}
