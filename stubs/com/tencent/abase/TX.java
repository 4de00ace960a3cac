// Stand-in for the base library's TX entry point: it keeps the activity's application context.
package com.tencent.abase;

import android.app.Activity;
import android.content.Context;

public class TX
{
    public static final TX Instance = new TX();

    public Context AppContext = null;

    public void Initialize(Activity activity)
    {
        AppContext = activity.getApplicationContext();
    }
}
