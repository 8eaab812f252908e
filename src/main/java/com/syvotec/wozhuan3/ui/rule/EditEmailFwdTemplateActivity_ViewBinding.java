/*
 * ButterKnife binder for EditEmailFwdTemplateActivity. The constructor looks up the
 * default-template check box, the body and subject editors and the preview text by id and assigns
 * them to the activity's fields. It throws if any view is absent or of another type. unbind nulls
 * all four fields so the activity no longer holds the views once it is torn down.
 */
package com.syvotec.wozhuan3.ui.rule;

import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lanrensms.app.R;

public class EditEmailFwdTemplateActivity_ViewBinding implements Unbinder {
    private EditEmailFwdTemplateActivity target;

    @UiThread
    public EditEmailFwdTemplateActivity_ViewBinding(EditEmailFwdTemplateActivity target,
                                                    View source) {
        this.target = target;

        target.cbUseDefaultEmailTemplate = Utils.findRequiredViewAsType(source,
                R.id.cbUseDefaultEmailTemplate, "field 'cbUseDefaultEmailTemplate'",
                CheckBox.class);
        target.etEmailFwdTemplateContent = Utils.findRequiredViewAsType(source,
                R.id.etEmailFwdTemplateContent, "field 'etEmailFwdTemplateContent'",
                EditText.class);
        target.tvPreviewEmailTemplateContent = Utils.findRequiredViewAsType(source,
                R.id.tvPreviewEmailTemplateContent, "field 'tvPreviewEmailTemplateContent'",
                TextView.class);
        target.etEmailFwdTemplateSubject = Utils.findRequiredViewAsType(source,
                R.id.etEmailFwdTemplateSubject, "field 'etEmailFwdTemplateSubject'",
                EditText.class);
    }

    @Override
    public void unbind() {
        EditEmailFwdTemplateActivity target = this.target;
        // Clearing target before the null check makes repeated unbind calls harmless.
        this.target = null;
        if (target != null) {
            target.cbUseDefaultEmailTemplate = null;
            target.etEmailFwdTemplateContent = null;
            target.tvPreviewEmailTemplateContent = null;
            target.etEmailFwdTemplateSubject = null;
        }
    }
}
