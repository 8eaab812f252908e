/*
 * Connects SMSConversationFragment to its layout. The constructor finds four views by id in the
 * source view, casts them and stores them in the fragment's fields, and routes clicks on the empty
 * view to onClickEmptyView through a debouncing listener. unbind clears the fields and that
 * listener again, and must be called only once.
 */
package com.syvotec.wozhuan3.utm.ui;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.lanrensms.app.R;
import com.lanrensms.base.ui.StatefulRecyclerView;

public class SMSConversationFragment_ViewBinding implements Unbinder {
  private SMSConversationFragment target;

  /**
   * Kept so unbind can remove the click listener it set.
   */
  private View emptyView;

  @UiThread
  public SMSConversationFragment_ViewBinding(final SMSConversationFragment target, View source) {
    this.target = target;

    View view;
    target.swipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.srLayout, "field 'swipeRefreshLayout'", SwipeRefreshLayout.class);
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.smsconvs_recycler_view, "field 'recyclerView'", StatefulRecyclerView.class);
    // The description text names the field and the method in the error raised when the layout
    // lacks this id.
    view = Utils.findRequiredView(source, R.id.empty_view, "field 'tvEmptyView' and method 'onClickEmptyView'");
    target.tvEmptyView = Utils.castView(view, R.id.empty_view, "field 'tvEmptyView'", TextView.class);
    emptyView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickEmptyView();
      }
    });
    target.fab = Utils.findRequiredViewAsType(source, R.id.fab, "field 'fab'", FloatingActionButton.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SMSConversationFragment target = this.target;
    // A second unbind throws, because the first call clears target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.swipeRefreshLayout = null;
    target.recyclerView = null;
    target.tvEmptyView = null;
    target.fab = null;

    emptyView.setOnClickListener(null);
    emptyView = null;
  }
}
