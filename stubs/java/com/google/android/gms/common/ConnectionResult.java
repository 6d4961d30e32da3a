// Stand-in for Play services' ConnectionResult: the argument type of
// GooglePlayServicesClient.OnConnectionFailedListener. The LocationClient stand-in never fails to
// connect, so none is ever made.
package com.google.android.gms.common;

public class ConnectionResult {
}
