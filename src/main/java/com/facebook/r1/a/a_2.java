/*
 * Listener for network service discovery registration that holds a requested service name and a
 * second string. If registration fails, or succeeds under a name different from the requested one,
 * it passes the second string to a static call. Both unregistration callbacks do nothing.
 */
package com.facebook.r1.a;

import android.net.nsd.NsdManager;
import android.net.nsd.NsdServiceInfo;

final class a_2 implements NsdManager.RegistrationListener {
    final String a;
    final String b;

    a_2(String str, String str2) {
        this.a = str;
        this.b = str2;
    }

    @Override 
    public void onRegistrationFailed(NsdServiceInfo nsdServiceInfo, int i) {
        b_2.a(this.b);
    }

    @Override 
    public void onServiceRegistered(NsdServiceInfo nsdServiceInfo) {
        if (!this.a.equals(nsdServiceInfo.getServiceName())) {
            b_2.a(this.b);
        }
    }

    @Override 
    public void onServiceUnregistered(NsdServiceInfo nsdServiceInfo) {
    }

    @Override 
    public void onUnregistrationFailed(NsdServiceInfo nsdServiceInfo, int i) {
    }
}
