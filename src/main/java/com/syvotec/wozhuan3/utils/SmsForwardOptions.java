/*
 * Binds one forwarding-options panel, with check boxes for the SMS, web, net, wx and email
 * channels and a target field for each channel except web, and moves data between it and an
 * IncludeTargetsBean. bindViews must run first: it looks up every view inside the given container,
 * attaches the listeners and sets channel visibility, and every other instance method reads the
 * fields it fills. Checking a box reveals that channel's target layout, and checking web first
 * requires a registered user. applyTargets loads a bean into the views, isValid checks the
 * entries, and buildTargets reads them back into a new bean.
 */
package com.syvotec.wozhuan3.utils;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanrensms.app.R;
import com.lanrensms.base.util.ChoiceDialog;
import com.syvotec.wozhuan3.domain.IncludeTargetsBean;
import com.syvotec.wozhuan3.validation.StringUtils;
import com.syvotec.wozhuan3.ui.account.EditRegisterActivity;
import com.syvotec.wozhuan3.ui.rule.ChooseNetNumbersActivity;
import com.syvotec.wozhuan3.ui.rule.EditFwdByNetActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * SMS转发选项界面，包括界面初始化、数据校验以及页面与对象之间的数据传递
 */
public class SmsForwardOptions {
    /**
     * These view fields stay null until bindViews fills them from the panel's container view.
     */
    private CheckBox smsCheckBox;
    private CheckBox webCheckBox;
    private CheckBox netCheckBox;
    private CheckBox wxCheckBox;
    private CheckBox emailCheckBox;
    private EditText netTargetEdit;
    private EditText wxTargetEdit;
    private EditText emailTargetEdit;
    private TextView smsTargetView;
    private RelativeLayout toLayout;
    private RelativeLayout netLayout;
    private RelativeLayout wxLayout;
    private RelativeLayout emailLayout;
    private TextView chooseNetButton;
    private TextView fwdByNetButton;

    /**
     * 确保在web转发前，用户已经注册
     */
    private static boolean ensureRegistered(Activity activity) {
        // The dialog does not block, so this returns false at once; choosing button index 0 later
        // opens EditRegisterActivity, and the web listener unticks its box straight away.
        if (!RegisterManager.hasUserInfo(activity, true)) {
            ChoiceDialog.showConfirm(activity, R.string.confirm_title, R.string.not_registered_desc,
                    new ChoiceDialog.ChoiceListener() {
                        @Override
                        public void onChoice(int whichButton) {
                            if (whichButton == 0) {
                                Intent intent = new Intent(activity, EditRegisterActivity.class);
                                activity.startActivity(intent);
                            }
                        }
                    }
            );
            return false;
        }
        return true;
    }

    /*
     * 把文本以空格间隔转成token列表
     */

    public static ArrayList<String> splitTokens(TextView view) {
        // The text is trimmed, and blank text yields null rather than an empty list. Splitting is
        // on a single space, so "a  b" gives the three tokens "a", "" and "b".
        String targets = view.getText().toString().trim();
        if (targets.length() == 0) {
            return null;
        }
        List<String> toList = Arrays.asList(targets.split(" "));
        ArrayList<String> tokens = new ArrayList<>();
        tokens.addAll(toList);

        return tokens;
    }


    /**
     * Has an empty body; bindViews calls it last, so it has no effect on the panel.
     */
    private static void emptyHook(Activity activity) {
    }

