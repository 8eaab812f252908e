/*
 * Fills the list view's footer fields with views looked up by id in the inflated footer, and
 * clears them on unbind. A missing view or a wrong type fails the constructor, and a second unbind
 * throws.
 */
package com.syvotec.wozhuan3.ui.main.logs;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lanrensms.app.R;

public class SMSInListView_ViewBinding implements Unbinder {
  private SMSInListView target;

  @UiThread
  public SMSInListView_ViewBinding(SMSInListView target, View source) {
    this.target = target;

    target.mProgressBarLoadMore = Utils.findRequiredViewAsType(source, R.id.load_more_progressBar, "field 'mProgressBarLoadMore'", ProgressBar.class);
    target.mLabLoadMore = Utils.findRequiredViewAsType(source, R.id.load_more_lab_view, "field 'mLabLoadMore'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SMSInListView target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mProgressBarLoadMore = null;
    target.mLabLoadMore = null;
  }
}
