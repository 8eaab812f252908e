/*
 * Shows the advanced forwarding settings screen, a list of rows that each open their own settings
 * screen when clicked. In onCreate the layout is inflated and the rows are bound.
 * refreshItemVisibility then hides the rows that the current channel or edition does not offer,
 * and disables two rows when the app is disabled. Most rows open their screen directly. The web
 * row first checks web credentials on a background thread, and the MMS row opens its screen only
 * when SmsAppHelper.isKitKatOrLater passes.
 */
package com.syvotec.wozhuan3.ui.misc;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import com.lanrensms.app.R;
import com.lanrensms.base.BaseSubActivity;
import com.lanrensms.base.util.ChoiceDialog;
import com.syvotec.wozhuan3.App;
import com.syvotec.wozhuan3.ui.account.EditRegisterActivity;
import com.syvotec.wozhuan3.ui.email.EditEmailActivity;
import com.syvotec.wozhuan3.ui.wx.EditFwdWxActivity;
import com.syvotec.wozhuan3.utils.DebugLog;
import com.syvotec.wozhuan3.utils.SmsAppHelper;
import com.syvotec.wozhuan3.utils.WebForwarder;

public class AdvanceSettingsActivity extends BaseSubActivity {

    @BindView(R.id.rlSMSFwdRetry)
    RelativeLayout rlSMSFwdRetry;

    @BindView(R.id.rlFwdContent)
    RelativeLayout rlFwdContent;

    @BindView(R.id.rlMessageIn)
    RelativeLayout rlMessageIn;

    @BindView(R.id.rlNotify)
    RelativeLayout rlNotify;

    @BindView(R.id.rlHistory)
    RelativeLayout rlHistory;

    @BindView(R.id.rlMmsFwdSettings)
    RelativeLayout rlMmsFwdSettings;

    @BindView(R.id.rlSMSFwdByNet)
    RelativeLayout rlSMSFwdByNet;

    @BindView(R.id.rlSMSFwdWeb)
    RelativeLayout rlSMSFwdWeb;

    @BindView(R.id.rlSMSFwdMail)
    RelativeLayout rlSMSFwdMail;

    @BindView(R.id.rlSMSFwdWx)
    RelativeLayout rlSMSFwdWx;

    @BindView(R.id.rlMissedCallFwd)
    RelativeLayout rlMissedCallFwd;

    @BindView(R.id.rlLowBatteryFwd)
    RelativeLayout rlLowBatteryFwd;

    @BindView(R.id.rlFwdNotif)
    RelativeLayout rlFwdNotif;

    /**
     * Only disables and never re-enables, so when App.isAppDisabled is false both rows keep their
     * current state. A disabled row stays visible, but Android does not deliver its clicks, so its
     * handler does not run.
     */
    private void updateFwdItemsEnabled() {
        if (App.isAppDisabled(this)) {
            rlMissedCallFwd.setEnabled(false);
            rlLowBatteryFwd.setEnabled(false);
        }
    }

    /**
     * The two checks are independent. The web row is hidden when the channel lacks prefix B, and
     * the missed-call row is hidden on the isProEnUltimate edition, so both can be hidden at once.
     */
    private void hideUnsupportedItems() {
        if (!SmsAppHelper.hasChannelPrefixB(this)) {
            rlSMSFwdWeb.setVisibility(View.GONE);
        }
        if (SmsAppHelper.isProEnUltimate(this)) {
            rlMissedCallFwd.setVisibility(View.GONE);
        }
    }

    /**
     * Each pass only sets GONE or disabled and none restores a row, so their order does not change
     * the result. Example: a simple channel that also fails hasChannelPrefixB sets rlSMSFwdWeb
     * GONE twice and ends with six rows hidden. A non-simple channel with prefix B that is not
     * isProEnUltimate hides nothing.
     */
    private void refreshItemVisibility() {
        hideItemsForMode();
        hideUnsupportedItems();
        updateFwdItemsEnabled();
    }

    /**
     * On a simple channel, hides the Wx, missed-call, notification-forward, mail, low-battery and
     * web rows. The retry, content, message-in, notify, history, MMS and by-net rows stay visible.
     */
    private void hideItemsForMode() {
        if (SmsAppHelper.isSimpleChannel(this)) {
            rlSMSFwdWx.setVisibility(View.GONE);
            rlMissedCallFwd.setVisibility(View.GONE);
            rlFwdNotif.setVisibility(View.GONE);
            rlSMSFwdMail.setVisibility(View.GONE);
            rlLowBatteryFwd.setVisibility(View.GONE);
            rlSMSFwdWeb.setVisibility(View.GONE);
        }
    }

