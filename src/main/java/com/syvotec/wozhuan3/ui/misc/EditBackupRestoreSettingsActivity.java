/*
 * Shows the stored backup settings and lets the user change them. initBackupViews reads the last
 * backup time and two flags from SettingsStore, where each value is a string, and sets the
 * matching views. Toggling a checkbox writes "true" or "false" back under the same key. The backup
 * and restore buttons open EditBackupStringActivity with a "mode" extra. The older handlers check
 * the network, ask for confirmation and then call BackupUtil, either to back up or to fetch a
 * remote backup, parse it with Gson and apply it. onCreate can close the screen through a dialog
 * when the license check fails and the function is marked as tried.
 */
package com.syvotec.wozhuan3.ui.misc;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.lanrensms.app.R;
import com.lanrensms.base.BaseSubActivity;
import com.lanrensms.base.util.ChoiceDialog;
import com.syvotec.wozhuan3.App;
import com.syvotec.wozhuan3.AppLog;
import com.syvotec.wozhuan3.domain.BackupSettings;
import com.syvotec.wozhuan3.storage.SettingsStore;
import com.syvotec.wozhuan3.utils.Base64Utils;
import com.syvotec.wozhuan3.utils.BackupUtil;
import com.syvotec.wozhuan3.utils.ConnectivityUtils;
import com.syvotec.wozhuan3.utils.DebugLog;
import com.syvotec.wozhuan3.utils.LicenseManager;
import com.syvotec.wozhuan3.utils.RegisterManager;
import com.syvotec.wozhuan3.utils.ResultCallback;
import com.syvotec.wozhuan3.utils.SmsAppHelper;
import com.syvotec.wozhuan3.utils.TimeUtil;

