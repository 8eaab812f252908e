/*
 * Android Dialog subclass that applies R.style.AppTheme by default, or whatever theme resource id
 * is passed to the two-argument constructor.
 */
package com.syvotec.wozhuan3.dialog;

import android.app.Dialog;
import android.content.Context;

import com.lanrensms.app.R;

public class ThemedDialog extends Dialog {

    public ThemedDialog(Context context) {
        this(context, R.style.AppTheme);
    }

    public ThemedDialog(Context context, int themeResId) {
        super(context, themeResId);
    }
}
