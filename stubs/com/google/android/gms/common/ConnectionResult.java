// Stand-in for Google Play services' ConnectionResult: the type of a failed connection's result (the app makes
// no connection that can fail).
package com.google.android.gms.common;

public class ConnectionResult {
}