    /**
     * CompoundButton fires these listeners only when the checked state actually changes, so a
     * layout's visibility follows its box only after a change, such as one made by applyTargets.
     */
    private void bindListeners(final Activity activity) {
        smsCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (isChecked) {
                    toLayout.setVisibility(View.VISIBLE);
                } else {
                    toLayout.setVisibility(View.GONE);
                }
            }
        });

        webCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (isChecked) {
                    // Unticking from inside the listener fires it again with false, which this
                    // handler ignores, so there is no loop. applyTargets with web set also reaches
                    // here and can show the registration dialog.
                    if (!ensureRegistered(activity)) {
                        webCheckBox.setChecked(false);
                    }
                }
            }
        });

        netCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (isChecked) {
                    netLayout.setVisibility(View.VISIBLE);
                } else {
                    netLayout.setVisibility(View.GONE);
                }
            }
        });

        wxCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (isChecked) {
                    wxLayout.setVisibility(View.VISIBLE);
                } else {
                    wxLayout.setVisibility(View.GONE);
                }
            }
        });

        emailCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (isChecked) {
                    emailLayout.setVisibility(View.VISIBLE);
                } else {
                    emailLayout.setVisibility(View.GONE);
                }
            }
        });

        chooseNetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, ChooseNetNumbersActivity.class);
                intent.putExtra("singleSelectionMode", false);
                // The selection comes back to the activity's onActivityResult under request code
                // 2028, not to this class.
                activity.startActivityForResult(intent, 2028);
            }
        });

        fwdByNetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, EditFwdByNetActivity.class);
                activity.startActivity(intent);
            }
        });

    }

    private void showNetOptionsIfAllowed(Activity activity) {
        // This only shows the wx and net boxes; it never hides them.
        if (SmsAppHelper.hasChannelPrefix(activity)) {
            wxCheckBox.setVisibility(View.VISIBLE);
            netCheckBox.setVisibility(View.VISIBLE);
        }
    }

    private void hideRestrictedOptions(Activity activity) {
        // bindViews runs this after showNetOptionsIfAllowed, so on a simple channel these boxes
        // end up hidden even if the previous step made wx and net visible.
        if (SmsAppHelper.isSimpleChannel(activity))  {
            netCheckBox.setVisibility(View.GONE);
            webCheckBox.setVisibility(View.GONE);
            emailCheckBox.setVisibility(View.GONE);
            wxCheckBox.setVisibility(View.GONE);
        }
    }

    public TextView getSmsTargetView() {
        return smsTargetView;
    }

    public EditText getNetTargetEdit() {
        return netTargetEdit;
    }

    public EditText getWxTargetEdit() {
        return wxTargetEdit;
    }

    /**
     * Target texts are trimmed and saved even when their channel is unchecked. Web stores only its
     * flag, because it has no target field.
     */
    public IncludeTargetsBean buildTargets() {
        IncludeTargetsBean bean = new IncludeTargetsBean();
        bean.setFwdToSMS(smsCheckBox.isChecked());
        bean.setFwdToSMSTargets(smsTargetView.getText().toString().trim());

        bean.setFwdToWeb(webCheckBox.isChecked());

        bean.setFwdToWx(wxCheckBox.isChecked());
        bean.setFwdToWxTargets(wxTargetEdit.getText().toString().trim());
        bean.setFwdToNet(netCheckBox.isChecked());
        bean.setFwdToNetTargets(netTargetEdit.getText().toString().trim());
        bean.setFwdToEmail(emailCheckBox.isChecked());
        bean.setFwdToEmailTargets(emailTargetEdit.getText().toString().trim());
        return bean;
    }

    /**
     * Every view is looked up inside the parentResId container, so that container must hold all of
     * these ids. The calls after the lookups set listeners before visibility, and the restriction
     * step runs after the allowance step.
     */
    public void bindViews(final Activity activity, int parentResId) {
        View parentView = activity.findViewById(parentResId);

        smsCheckBox = (CheckBox) parentView.findViewById(R.id.cbFwdBySMS);
        toLayout = (RelativeLayout)parentView.findViewById(R.id.llTo);
        netCheckBox = (CheckBox) parentView.findViewById(R.id.cbFwdByNet);
        webCheckBox = (CheckBox) parentView.findViewById(R.id.cbFwdToWeb);
        netLayout = (RelativeLayout)parentView.findViewById(R.id.llFwdNet);
        wxCheckBox = (CheckBox) parentView.findViewById(R.id.cbFwdWx);
        wxLayout = (RelativeLayout)parentView.findViewById(R.id.llFwdWx);
        emailCheckBox = (CheckBox)parentView.findViewById(R.id.cbFwdToEmailAddresses);
        emailLayout = (RelativeLayout)parentView.findViewById(R.id.llToEmailAddresses);
        smsTargetView = (TextView) parentView.findViewById(R.id.etFwdTo);
        netTargetEdit = (EditText) parentView.findViewById(R.id.etTargetFwdNet);
        wxTargetEdit = (EditText) parentView.findViewById(R.id.etTargetFwdWx);
        emailTargetEdit = (EditText) parentView.findViewById(R.id.etTargetToEmailAddresses);
        chooseNetButton = (TextView) parentView.findViewById(R.id.btnChooseNet);
        fwdByNetButton = (TextView) parentView.findViewById(R.id.btnFwdByNet);

        bindListeners(activity);
        showNetOptionsIfAllowed(activity);
        hideRestrictedOptions(activity);
        emptyHook(activity);
    }

    public boolean isValid() {
        // Web needs no target text, so a panel with only web checked passes once the target checks
        // below are done.
        boolean hasTargets = smsCheckBox.isChecked() || webCheckBox.isChecked() || netCheckBox.isChecked() || wxCheckBox.isChecked() || emailCheckBox.isChecked();
        if (!hasTargets) {
            return false;
        }

        // Example: SMS is checked and its field holds "  ", so it is blank and the method returns
        // false; an unchecked channel's field is not inspected.
        if (smsCheckBox.isChecked() && StringUtils.isBlank(smsTargetView.getText().toString())) {
            return false;
        }
        if (wxCheckBox.isChecked() && StringUtils.isBlank(wxTargetEdit.getText().toString())) {
            return false;
        }
        if (netCheckBox.isChecked() && StringUtils.isBlank(netTargetEdit.getText().toString())) {
            return false;
        }
        if (emailCheckBox.isChecked() && StringUtils.isBlank(emailTargetEdit.getText().toString())) {
            return false;
        }

        return true;
    }

    /**
     * Each setChecked may fire the listeners above, which updates the layouts and, for web, can
     * prompt for registration.
     */
    public void applyTargets(IncludeTargetsBean targets) {
        smsCheckBox.setChecked(targets.isFwdToSMS());
        smsTargetView.setText(targets.getFwdToSMSTargets());

        webCheckBox.setChecked(targets.isFwdToWeb());
        wxCheckBox.setChecked(targets.isFwdToWx());
        wxTargetEdit.setText(targets.getFwdToWxTargets());

        netCheckBox.setChecked(targets.isFwdToNet());
        netTargetEdit.setText(targets.getFwdToNetTargets());

        emailCheckBox.setChecked(targets.isFwdToEmail());
        emailTargetEdit.setText(targets.getFwdToEmailTargets());
    }



}
