/*
 * Shows a backup as editable text and restores from text the user pastes in. A "backup" mode, or
 * no mode at all, builds the backup string on an io thread and shows it with the copy button.
 * "restore" mode starts with an empty field and shows the paste and restore buttons. A restore
 * parses the text on an io thread, then on the main thread checks whether a login is needed before
 * applying the settings. Opening the screen marks VIP_FUNC_BACKUPRESTORE as tried, which
 * EditBackupRestoreSettingsActivity reads in onCreate and isVipFeature.
 */
package com.syvotec.wozhuan3.ui.misc;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.lanrensms.app.R;
import com.lanrensms.base.BaseSubActivity;
import com.lanrensms.base.util.ChoiceDialog;
import com.lanrensms.base.utils.ClipboardUtil;
import com.lanrensms.base.utils.TextUtils;
import com.syvotec.wozhuan3.domain.BackupSettings;
import com.syvotec.wozhuan3.ui.account.EditLoginActivity;
import com.syvotec.wozhuan3.utils.BackupUtil;
import com.syvotec.wozhuan3.utils.DbLoginState;
import com.syvotec.wozhuan3.utils.DebugLog;
import com.syvotec.wozhuan3.utils.SmsAppHelper;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import io.reactivex.disposables.Disposable;

public class EditBackupStringActivity extends BaseSubActivity {

    /**
     * These fields are filled by EditBackupStringActivity_ViewBinding and set back to null by its
     * unbind, so they cannot be private.
     */
    @BindView(R.id.etBackupContent)
    EditText etBackupContent;
    @BindView(R.id.btnRestore)
    TextView btnRestore;
    @BindView(R.id.btnCopyString)
    TextView btnCopyString;
    @BindView(R.id.btnPasteString)
    TextView btnPasteString;

    @OnClick
    public void onClickPaste() {
        // Replaces the whole field with the clipboard text rather than inserting it at the cursor.
        String content = ClipboardUtil.pasteText(this);
        etBackupContent.setText(content);
    }

    @OnClick
    public void onClickCopy() {
        ChoiceDialog.showConfirmDialog(this, this.getString(R.string.confirm_title), this.getString(R.string.confirm_backup_local), new ChoiceDialog.ChoiceListener() {
            @Override
            public void onChoice(int choice) {
                if (choice == 0) {
                    // Copies the trimmed field text only after the user confirms with choice 0.
                    ClipboardUtil.copyText(EditBackupStringActivity.this, etBackupContent.getText().toString().trim());
                    Toast.makeText(EditBackupStringActivity.this, R.string.backup_copied, Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    @OnClick
    public void onClickRestore() {
        // An empty field shows a prompt and returns without asking for confirmation.
        if (TextUtils.isEmpty(etBackupContent.getText().toString())) {
            Toast.makeText(this, R.string.need_restore_string, Toast.LENGTH_LONG).show();
            return;
        }
        ChoiceDialog.showConfirmDialogById(this, R.string.confirm_title, R.string.confirm_restore_local, new ChoiceDialog.ChoiceListener() {
            @Override
            public void onChoice(int choice) {
                if (choice != 0) return;
                // Exceptions from parseBackupString end in onError and show restore_failed. A null
                // result does too, because RxJava 2 turns onNext(null) into a NullPointerException
                // delivered to onError. onNext runs on the main thread, so restoreFromSettings can
                // show dialogs.
                Observable.create(new ObservableOnSubscribe<BackupSettings>() {
                    @Override
                    public void subscribe(ObservableEmitter<BackupSettings> emitter) {
                        BackupSettings backupSettings = BackupUtil.parseBackupString(EditBackupStringActivity.this, etBackupContent.getText().toString().trim());
                        emitter.onNext(backupSettings);
                    }
                }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<BackupSettings>() {
                    @Override
                    public void onError(Throwable error) {
                        Toast.makeText(EditBackupStringActivity.this, R.string.restore_failed, Toast.LENGTH_LONG).show();
                        DebugLog.logError("", error);
                    }

                    @Override
                    public void onComplete() {

                    }

                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(BackupSettings backupSettings) {
                        // A false result covers both a failed apply and the login prompt, so in
                        // the login case the prompt and the restore_failed toast both appear.
                        if (restoreFromSettings(backupSettings)) {
                            Toast.makeText(EditBackupStringActivity.this, R.string.success, Toast.LENGTH_LONG).show();
                        } else {
                            Toast.makeText(EditBackupStringActivity.this, R.string.restore_failed, Toast.LENGTH_LONG).show();
                        }
                    }
                });

            }
        });
    }

    /**
     * Returns false for a null target. It also returns false when the backup needs a login and
     * none is active, after offering a dialog that opens EditLoginActivity. Otherwise it returns
     * whatever applyBackupSettings returns.
     */
    private Boolean restoreFromSettings(BackupSettings target) {

        if (target != null) {
            if (BackupUtil.requiresLogin(this, target) && !DbLoginState.isLoggedIn(this)) {
                ChoiceDialog.showConfirmDialogById(this, R.string.confirm_title, R.string.confirm_need_login, new ChoiceDialog.ChoiceListener() {

                    @Override
                    public void onChoice(int choice) {
                        if (choice == 0) {
                            Intent intent = new Intent(EditBackupStringActivity.this, EditLoginActivity.class);
                            EditBackupStringActivity.this.startActivity(intent);
                            EditBackupStringActivity.this.overridePendingTransition(R.anim.slide_in, R.anim.stay_x);
                        }
                    }
                });

            } else {

                return BackupUtil.applyBackupSettings(this, target);
            }

        }// toast by called.
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_backupstring);
        // Binding happens before initContentView, which uses etBackupContent and the buttons.
        ButterKnife.bind(this);
        super.onCreate(savedInstanceState);
        initContentView();
        setTitle(getString(R.string.backup_string));
        // The function is marked as tried each time this screen opens, in either mode.
        SmsAppHelper.markVipFuncTried(this, "VIP_FUNC_BACKUPRESTORE");
    }

    @Override
    protected int getToolbarId() {
        return R.id.toolbar;
    }

    private void initContentView() {
        Intent intent = getIntent();
        String mode = intent.getStringExtra("mode");
        // A null mode counts as backup. A mode other than "backup" or "restore" matches no branch,
        // so all three buttons stay visible and the field keeps its layout text.
        if (mode == null || mode.equals("backup")) {
            Observable.create(new ObservableOnSubscribe<String>() {
                @Override
                public void subscribe(ObservableEmitter<String> emitter) {
                    String backupStr = BackupUtil.buildBackupString(EditBackupStringActivity.this);
                    emitter.onNext(backupStr);
                }
            }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<String>() {

                @Override
                public void onError(Throwable error) {
                    // A failed build is only logged, and the field stays as laid out.
                    DebugLog.logError("", error);
                }

                @Override
                public void onComplete() {
                }

                @Override
                public void onSubscribe(Disposable d) {
                }

                @Override
                public void onNext(String content) {
                    etBackupContent.setText(content);
                }
            });

            // The buttons are hidden at once, before the asynchronous backup string arrives.
            btnRestore.setVisibility(View.GONE);
            btnPasteString.setVisibility(View.GONE);

        } else if (mode.equals("restore")) {
            etBackupContent.setText("");
            btnCopyString.setVisibility(View.GONE);
        }
    }
}