public class EditBackupRestoreSettingsActivity extends BaseSubActivity {
	/**
	 * Each checkbox is given its initial state before its listener is attached, so loading the
	 * stored value never fires a write or a toast. A missing key leaves the box unchecked.
	 */
	private void initBackupViews() {
		String lastTimeObj = SettingsStore.getInstance(this).getValue(this,"BACKUP_LASTTIME");
		if (lastTimeObj != null) {
			// The stored text must be a decimal long, which is formatted as a millisecond time.
			// Any other text makes Long.valueOf throw NumberFormatException.
			long lastTimeLong = Long.valueOf(lastTimeObj);
			String timeStr = TimeUtil.formatDateTimeMillis(this, lastTimeLong);
			final TextView lastTimeObj2 = findViewById(R.id.tvBackupLastTimeDetail);
			if (lastTimeObj2 != null) {
				lastTimeObj2.setText(timeStr);
			} else {
				lastTimeObj2.setText(R.string.not_backuped_yet);
			}
		}

		String backupDailyObj = SettingsStore.getInstance(this).getValue(this,"BACKUP_DAILY");
		CheckBox backupDaily = findViewById(R.id.cbBackupDaily);
		if (backupDailyObj != null) {
			// Boolean.parseBoolean gives true only for "true" in any letter case, so a stored
			// value such as "yes" shows the box unchecked.
			boolean backupDailyCheck = Boolean.parseBoolean(backupDailyObj);
			if (backupDailyCheck) {
				backupDaily.setChecked(true);
			} else {
				backupDaily.setChecked(false);
			}
		} else {
			backupDaily.setChecked(false);
		}

		backupDaily.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
				// String.valueOf writes "true" or "false", which initBackupViews reads back with
				// Boolean.parseBoolean.
				SettingsStore.getInstance(EditBackupRestoreSettingsActivity.this).setValue(EditBackupRestoreSettingsActivity.this,"BACKUP_DAILY", String.valueOf(b));
				Toast.makeText(EditBackupRestoreSettingsActivity.this, R.string.set_backup_daily_ok, Toast.LENGTH_SHORT).show();
			}
		});


		String backupBeforeExitObj = SettingsStore.getInstance(this).getValue(this,"BACKUP_BEFORE_EXIT");
		CheckBox backupBeforeExit = findViewById(R.id.cbBackupBeforeExit);
		if (backupBeforeExitObj != null) {
			boolean backupBeforeExitCheck = Boolean.parseBoolean(backupBeforeExitObj);
			if (backupBeforeExitCheck) {
				backupBeforeExit.setChecked(true);
			} else {
				backupBeforeExit.setChecked(false);
			}
		} else {
			backupBeforeExit.setChecked(false);
		}

		backupBeforeExit.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
				SettingsStore.getInstance(EditBackupRestoreSettingsActivity.this).setValue(EditBackupRestoreSettingsActivity.this,"BACKUP_BEFORE_EXIT", String.valueOf(checked));
				// Only switching the box on calls BackupUtil. Switching it off just stores
				// "false".
				if (checked) {
					BackupUtil.onBackupBeforeExitEnabled(EditBackupRestoreSettingsActivity.this);
				}

				Toast.makeText(EditBackupRestoreSettingsActivity.this, R.string.set_backup_before_exit_ok, Toast.LENGTH_SHORT).show();
			}
		});

	}

	/**
	 * Opens the text screen in "backup" mode, where it builds the backup string and hides its
	 * restore and paste buttons.
	 */
	public void onBackupNow(View view) {
		Intent intent = new Intent(this, EditBackupStringActivity.class);
		intent.putExtra("mode", "backup");
		this.startActivity(intent);
	}

	public void onBackupNow1(View view) {
		// When offline, the handler returns after the toast and no confirmation dialog is shown.
		if (!ConnectivityUtils.isOnline(this)) {
			Toast.makeText(EditBackupRestoreSettingsActivity.this, R.string.network_not_ok, Toast.LENGTH_LONG).show();
			return;
		}
		ChoiceDialog.showConfirmDialog(this, this.getString(R.string.confirm_title), this.getString(R.string.confirm_backup), new ChoiceDialog.ChoiceListener() {
			@Override
			public void onChoice(int choice) {
				// Only choice 0 starts the backup; any other choice closes the dialog with no
				// effect.
				if (choice == 0) {
					AppLog.log("backup now");
					BackupUtil.backupNow(view.getContext());
				}
			}
		});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_backup_restore_settings);
		super.onCreate(savedInstanceState);
		setTitle(getString(R.string.nav_backup_restore_settings));
		initBackupViews();
		// Closes the screen only when the license is invalid and the function is already marked as
		// tried; EditBackupStringActivity sets that mark when it opens. Whatever the user picks in
		// the dialog, finish() is called.
		if (!LicenseManager.isLicenseValid(this)) {
			if (SmsAppHelper.isVipFuncTried(this, "VIP_FUNC_BACKUPRESTORE")) {
				ChoiceDialog.showConfirmDialogById(this, R.string.confirm_title, R.string.confirm_vip_tried, new ChoiceDialog.ChoiceListener() {
					@Override
					public void onChoice(int choice) {
						EditBackupRestoreSettingsActivity.this.finish();
					}
				});
			}
		}

	}

	/**
	 * Opens the text screen in "restore" mode, where the field starts empty and the copy button is
	 * hidden.
	 */
	public void onRestoreNow(View view) {
		Intent intent = new Intent(this, EditBackupStringActivity.class);
		intent.putExtra("mode", "restore");
		this.startActivity(intent);
	}


	public void onRestoreNowOld(View view) {
		if (!ConnectivityUtils.isOnline(this)) {
			Toast.makeText(EditBackupRestoreSettingsActivity.this, R.string.network_not_ok, Toast.LENGTH_LONG).show();
			return;
		}
		ChoiceDialog.showConfirmDialog(this, this.getString(R.string.confirm_title), this.getString(R.string.confirm_restore), new ChoiceDialog.ChoiceListener() {
			@Override
			public void onChoice(int choice) {
				if (choice == 0) {
					restoreFromServer(view);
				}
			}
		});
	}

	/**
	 * Gson instance shared by every instance of this screen and used to parse the fetched backup
	 * in restoreFromServer.
	 */
	static Gson gson = new Gson();

	/**
	 * Stops with a toast when App.isAppDisabled returns true. Otherwise it fetches the remote
	 * backup and, on success, parses it, applies it and refreshes registration, showing a toast at
	 * each stage.
	 */
	private void restoreFromServer(final View view) {

		if (App.isAppDisabled(view.getContext())) {
			Toast.makeText(view.getContext(), R.string.app_disabled, Toast.LENGTH_SHORT).show();
			return;
		}
		AppLog.log("restore now");
		Toast.makeText(view.getContext(), R.string.restore_start, Toast.LENGTH_SHORT).show();
		final EditBackupRestoreSettingsActivity activity = this;
		BackupUtil.fetchRemoteBackup(this, new ResultCallback() {
			@Override
			public void onSuccess(String res) {
				try {
					Toast.makeText(activity, R.string.restore_get_message_ok, Toast.LENGTH_SHORT).show();
					BackupSettings target = null;
					// The response is parsed first as plain JSON. If that throws, it is
					// base64-decoded and parsed again. If the second parse also throws, the outer
					// catch shows restore_failed.
					try {
						target = gson.fromJson(res, BackupSettings.class);
					} catch (Exception e) {
						target = gson.fromJson(Base64Utils.base64Decode(res), BackupSettings.class);
					}
					if (target != null) {
						BackupUtil.applyBackupSettings(view.getContext(), target);
					} else {
						throw new Exception();
					}
					// The registration refresh runs only if applyBackupSettings returned without
					// throwing.
					RegisterManager.getInstance().refresh(view.getContext(), true);
					Toast.makeText(activity, R.string.restore_ok, Toast.LENGTH_LONG).show();

				} catch (Exception e) {
					DebugLog.logError(e.getMessage(), e);
					Toast.makeText(activity, R.string.restore_failed, Toast.LENGTH_LONG).show();
				}
			}

			@Override
			public void onError(Exception e) {
				DebugLog.logError(e.getMessage(), e);
				Toast.makeText(view.getContext(), R.string.restore_failed, Toast.LENGTH_LONG).show();
			}
		});

	}

	@Override
	protected boolean isVipFeature() {
		if (SmsAppHelper.hasChannelPrefixB(this)) return false;
		if (!SmsAppHelper.isVipFuncTried(this, "VIP_FUNC_BACKUPRESTORE")) {
			return false;
		}
		return true;
	}

    @Override
    protected int getToolbarId() {
        return R.id.toolbar;
    }

}
