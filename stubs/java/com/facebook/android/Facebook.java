// Stand-in for the Facebook Android SDK 3.x Facebook class (sign-in service): a plain stand-in
// that keeps the app running; no session is made and nothing is sent.
package com.facebook.android;

import android.content.Intent;

public class Facebook {

    public Facebook(String appId) {
    }

    public void setAccessToken(String token) {
    }

    public void setAccessExpires(long timestampInMsec) {
    }

    public void authorizeCallback(int requestCode, int resultCode, Intent data) {
    }
}
