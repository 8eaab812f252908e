/*
 * Connects MainActivity's annotated fields to views found under a source view, and wires the two
 * banner buttons to their click methods; unbind reverses this. The constructor looks up each view
 * by id and fails if it is missing or has the wrong type. It keeps the two clickable views so that
 * unbind can detach their listeners.
 */
package com.syvotec.wozhuan3.ui.main;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.google.android.material.navigation.NavigationView;
import com.lanrensms.app.R;

public class MainActivity_ViewBinding implements Unbinder {
  private MainActivity target;

  private View tvBtnKnowView;

  private View tvBtnSetPermView;

  @UiThread
  public MainActivity_ViewBinding(final MainActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws when the id is missing or the type differs, and the message
    // names the field.
    target.navView = Utils.findRequiredViewAsType(source, R.id.nav_view, "field 'navView'", NavigationView.class);
    target.llTopMessage = Utils.findRequiredViewAsType(source, R.id.llTopMessage, "field 'llTopMessage'", RelativeLayout.class);
    target.tvTopMessage = Utils.findRequiredViewAsType(source, R.id.tvTopMessage, "field 'tvTopMessage'", TextView.class);
    view = Utils.findRequiredView(source, R.id.tvBtnKnow, "field 'tvBtnKnow' and method 'onClickBtnKnow'");
    target.tvBtnKnow = Utils.castView(view, R.id.tvBtnKnow, "field 'tvBtnKnow'", TextView.class);
    tvBtnKnowView = view;
    // DebouncingOnClickListener filters rapid repeat clicks before calling the activity method.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickBtnKnow();
      }
    });
    view = Utils.findRequiredView(source, R.id.tvBtnSetPerm, "field 'tvBtnSetPerm' and method 'onClickSetPerm'");
    target.tvBtnSetPerm = Utils.castView(view, R.id.tvBtnSetPerm, "field 'tvBtnSetPerm'", TextView.class);
    tvBtnSetPermView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickSetPerm();
      }
    });
  }

  /**
   * A second call throws IllegalStateException. Clearing the fields and listeners means the views
   * no longer reach the activity.
   */
  @Override
  public void unbind() {
    MainActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.navView = null;
    target.llTopMessage = null;
    target.tvTopMessage = null;
    target.tvBtnKnow = null;
    target.tvBtnSetPerm = null;

    tvBtnKnowView.setOnClickListener(null);
    tvBtnKnowView = null;
    tvBtnSetPermView.setOnClickListener(null);
    tvBtnSetPermView = null;
  }
}
