/*
 * Fragment that creates a helper in onCreate and forwards activity results and resume events to
 * it. The helper field stays null until onCreate runs, so the forwarding calls depend on that
 * lifecycle order.
 */
package com.facebook.s1;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.n;

public class b_2 extends n {
    private a_2 b;

    @Override 
    public void onActivityResult(int i, int i2, Intent intent) {
        super.onActivityResult(i, i2, intent);
        this.b.c(i, i2, intent);
    }

    @Override 
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        this.b = new a_2(this);
    }

    @Override 
    public void onResume() {
        super.onResume();
        this.b.d();
    }
}
