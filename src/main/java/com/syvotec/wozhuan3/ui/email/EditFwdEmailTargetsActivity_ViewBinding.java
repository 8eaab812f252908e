/*
 * Wires the activity's views and click handlers from the given root view. It sets the list, input
 * and empty-text fields, and sends clicks on the insert and save buttons to
 * onClickInputNewEmailAddress and onClickSave through debouncing listeners. unbind undoes all of
 * this and may run only once.
 */
package com.syvotec.wozhuan3.ui.email;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lanrensms.app.R;

public class EditFwdEmailTargetsActivity_ViewBinding implements Unbinder {
  private EditFwdEmailTargetsActivity target;

  private View insertButton;

  private View saveButton;

  /**
   * Each required lookup throws if the id is missing or has the wrong type; the description string
   * names the field or method in that error.
   */
  @UiThread
  public EditFwdEmailTargetsActivity_ViewBinding(final EditFwdEmailTargetsActivity target,
      View source) {
    this.target = target;

    View view;
    target.lvEmailAddressList = Utils.findRequiredViewAsType(source, R.id.lvEmailAddressList, "field 'lvEmailAddressList'", ListView.class);
    target.etInputNewEmailaddressList = Utils.findRequiredViewAsType(source, R.id.etInputNewEmailaddressList, "field 'etInputNewEmailaddressList'", EditText.class);
    target.tvAutoEmptyEmailList = Utils.findRequiredViewAsType(source, R.id.tvAutoEmptyEmailList, "field 'tvAutoEmptyEmailList'", TextView.class);
    view = Utils.findRequiredView(source, R.id.btnInsertNewEmailaddressList, "method 'onClickInputNewEmailAddress'");
    insertButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickInputNewEmailAddress();
      }
    });
    view = Utils.findRequiredView(source, R.id.tvSaveEmailaddressLists, "method 'onClickSave'");
    saveButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickSave();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    EditFwdEmailTargetsActivity target = this.target;
    // target is cleared on the first call, so a second unbind throws here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.lvEmailAddressList = null;
    target.etInputNewEmailaddressList = null;
    target.tvAutoEmptyEmailList = null;

    // Detaching the listeners means the buttons no longer hold the activity through their
    // anonymous handlers.
    insertButton.setOnClickListener(null);
    insertButton = null;
    saveButton.setOnClickListener(null);
    saveButton = null;
  }
}
