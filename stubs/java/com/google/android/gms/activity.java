// Stand-in for the com.google.android.gms.activity hook that MainActivity.onCreate calls first;
// it does nothing.
package com.google.android.gms;

import android.app.Activity;

public class activity {

    public static void onCreate(Activity activity) {
    }
}
