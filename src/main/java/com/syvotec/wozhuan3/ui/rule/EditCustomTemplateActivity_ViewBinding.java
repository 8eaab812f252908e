/*
 * Binds the two view fields of EditCustomTemplateActivity from a layout root, in ButterKnife's
 * binder form. The constructor looks up each id and fails if a view is missing or of the wrong
 * type. unbind clears both fields, and it does nothing after the first call because the target is
 * dropped first.
 */
package com.syvotec.wozhuan3.ui.rule;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lanrensms.app.R;

public class EditCustomTemplateActivity_ViewBinding implements Unbinder {
    private EditCustomTemplateActivity target;

    @UiThread
    public EditCustomTemplateActivity_ViewBinding(EditCustomTemplateActivity target, View source) {
        this.target = target;

        target.etCustomTemplate = Utils.findRequiredViewAsType(source, R.id.etCustomTemplate, "field 'etCustomTemplate'", EditText.class);
        target.tvTestResult = Utils.findRequiredViewAsType(source, R.id.tvTestResult, "field 'tvTestResult'", TextView.class);
    }

    @Override
    public void unbind() {
        EditCustomTemplateActivity target = this.target;
        this.target = null;
        if (target != null) {
            target.etCustomTemplate = null;
            target.tvTestResult = null;
        }
    }
}