    /**
     * Runs WebForwarder.isWebCredentialsSet on an io scheduler thread and passes its single result
     * to handleRegistrationCheck on the main thread, where dialogs and activity starts are made.
     * An error from the check is only logged through DebugLog, so the click then shows nothing.
     */
    public void openWebForward() {
        Observable.create(new ObservableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(ObservableEmitter<Boolean> emitter) {
                emitter.onNext(WebForwarder
                        .isWebCredentialsSet(AdvanceSettingsActivity.this));
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean b) {
                        handleRegistrationCheck(b);
                    }
                }, e -> DebugLog.logError("", e));
    }

    /**
     * A false result shows a confirmation dialog instead of the web screen, and a true result
     * opens EditWebActivity at once.
     */
    public void handleRegistrationCheck(Boolean b) {
        if (!b) {
            ChoiceDialog.showConfirmDialog(
                    AdvanceSettingsActivity.this,
                    R.string.confirm_title,
                    R.string.not_registered_desc,
                    new ChoiceDialog.ChoiceListener() {
                        @Override
                        public void onChoice(int optionIndex) {
                            // Only option index 0 opens EditRegisterActivity. Any other index
                            // leaves this screen as it is.
                            if (optionIndex == 0) {
                                Intent intent = new Intent(AdvanceSettingsActivity.this,
                                        EditRegisterActivity.class);
                                startActivity(intent);
                            }
                        }
                    });
        } else {
            Intent intent = new Intent(AdvanceSettingsActivity.this, EditWebActivity.class);
            startActivity(intent);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @OnClick(R.id.rlFwdContent)
    public void onClickFwdContent() {
        Intent intent = new Intent(AdvanceSettingsActivity.this, EditFwdContentActivity.class);
        startActivity(intent);
    }

    @OnClick(R.id.rlSMSFwdMail)
    public void onClickFwdMail() {
        Intent intent = new Intent(AdvanceSettingsActivity.this, EditEmailActivity.class);
        startActivity(intent);
    }

    @OnClick(R.id.rlSMSFwdRetry)
    public void onClickFwdRetry() {
        Intent intent = new Intent(AdvanceSettingsActivity.this, EditRetryActivity.class);
        startActivity(intent);
    }

    @OnClick(R.id.rlSMSFwdWeb)
    public void onClickFwdWeb() {
        openWebForward();
    }

    @OnClick(R.id.rlSMSFwdWx)
    public void onClickFwdWx() {
        Intent intent = new Intent(AdvanceSettingsActivity.this, EditFwdWxActivity.class);
        startActivity(intent);
    }

    @OnClick(R.id.rlLowBatteryFwd)
    public void onClickLowBatteryFwd() {
        Intent intent = new Intent(AdvanceSettingsActivity.this,
                EditLowBatteryFwdSettingsActivity.class);
        startActivity(intent);
        // Called right after startActivity so the slide_in and stay_x pair applies to this
        // transition. The missed-call and notification-forward rows use the same pair.
        overridePendingTransition(R.anim.slide_in, R.anim.stay_x);
    }

    @OnClick(R.id.rlFwdNotif)
    public void onClickRlFwdNotif() {
        Intent intent = new Intent(AdvanceSettingsActivity.this,
                EditNotifFwdSettingsActivity.class);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in, R.anim.stay_x);
    }

    @OnClick(R.id.rlHistory)
    public void onClickRlHistory() {
        Intent intent = new Intent(AdvanceSettingsActivity.this, EditHistoryActivity.class);
        startActivity(intent);
    }

    @OnClick(R.id.rlMessageIn)
    public void onClickRlMessageIn() {
        Intent intent = new Intent(AdvanceSettingsActivity.this, EditMessageInActivity.class);
        startActivity(intent);
    }

    @OnClick(R.id.rlMissedCallFwd)
    public void onClickRlMissedCallFwd() {
        Intent intent = new Intent(AdvanceSettingsActivity.this,
                EditMissedCallFwdSettingsActivity2.class);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in, R.anim.stay_x);
    }

    @OnClick(R.id.rlMmsFwdSettings)
    public void onClickRlMmsFwdSettings() {
        // When the platform check fails, no settings screen opens; only the incompatibility dialog
        // is shown.
        if (SmsAppHelper.isKitKatOrLater(this)) {
            Intent intent = new Intent(this, EditMmsFwdSettingsActivity.class);
            startActivity(intent);
        } else {
            ChoiceDialog.showConfirmDialog(
                    this,
                    R.string.confirm_title,
                    R.string.confirm_mms_not_compatible,
                    new ChoiceDialog.ChoiceListener() {
                        // No choice in this dialog leads to any further action.
                        @Override
                        public void onChoice(int optionIndex) {
                        }
                    });
        }
    }

    @OnClick(R.id.rlNotify)
    public void onClickRlNotify() {
        startActivity(new Intent(this, EditNotifyActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set and the ButterKnife fields are bound before super.onCreate, so the
        // rows already exist when the base class runs.
        setContentView(R.layout.activity_settings_advance);
        ButterKnife.bind(this);
        super.onCreate(savedInstanceState);
        this.setTitle(getString(R.string.navSMSFwdAdvance));

        // Must follow ButterKnife.bind, because the visibility passes dereference the bound row
        // fields and would throw on null.
        refreshItemVisibility();
    }

    @Override
    protected int getToolbarId() {
        return R.id.toolbar;
    }
}
