/*
 * Shows a features screen whose rows open settings activities, a confirmation dialog or an
 * external web page. refreshItems finds each row through the host activity's view tree and wires
 * it. It runs from onActivityCreated and again from every onResume, so listeners and visibility
 * are reapplied whenever the screen comes back. Several rows depend on channel or edition checks
 * from SmsAppHelper, which either hide them or send them to a different page. Confirmations go
 * through ChoiceDialog, where only choice index 0 goes on; web pages open through an ACTION_VIEW
 * intent or a custom tab.
 */
package com.syvotec.wozhuan3.ui.main.funcs;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.lanrensms.app.R;
import com.lanrensms.base.BaseFragment;
import com.lanrensms.base.util.ChoiceDialog;
import com.syvotec.wozhuan3.App;
import com.syvotec.wozhuan3.ui.misc.EditBackupRestoreSettingsActivity;
import com.syvotec.wozhuan3.ui.misc.EditFwdDailyActivity;
import com.syvotec.wozhuan3.ui.misc.EditLockSettingsActivity;
import com.syvotec.wozhuan3.ui.misc.EditRemoteCmdActivity;
import com.syvotec.wozhuan3.ui.misc.EditRemoteControlActivity;
import com.syvotec.wozhuan3.ui.misc.EditRemoteControlSendCallActivity;
import com.syvotec.wozhuan3.ui.misc.EditRemoteControlSendSMSActivity;
import com.syvotec.wozhuan3.utils.SmsAppHelper;

/**
 * Declares no fields of its own; every click handler calls getHostActivity at click time rather
 * than keeping a reference.
 */
