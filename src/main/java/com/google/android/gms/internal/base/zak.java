/*
 * Subclass that fixes the superclass constructor argument at 10 and adds no behavior of its own.
 */
package com.google.android.gms.internal.base;

import b.b.g;

public final class zak extends g {
    public zak() {
        super(10);
    }
}
