/*
 * Loads the forwarding switch state, SMS statistics and user rule count, and saves switch changes.
 * Each call runs its storage read or write on the IO scheduler and hands the single emitted value
 * to the view on the main thread. Constructing the presenter registers it with the view, which is
 * what connects the two sides. Errors from any load are logged and not shown. Changing the switch
 * also cancels the notification or starts core services, then sends a local broadcast so other
 * in-process components learn the new value.
 */
package com.syvotec.wozhuan3.ui.main.forwarder;

import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import com.lanrensms.base.utils.PermissionChecker;
import com.syvotec.wozhuan3.domain.SMSStat;
import com.syvotec.wozhuan3.storage.RuleManager;
import com.syvotec.wozhuan3.utils.AutoSwitch;
import com.syvotec.wozhuan3.utils.DebugLog;
import com.syvotec.wozhuan3.utils.FwdStatUtils;
import com.syvotec.wozhuan3.utils.LicenseManager;
import com.syvotec.wozhuan3.utils.NotificationHelper2;
import com.syvotec.wozhuan3.utils.ServiceLauncher;

public class ForwarderPresenterImpl implements ForwarderPresenter {
    private final ForwarderView view;

    /**
     * Hands itself to the view through setPresenter, so creating this object is enough to connect
     * both sides.
     */
    public ForwarderPresenterImpl(ForwarderView view) {
        this.view = view;
        view.setPresenter(this);
    }

    private void showRulesCount(Integer count) {
        view.showRulesCount(count);
    }

    /**
     * Success callback of the stat stream; it already runs on the main thread because of
     * observeOn.
     */
    private void handleStat(SMSStat stat) {
        applyStat(stat);
    }

    private void applyStat(SMSStat stat) {
        try {
            // A null activity means the view is no longer on screen, so nothing is drawn.
            if (view.getContextActivity() == null) {
                return;
            }
            view.showStat(stat);
            // unlicensed users have a monthly quota of 15 forwards
            int left = 15 - stat.getSmsFwdThisMonth();
            // Unlicensed users see their used count and remainder; licensed users get the
            // remainder panel hidden.
            if (!LicenseManager.isLicenseValid(view.getContext())) {
                view.showRemains(stat.getSmsFwdThisMonth(), left);
            } else {
                view.hideRemains(left);
            }
        } catch (Exception e) {
            // Any failure while updating the view is logged and swallowed, so it never reaches the
            // subscriber's error path.
            DebugLog.logError("", e);
        }
    }

    /**
     * Notifies in-process receivers of the new switch value; the same boolean goes under both
     * extra keys, so listeners reading either key get it from one intent.
     */
    private static void sendSwitchBroadcast(Context context, boolean newState) {
        try {
            LocalBroadcastManager lbc = LocalBroadcastManager.getInstance(context);
            Intent i = new Intent("com.syvotec.wozhuan3.FWD_SWITCH_CHANGED");
            i.putExtra("com.syvotec.wozhuan3.FWD_SWITCH_CHANGED", newState);
            i.putExtra("com.syvotec.wozhuan3.FWD_ONGOING_STATE_CHANGED", newState);
            lbc.sendBroadcast(i);
            DebugLog.logDebug(context, "broadcast auto forward switch changed :" + newState);
        } catch (Exception ex) {
            DebugLog.logError("", ex);
        }
    }

    @Override
    public void loadSwitchState() {
        Observable.create(new ObservableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(ObservableEmitter<Boolean> emitter) {
                // Reads the stored switch value on the IO scheduler; showSwitch then runs on the
                // main thread.
                emitter.onNext(AutoSwitch.isAutoSwitchOn(view.getContext()));
            }
        }).
                subscribeOn(Schedulers.io()).
                observeOn(AndroidSchedulers.mainThread()).
                subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean switchOn) {
                        view.showSwitch(switchOn);
                    }
                }, e -> DebugLog.logError("", e));
    }


    @Override
    public void loadSmsStat() {
        // The permission check runs on the caller's thread; without READ_SMS nothing is loaded and
        // the statistics stay as last shown.
        if (!PermissionChecker.hasPermissions(view.getContext(), new String[]{"android.permission.READ_SMS"})) {
            return;
        }
        Observable.create(new ObservableOnSubscribe<SMSStat>() {
            @Override
            public void subscribe(ObservableEmitter<SMSStat> emitter) {
                // Built off the main thread; the result reaches handleStat on the main thread.
                SMSStat stat = FwdStatUtils.buildSmsStat(view.getContext());
                emitter.onNext(stat);
            }
        }).
                subscribeOn(Schedulers.io()).
                observeOn(AndroidSchedulers.mainThread()).
                subscribe(stat -> handleStat(stat), e -> DebugLog.logError("", e));
    }

    @Override
    public void loadRemains() {
        Observable.create(new ObservableOnSubscribe<Integer>() {
            @Override
            public void subscribe(ObservableEmitter<Integer> emitter) {
                // Counts user rules off the main thread; the count feeds the view's rule summary.
                emitter.onNext(RuleManager.countUserRules(view.getContext()));
            }
        }).
                subscribeOn(Schedulers.io()).
                observeOn(AndroidSchedulers.mainThread()).
                subscribe(integer -> showRulesCount(integer), e -> DebugLog.logError("", e));
    }

    @Override
    public void updateSwitch(final boolean newState) {
        // The context is taken once on the calling thread and reused by both the save step and the
        // follow-up steps.
        final Context context = view.getContext();
        Observable.create(new ObservableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(ObservableEmitter<Boolean> emitter) {
                // Persists newState; the consumer below does not look at the emitted saved flag.
                emitter.onNext(AutoSwitch.setAutoSwitch(newState, context));
            }
        }).
                subscribeOn(Schedulers.io()).
                observeOn(AndroidSchedulers.mainThread()).
                subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean saved) {
                        // Shows newState once the save step emits, then applies side effects in
                        // order: off cancels the notification, on starts core services, and the
                        // broadcast always goes out last.
                        view.showSwitch(newState);
                        if (!newState) {
                            NotificationHelper2.cancelNotification(context);
                        } else {
                            ServiceLauncher.startCoreServices(context);
                        }
                        sendSwitchBroadcast(context, newState);
                    }
                }, e -> DebugLog.logError("", e));
    }

}
