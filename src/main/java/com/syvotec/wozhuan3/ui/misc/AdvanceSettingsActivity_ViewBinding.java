/*
 * Connects AdvanceSettingsActivity to its inflated view tree. The constructor looks up thirteen
 * row views by id and stores each in the matching activity field. For twelve of them it also
 * installs a DebouncingOnClickListener that calls the activity's click handler, and it keeps those
 * twelve views in its own fields. unbind reverses this: it clears the activity's fields, then
 * removes and forgets each listener, and it may run only once per binding.
 */
package com.syvotec.wozhuan3.ui.misc;

import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lanrensms.app.R;

public class AdvanceSettingsActivity_ViewBinding implements Unbinder {
  /**
   * The bound activity. It becomes null in unbind, which is how a second unbind call is detected.
   */
  private AdvanceSettingsActivity activity;

  /**
   * Kept only so unbind can remove the listener from the exact view it was set on. rlSMSFwdByNet
   * has no entry here because it never gets a listener.
   */
  private View rlSMSFwdRetryView;
  private View rlFwdContentView;
  private View rlMessageInView;
  private View rlNotifyView;
  private View rlHistoryView;
  private View rlMmsFwdSettingsView;
  private View rlSMSFwdWebView;
  private View rlSMSFwdMailView;
  private View rlSMSFwdWxView;
  private View rlMissedCallFwdView;
  private View rlLowBatteryFwdView;
  private View rlFwdNotifView;

