/*
 * Assigns the fragment's annotated view fields from views looked up by id in the inflated layout,
 * and clears them again. The constructor fails if any view is missing or has the wrong type.
 * unbind nulls every field and may run only once.
 */
package com.syvotec.wozhuan3.ui.main.logs;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.lanrensms.app.R;

public class SMSInFragment_ViewBinding implements Unbinder {
  private SMSInFragment target;

  @UiThread
  public SMSInFragment_ViewBinding(SMSInFragment target, View source) {
    this.target = target;

    target.lvSMSIn = Utils.findRequiredViewAsType(source, R.id.lvSMSIn, "field 'lvSMSIn'", SMSInListView.class);
    target.tvAutoEmptyIn = Utils.findRequiredViewAsType(source, R.id.tvAutoEmptyIn, "field 'tvAutoEmptyIn'", TextView.class);
    target.fab = Utils.findRequiredViewAsType(source, R.id.fab, "field 'fab'", FloatingActionButton.class);
    target.tvBtnShowVideo = Utils.findRequiredViewAsType(source, R.id.tvBtnShowVideo, "field 'tvBtnShowVideo'", TextView.class);
    target.llSmsFab = Utils.findRequiredViewAsType(source, R.id.llSmsFab, "field 'llSmsFab'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SMSInFragment target = this.target;
    // target is cleared on the first call, so a second unbind throws rather than passing silently.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.lvSMSIn = null;
    target.tvAutoEmptyIn = null;
    target.fab = null;
    target.tvBtnShowVideo = null;
    target.llSmsFab = null;
  }
}