public class FuncsFragment extends BaseFragment {
    /**
     * Wires the lock, backup, remote-control, send-SMS, send-call and remote-command rows to their
     * editing activities. rlNavLock is used without a null check, so the layout must contain it;
     * the other five rows are simply left unbound when the current layout lacks them.
     */
    private void bindVipItems() {
        RelativeLayout rlNavLock = (RelativeLayout) getHostActivity().findViewById(R.id.rlNavLock);
        rlNavLock.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(getHostActivity().getBaseContext(), EditLockSettingsActivity.class);
                startActivity(intent);
            }
        });

        RelativeLayout rlVipBackupSettings = (RelativeLayout) getHostActivity().findViewById(R.id.rlVipBackupSettings);
        if (rlVipBackupSettings != null) {
            rlVipBackupSettings.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    Intent intent = new Intent(getHostActivity().getBaseContext(), EditBackupRestoreSettingsActivity.class);
                    startActivity(intent);

                    // overridePendingTransition applies to the activity start just requested, so
                    // it has to come after startActivity; the lock row above skips it and gets the
                    // default transition.
                    getHostActivity().overridePendingTransition(R.anim.slide_in, R.anim.stay_x);
                }
            });
        }
        RelativeLayout rlVipRemoteControl = (RelativeLayout) getHostActivity().findViewById(R.id.rlVipRemoteControl);
        if (rlVipRemoteControl != null) {
            rlVipRemoteControl.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getHostActivity().getBaseContext(), EditRemoteControlActivity.class);
                    startActivity(intent);
                    getHostActivity().overridePendingTransition(R.anim.slide_in, R.anim.stay_x);
                }
            });
        }

        RelativeLayout rlVipRemoteControlSendSms = (RelativeLayout) getHostActivity().findViewById(R.id.rlVipRemoteControlSendSms);
        if (rlVipRemoteControlSendSms != null) {
            rlVipRemoteControlSendSms.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getHostActivity().getBaseContext(), EditRemoteControlSendSMSActivity.class);
                    startActivity(intent);
                    getHostActivity().overridePendingTransition(R.anim.slide_in, R.anim.stay_x);
                }
            });
        }

        RelativeLayout rlVipRemoteControlSendCall = (RelativeLayout) getHostActivity().findViewById(R.id.rlVipRemoteControlSendCall);
        if (rlVipRemoteControlSendCall != null) {
            rlVipRemoteControlSendCall.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getHostActivity().getBaseContext(), EditRemoteControlSendCallActivity.class);
                    startActivity(intent);
                    getHostActivity().overridePendingTransition(R.anim.slide_in, R.anim.stay_x);
                }
            });
        }
        RelativeLayout rlVipRemoteReply = (RelativeLayout) getHostActivity().findViewById(R.id.rlVipRemoteReply);
        if (rlVipRemoteReply != null) {
            rlVipRemoteReply.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getHostActivity().getBaseContext(), EditRemoteCmdActivity.class);
                    startActivity(intent);
                    getHostActivity().overridePendingTransition(R.anim.slide_in, R.anim.stay_x);
                }
            });
        }
    }

    public static FuncsFragment newInstance() {
        FuncsFragment fragment = new FuncsFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The screen adds no items to the options menu.
        setHasOptionsMenu(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_funcs, container, false);
        App.isAppDisabled(this.getHostActivity());
        // The root is returned unbound; rows are wired later by refreshItems, through the
        // activity's view tree.
        return rootView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Binding starts here rather than in onCreateView because lookups use
        // getHostActivity().findViewById, which only finds this layout once it is attached to the
        // activity.
        refreshItems();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebinding on every resume re-reads the channel and edition checks; setOnClickListener
        // replaces the previous listener, so repeated calls do not stack handlers.
        refreshItems();
    }

    // 语言版
    private void bindProEnItem() {
        // The row is hidden when the install has a foreign channel prefix, is the ultimate English
        // edition or is the Play edition, and a hidden row gets no listener. Otherwise tapping it
        // asks for confirmation and, on index 0, opens the English site.
        RelativeLayout rlProEn = (RelativeLayout) getHostActivity().findViewById(R.id.rlProEn);
        if (SmsAppHelper.hasForeignChannelPrefix(this.getHostActivity()) ||
                SmsAppHelper.isProEnUltimate(this.getHostActivity()) ||
                SmsAppHelper.isPlayEdition(this.getHostActivity())) {
            rlProEn.setVisibility(View.GONE);
        } else {
            rlProEn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ChoiceDialog.showConfirm(getHostActivity(),
                            R.string.confirm_title,
                            R.string.confirm_proEn,
                            new ChoiceDialog.ChoiceListener() {
                                @Override
                                public void onChoice(int index) {
                                    if (index == 0) {
                                        openEnglishSite();
                                    }
                                }
                            });
                }
            });
        }
    }

    /**
     * Opens the fixed English page through an implicit ACTION_VIEW intent rather than a custom
     * tab. startActivity throws when nothing can handle the intent, and the catch turns that into
     * a toast instead of a crash.
     */
    private void openEnglishSite() {
        // 创建一个Uri对象，表示要打开的网页地址
        Uri uri = Uri.parse("https://www.autoforward.example/en/");

        // 创建一个Intent对象，指定动作为ACTION_VIEW，即查看
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);

        try {
            // 启动Intent，打开网页
            startActivity(intent);
        } catch (Exception e) {
            // 如果没有应用程序可以处理此Intent，则显示错误消息
            Toast.makeText(getHostActivity(), R.string.openweb_failed, Toast.LENGTH_LONG).show();
        }
    }


    // 自动回复
    private void bindAutoReplyItem() {
        // rlAutoReply2 is not null-checked, so the layout must contain it; confirmation index 0
        // leads to openAutoReplyWeb and any other index does nothing.
        RelativeLayout rlAutoReply = (RelativeLayout) getHostActivity().findViewById(R.id.rlAutoReply2);
        rlAutoReply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ChoiceDialog.showConfirm(getHostActivity(),
                        R.string.confirm_title,
                        R.string.confirm_autoreply2,
                        new ChoiceDialog.ChoiceListener() {
                            @Override
                            public void onChoice(int index) {
                                if (index == 0) {
                                    openAutoReplyWeb();
                                }
                            }
                        });
            }
        });
    }

    /**
     * The first URI is only a default: the foreign-channel branch below overwrites it before the
     * intent is built, and failure handling matches openEnglishSite.
     */
    private void openAutoReplyWeb() {
        // 创建一个Uri对象，表示要打开的网页地址
        Uri uri = Uri.parse("https://www.autoforward.example/reply/");
        //如果是国际版，跳转到英文版
        if (SmsAppHelper.hasForeignChannelPrefix(getHostActivity())) {
            uri = Uri.parse("https://www.autoforward.example/en/reply");
        }

        // 创建一个Intent对象，指定动作为ACTION_VIEW，即查看
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);

        try {
            // 启动Intent，打开网页
            startActivity(intent);
        } catch (Exception e) {
            // 如果没有应用程序可以处理此Intent，则显示错误消息
            Toast.makeText(getHostActivity(), R.string.openweb_failed, Toast.LENGTH_LONG).show();
        }
    }

    private void bindSmsFwdDailyItem() {
        RelativeLayout rlSMSFwdDaily = (RelativeLayout) getHostActivity().findViewById(R.id.rlSMSFwdDaily);
        rlSMSFwdDaily.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the host activity itself as the context and requests no custom transition,
                // unlike the VIP rows, which use the base context plus slide_in.
                Intent i = new Intent(getHostActivity(), EditFwdDailyActivity.class);
                startActivity(i);
            }
        });
    }

    /**
     * Returns early when the layout has no rlTimer, leaving nothing bound. After confirmation,
     * foreign-channel installs go to the SMS-later page and all others to the timer page; both
     * open in a custom tab.
     */
    private void bindTimerItem() {
        RelativeLayout rlTimer = (RelativeLayout) getHostActivity().findViewById(R.id.rlTimer);
        if (rlTimer == null) {
            return;
        }
        rlTimer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ChoiceDialog.showConfirm(getHostActivity(),
                        R.string.confirm_title,
                        R.string.confirm_smstimer,
                        new ChoiceDialog.ChoiceListener() {
                            @Override
                            public void onChoice(int index) {
                                if (index == 0) {
                                    if (SmsAppHelper.hasForeignChannelPrefix(getHostActivity())) {
                                        openSmsLaterPage();
                                    } else {
                                        openTimerPage();
                                    }
                                }
                            }
                        });
            }
        });
    }

    private void openTimerPage() {
        // Goes through SmsAppHelper.openCustomTab with no try/catch here, unlike the ACTION_VIEW
        // pages above.
        SmsAppHelper.openCustomTab(getHostActivity(), "https://www.autoforward.example/timer/index.html");
    }

    private void openSmsLaterPage() {
        SmsAppHelper.openCustomTab(getHostActivity(), "https://www.autoforward.example/en/smslater/");
    }

    /**
     * Runs after bindSmsFwdDailyItem in refreshItems, so on simple-channel installs the row keeps
     * its listener but is taken out of the layout with GONE. Nothing here sets it back to VISIBLE,
     * so once hidden it stays hidden for the life of this view.
     */
    private void hideSmsFwdDaily() {
        if (SmsAppHelper.isSimpleChannel(getHostActivity())) {
            RelativeLayout rlSMSFwdDaily = (RelativeLayout) getHostActivity().findViewById(R.id.rlSMSFwdDaily);
            rlSMSFwdDaily.setVisibility(View.GONE);
        }

    }

    /**
     * Runs from onActivityCreated and every onResume, and each step looks up its views afresh. For
     * the daily-forward row, binding comes before hiding.
     */
    protected void refreshItems() {
        bindVipItems();
        bindProEnItem();
        bindAutoReplyItem();
        bindSmsFwdDailyItem();
        hideSmsFwdDaily();
        bindTimerItem();
    }
}