  /**
   * Must run on the UI thread. findRequiredView throws an exception carrying the field-and-method
   * description if source lacks the id, so a layout missing any of these rows fails at binding
   * instead of leaving a null field.
   */
  @UiThread
  public AdvanceSettingsActivity_ViewBinding(final AdvanceSettingsActivity activity, View source) {
    this.activity = activity;

    // Reused for each row. Each view is found once, cast-checked to RelativeLayout, stored in the
    // activity, remembered here, and given its listener.
    View view;
    view = Utils.findRequiredView(source, R.id.rlSMSFwdRetry, "field 'rlSMSFwdRetry' and method 'onClickFwdRetry'");
    activity.rlSMSFwdRetry = Utils.castView(view, R.id.rlSMSFwdRetry, "field 'rlSMSFwdRetry'", RelativeLayout.class);
    rlSMSFwdRetryView = view;
    // A DebouncingOnClickListener ignores further clicks until its debounce resets on the main
    // thread, so a fast double tap starts the target screen only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        activity.onClickFwdRetry();
      }
    });
    view = Utils.findRequiredView(source, R.id.rlFwdContent, "field 'rlFwdContent' and method 'onClickFwdContent'");
    activity.rlFwdContent = Utils.castView(view, R.id.rlFwdContent, "field 'rlFwdContent'", RelativeLayout.class);
    rlFwdContentView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        activity.onClickFwdContent();
      }
    });
    view = Utils.findRequiredView(source, R.id.rlMessageIn, "field 'rlMessageIn' and method 'onClickRlMessageIn'");
    activity.rlMessageIn = Utils.castView(view, R.id.rlMessageIn, "field 'rlMessageIn'", RelativeLayout.class);
    rlMessageInView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        activity.onClickRlMessageIn();
      }
    });
    view = Utils.findRequiredView(source, R.id.rlNotify, "field 'rlNotify' and method 'onClickRlNotify'");
    activity.rlNotify = Utils.castView(view, R.id.rlNotify, "field 'rlNotify'", RelativeLayout.class);
    rlNotifyView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        activity.onClickRlNotify();
      }
    });
    view = Utils.findRequiredView(source, R.id.rlHistory, "field 'rlHistory' and method 'onClickRlHistory'");
    activity.rlHistory = Utils.castView(view, R.id.rlHistory, "field 'rlHistory'", RelativeLayout.class);
    rlHistoryView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        activity.onClickRlHistory();
      }
    });
    // The MMS handler may show a dialog instead of a screen, depending on the platform check
    // inside the activity.
    view = Utils.findRequiredView(source, R.id.rlMmsFwdSettings, "field 'rlMmsFwdSettings' and method 'onClickRlMmsFwdSettings'");
    activity.rlMmsFwdSettings = Utils.castView(view, R.id.rlMmsFwdSettings, "field 'rlMmsFwdSettings'", RelativeLayout.class);
    rlMmsFwdSettingsView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        activity.onClickRlMmsFwdSettings();
      }
    });
    // Bound as a field only, with no click handler, so findRequiredViewAsType does the lookup and
    // cast in one step and no view is kept for unbind.
    activity.rlSMSFwdByNet = Utils.findRequiredViewAsType(source, R.id.rlSMSFwdByNet, "field 'rlSMSFwdByNet'", RelativeLayout.class);
    // The web handler starts no screen itself; it triggers the activity's asynchronous credentials
    // check.
    view = Utils.findRequiredView(source, R.id.rlSMSFwdWeb, "field 'rlSMSFwdWeb' and method 'onClickFwdWeb'");
    activity.rlSMSFwdWeb = Utils.castView(view, R.id.rlSMSFwdWeb, "field 'rlSMSFwdWeb'", RelativeLayout.class);
    rlSMSFwdWebView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        activity.onClickFwdWeb();
      }
    });
    view = Utils.findRequiredView(source, R.id.rlSMSFwdMail, "field 'rlSMSFwdMail' and method 'onClickFwdMail'");
    activity.rlSMSFwdMail = Utils.castView(view, R.id.rlSMSFwdMail, "field 'rlSMSFwdMail'", RelativeLayout.class);
    rlSMSFwdMailView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        activity.onClickFwdMail();
      }
    });
    view = Utils.findRequiredView(source, R.id.rlSMSFwdWx, "field 'rlSMSFwdWx' and method 'onClickFwdWx'");
    activity.rlSMSFwdWx = Utils.castView(view, R.id.rlSMSFwdWx, "field 'rlSMSFwdWx'", RelativeLayout.class);
    rlSMSFwdWxView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        activity.onClickFwdWx();
      }
    });
    view = Utils.findRequiredView(source, R.id.rlMissedCallFwd, "field 'rlMissedCallFwd' and method 'onClickRlMissedCallFwd'");
    activity.rlMissedCallFwd = Utils.castView(view, R.id.rlMissedCallFwd, "field 'rlMissedCallFwd'", RelativeLayout.class);
    rlMissedCallFwdView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        activity.onClickRlMissedCallFwd();
      }
    });
    view = Utils.findRequiredView(source, R.id.rlLowBatteryFwd, "field 'rlLowBatteryFwd' and method 'onClickLowBatteryFwd'");
    activity.rlLowBatteryFwd = Utils.castView(view, R.id.rlLowBatteryFwd, "field 'rlLowBatteryFwd'", RelativeLayout.class);
    rlLowBatteryFwdView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        activity.onClickLowBatteryFwd();
      }
    });
    view = Utils.findRequiredView(source, R.id.rlFwdNotif, "field 'rlFwdNotif' and method 'onClickRlFwdNotif'");
    activity.rlFwdNotif = Utils.castView(view, R.id.rlFwdNotif, "field 'rlFwdNotif'", RelativeLayout.class);
    rlFwdNotifView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        activity.onClickRlFwdNotif();
      }
    });
  }

  @Override
  @UiThread
  public void unbind() {
    // The target is read and the field is nulled before anything else, so a repeated call throws
    // IllegalStateException instead of touching cleared views.
    AdvanceSettingsActivity target = this.activity;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.activity = null;

    // Clears all thirteen activity fields, rlSMSFwdByNet included. Any activity code that reads
    // these rows after unbind gets null.
    target.rlSMSFwdRetry = null;
    target.rlFwdContent = null;
    target.rlMessageIn = null;
    target.rlNotify = null;
    target.rlHistory = null;
    target.rlMmsFwdSettings = null;
    target.rlSMSFwdByNet = null;
    target.rlSMSFwdWeb = null;
    target.rlSMSFwdMail = null;
    target.rlSMSFwdWx = null;
    target.rlMissedCallFwd = null;
    target.rlLowBatteryFwd = null;
    target.rlFwdNotif = null;

    // Each anonymous listener references the activity. Detaching them stops the views from keeping
    // the activity reachable after the fields are dropped.
    rlSMSFwdRetryView.setOnClickListener(null);
    rlSMSFwdRetryView = null;
    rlFwdContentView.setOnClickListener(null);
    rlFwdContentView = null;
    rlMessageInView.setOnClickListener(null);
    rlMessageInView = null;
    rlNotifyView.setOnClickListener(null);
    rlNotifyView = null;
    rlHistoryView.setOnClickListener(null);
    rlHistoryView = null;
    rlMmsFwdSettingsView.setOnClickListener(null);
    rlMmsFwdSettingsView = null;
    rlSMSFwdWebView.setOnClickListener(null);
    rlSMSFwdWebView = null;
    rlSMSFwdMailView.setOnClickListener(null);
    rlSMSFwdMailView = null;
    rlSMSFwdWxView.setOnClickListener(null);
    rlSMSFwdWxView = null;
    rlMissedCallFwdView.setOnClickListener(null);
    rlMissedCallFwdView = null;
    rlLowBatteryFwdView.setOnClickListener(null);
    rlLowBatteryFwdView = null;
    rlFwdNotifView.setOnClickListener(null);
    rlFwdNotifView = null;
  }
}
