/*
 * Binds DisclosureActivity's single disclosure text view by id and fails if the layout lacks it.
 * unbind clears that field once and throws if it is called again.
 */
package com.syvotec.wozhuan3.ui.misc;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lanrensms.app.R;

public class DisclosureActivity_ViewBinding implements Unbinder {
  private DisclosureActivity target;

  @UiThread
  public DisclosureActivity_ViewBinding(DisclosureActivity target, View source) {
    this.target = target;

    target.tvDisclosureContent0 = Utils.findRequiredViewAsType(source, R.id.tvDisclosureContent0, "field 'tvDisclosureContent0'", TextView.class);
  }

  @Override
  @UiThread
  public void unbind() {
    DisclosureActivity target = this.target;
    // Nulling the stored target first is what makes a repeated unbind throw.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvDisclosureContent0 = null;
  }
}
