/*
 * Binds the five annotated fields of NewSMSActivity to views found in the given source view;
 * findRequiredViewAsType fails if a view is missing or has the wrong type. Unbinding drops this
 * binding's reference to the activity.
 */
package com.syvotec.wozhuan3.utm.ui;

import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lanrensms.app.R;

public class NewSMSActivity_ViewBinding implements Unbinder {
  private NewSMSActivity target;

  @UiThread
  public NewSMSActivity_ViewBinding(NewSMSActivity target, View source) {
    this.target = target;

    target.etNewSMSTo = Utils.findRequiredViewAsType(source, R.id.et_newsms_to, "field 'etNewSMSTo'", EditText.class);
    target.etNewSMSContent = Utils.findRequiredViewAsType(source, R.id.et_newsms_content, "field 'etNewSMSContent'", EditText.class);
    target.rlNewSMSUsers = Utils.findRequiredViewAsType(source, R.id.rlNewSMSUsers, "field 'rlNewSMSUsers'", RelativeLayout.class);
    target.rlLastContactSMSUsers = Utils.findRequiredViewAsType(source, R.id.rlLastContactSMSUsers, "field 'rlLastContactSMSUsers'", RelativeLayout.class);
    target.tvBtnTitleSMSNew = Utils.findRequiredViewAsType(source, R.id.tvBtnTitleSMSNew, "field 'tvBtnTitleSMSNew'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
  // Only this binding's reference is cleared; the activity's view fields keep their values.
  target = null;
  }
}
