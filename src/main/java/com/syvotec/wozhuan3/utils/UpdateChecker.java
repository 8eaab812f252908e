/*
 * Checks a server for a newer app version, downloads the APK and prompts the user to install it.
 * startUpdateCheck, or checkAndUpdate after optionally clearing the ready flag and old APK files,
 * starts a background task that sends a UrlQueryTask with this object as its listener. onResult
 * parses the reply into VersionInfo, and handleServerVersion compares versions and calls
 * startUpdateFlow. That method either prompts at once for an existing file or downloads it, asking
 * first when not on Wi-Fi. A finished download stores the VersionInfo under DB_UPDATE_READY and
 * posts a persistent notification.
 */
package com.syvotec.wozhuan3.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

import com.google.gson.Gson;
import com.lanrensms.app.R;
import com.lanrensms.base.utils.FileDownloader;
import com.lanrensms.base.utils.TextUtils;
import com.syvotec.wozhuan3.ApiUrls;
import com.syvotec.wozhuan3.App;
import com.syvotec.wozhuan3.AppLog;
import com.syvotec.wozhuan3.domain.VersionInfo;
import com.syvotec.wozhuan3.send.UrlQueryTask;
import com.syvotec.wozhuan3.storage.SettingsStore;

import java.io.File;

public class UpdateChecker implements ProgressListener {
	/**
	 * Set in startUpdateCheck and read again from App in handleServerVersion just before the
	 * comparison.
	 */
	private String localVersion;

	/**
	 * Static, so it is shared by all instances in the process; 0 means no dialog has been shown
	 * yet. showUpdateDialog uses it to limit prompts to one per 30 minutes.
	 */
	public static long lastPromptTime = 0;

	/**
	 * True for a user-started check. It enables the progress and "no update needed" toasts, so
	 * background checks stay silent.
	 */
	private boolean isFromMainPage = false;
	private static UpdateHelper updateHelper = new UpdateHelper();
	private static Gson gson = new Gson();
	private static String externalStoragePath = Environment.getExternalStorageDirectory().getPath();

	private void handleServerVersion(Context context, VersionInfo versionInfo) {
		String serverVersion = versionInfo.getVersion();
		Log.i("WoZhuan2", "check ok,start update...");
		if (serverVersion != null && serverVersion.length() > 0) {
			if (SmsAppHelper.isNotSupported()) {
				Log.d("WoZhuan2", "local version=" + localVersion + ",serverVersion=" + serverVersion);
			}

			try {
				localVersion = App.getVersionName(context);
			} catch (Exception ignored) {

			}


			// Both version strings must be longer than two characters; for example, a server value
			// of "1." ends the check with no toast at all.
			if (localVersion != null && localVersion.length() > 2 && serverVersion.length() > 2) {
				if (!localVersion.trim().equals(serverVersion.trim())) {
					// 需要更新
					if (needsUpdate(context, localVersion, serverVersion)) {
						startUpdateFlow(context, serverVersion, versionInfo);
					} else {
						if (isFromMainPage) {
							try {
								Toast.makeText(context, R.string.no_need_update, Toast.LENGTH_LONG).show();
							} catch (Exception ignored) {

							}
						}

					}
				} else {
					if (isFromMainPage) {
						try {
							Toast.makeText(context, R.string.no_need_update, Toast.LENGTH_LONG).show();
						} catch (Exception ignored) {

						}
					}
				}
			}
		}
	}

	/**
	 * Writing an empty string makes any earlier completed download no longer count as ready.
	 */
	public static void clearUpdateReady(Context context,String version){
		// 清掉跟新完成的标记
		SettingsStore.getInstance(context).setValue(context, "DB_UPDATE_READY","");
	}

	/**
	 * With a version, only that one file is deleted; "2.3.1" gives
	 * "wozhuan2-2.3.1-signed-aligned.apk". With null or empty, every file starting with "wozhuan2"
	 * and ending with the suffix is deleted. Errors are ignored.
	 */
	public static void cleanApkFile(Context context,String serverVersion){
		try {
			if (TextUtils.isNotEmpty(serverVersion)) {
				ExternalFileUtils.deleteExternalFile("wozhuan2-" + serverVersion.trim() + "-signed-aligned.apk");
			} else {
				ExternalFileUtils.deleteExternalFilesByPrefixSuffix("wozhuan2", "-signed-aligned.apk");
			}

		} catch (Exception e) {
		}
	}

	/**
	 * Fetches siteHomeUrl + "/" + fileName in the background. Progress value 1 means the download
	 * started and -1 means an exception; any null result, whether from an exception or from
	 * FileDownloader, is treated as a failure in onPostExecute.
	 */
	private void downloadApk(final Context context,final VersionInfo versionInfo, final String fileName) {
		new AsyncTask() {
			@Override
			protected Object doInBackground(Object... params) {
				try {
					publishProgress(1);
					Log.i("WoZhuan2", "start downloading new version:" + versionInfo.getVersion().trim() + " apk...");
					final String remoteUrl = ApiUrls.siteHomeUrl(context) + "/" + fileName;
					return FileDownloader.download(remoteUrl, null, fileName);
				} catch (Exception e) {
					Log.e("WoZhuan2", "error when download apk", e);
					publishProgress(-1);
				}
				return null;
			}

			@Override
			protected void onPostExecute(Object o) {
				if (o == null) {
					try {
						Toast.makeText(context, context.getString(R.string.downloadUpdate_failed), Toast.LENGTH_LONG).show();
					} catch (Exception e) {
						Log.e("WoZhuan2", "", e);
					}
				} else {
					Log.i("WoZhuan2", "download ok:" + fileName);
					// This stored VersionInfo marks the update as ready; clearUpdateReady resets
					// it.
					SettingsStore.getInstance(context).setValue(context,"DB_UPDATE_READY",gson.toJson(versionInfo));
					NotificationHelper2.showPersistentNotification(context,context.getString(R.string.title_confirm_update),
							context.getString(R.string.confirm_update_ready));
				}
			}

			@Override
			protected void onProgressUpdate(Object... values) {
				if (values == null) return;
				// Only 1 and -1 are ever published, both as boxed Integer, so the cast holds.
				if((Integer)values[0] == 1){
					try {
						Toast.makeText(context, R.string.startDownloadUpdate, Toast.LENGTH_LONG).show();
					} catch (Exception e) {
						DebugLog.logError("onProgressUpdate exception "+e.getMessage(),e);
					}
				} else if((Integer)values[0] == -1){
					try {
						Toast.makeText(context, context.getString(R.string.downloadUpdate_failed), Toast.LENGTH_LONG).show();
					} catch (Exception e) {
						Log.e("WoZhuan2", "", e);
					}
				}
			}
		}.execute();
	}

	private void postponeUpdate(Context context){
		// Seven days is 604,800,000 ms. Until that time passes, isPromptDue returns false, so
		// needsUpdate reports no update.
		long minTime = System.currentTimeMillis() + 7*24*3600*1000L;
		SettingsStore.getInstance(context).putMapValue(context, "UPDATE_SETTINGS_MAP", "minTime", String.valueOf(minTime));
	}

	/**
	 * Checks for the APK by name in the root of external storage. If it is there, the user is
	 * prompted at once. If not: offline shows a toast, Wi-Fi downloads directly, and other
	 * networks show a dialog offering to download, postpone or cancel.
	 */
	private void startUpdateFlow(final Context context,String serverVersion,final VersionInfo versionInfo) {
		AppLog.logEvent("UPDATE_CONFIRMED");
		final String fileName = "wozhuan2-" + versionInfo.getVersion().trim() + "-signed-aligned.apk";

		if (!new File((Environment.getExternalStorageDirectory()) + "/" + fileName).exists()) {
			Log.d("WoZhuan2", "update file not exist ,start downloading file");
			if (ConnectivityUtils.isOnline(context)) {
				if (!ConnectivityUtils.isWifiConnected(context)) {
					new AlertDialog.Builder(context)
							.setTitle(context.getString(R.string.confirm_title) + " " + versionInfo.getVersion())
							.setMessage(R.string.no_wifi_update)
							.setPositiveButton(R.string.confirm_ok,
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int whichButton) {
											downloadApk(context,versionInfo,fileName);
										}
									})
							.setNeutralButton(R.string.confirm_update_delay, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									// Postponing is allowed only when LicenseManager reports a
									// valid license; otherwise only a toast is shown.
									if (LicenseManager.isLicenseValid(context)) {
										postponeUpdate(context);
										Toast.makeText(context, R.string.delay_update_ok, Toast.LENGTH_LONG).show();
									} else {
										Toast.makeText(context, R.string.not_vip_yet, Toast.LENGTH_LONG).show();

									}
								}
							})
							.setNegativeButton(R.string.confirm_cancel,
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int whichButton) {
										}
									}).show();
				} else {
					downloadApk(context,versionInfo,fileName);
				}
			} else {
				try {
					Toast.makeText(context, R.string.cant_update_nonetwork, Toast.LENGTH_LONG).show();
				} catch (Exception ignored) {
				}
			}
		} else {
			Log.d("WoZhuan2", "update file exist,start prompt update");
			UpdateChecker.promptUpdate(context,versionInfo);
		}
	}

	/**
	 * Joins the dot-separated parts into one number, so "1.2.3" becomes 123 and "1.2" becomes 12.
	 * A string without a dot, such as "12", or one with non-digits, such as "1.2b", gives -1.
	 */
	public static long parseVersionCode(String version) {
		long code = -1;
		if (version == null) return code;
		if (version.indexOf('.') == -1) return code;

		String[] parts = version.split("\\.");
		StringBuffer sb = new StringBuffer();

		if (parts != null && parts.length > 0) {
			for (int i = 0; i < parts.length; i++) {
				sb.append(parts[i].trim());
			}
		}
		try {
			code = Long.parseLong(sb.toString());
		} catch (Exception ignored) {

		}
		return code;
	}


	/**
	 * Reads the minTime written by postponeUpdate and returns false while now is at or before it.
	 * A missing or non-numeric value means the prompt is due.
	 */
	private static boolean isPromptDue(Context context) {
		long currentTime = System.currentTimeMillis();

		String minTimeInStr = SettingsStore.getInstance(context).getMapValue(context, "UPDATE_SETTINGS_MAP", "minTime");
		if (minTimeInStr != null && TextUtils.isNumeric(minTimeInStr)) {
			try {
				long minTime = Long.parseLong(minTimeInStr);
				if (currentTime <= minTime) {
					return false;
				}
			} catch (Exception ignored) {

			}
		}
		return true;
	}

	/**
	 * Returns false when the license is valid, the server value is blank, either version cannot be
	 * parsed or the prompt is postponed. Otherwise it returns true only for a strictly greater
	 * server code; for example, "1.2.4\n" gives 124 against local "1.2.3" giving 123, which is
	 * true.
	 */
	public static boolean needsUpdate(Context context, String localVersion, String serverVersion) {
		if (LicenseManager.isLicenseValid(context)) return false;
		if (serverVersion == null || serverVersion.trim().length() == 0) {
			return false;
		}
		if (serverVersion.endsWith("\n")) {
			serverVersion = serverVersion.substring(0, serverVersion.length() - 1);
		}

		long localVersionCode = parseVersionCode(localVersion);
		long serverVersionCode = parseVersionCode(serverVersion);

		if (localVersionCode == -1 || serverVersionCode == -1) {
			return false;
		}

		if (!isPromptDue(context)) return false;
		return serverVersionCode - localVersionCode > 0;
	}

	public static void promptUpdate(Context context,VersionInfo versionInfo) {
		showUpdateDialog(context,versionInfo, false);
	}

	public static void showUpdateDialog(final Context context, final VersionInfo versionInfo, boolean isForce) {
		// 30 * 60 * 1000 is 1,800,000 ms. isForce skips the throttle, but promptUpdate always
		// passes false.
		if (isForce || lastPromptTime == 0 || System.currentTimeMillis() - lastPromptTime > 30 * 60 * 1000) {
			// 30分钟内只提示一次
			Log.d("WoZhuan2", "in prompt updating ...");
		} else {
			Log.w("WoZhuan2", "in lastPrompt update time.This prompty cancelled");
			return;
		}
		// The timestamp is recorded before the dialog is built, so a prompt that fails to show
		// still counts toward the 30 minutes.
		lastPromptTime = System.currentTimeMillis();

		final String fileName = "wozhuan2-" + versionInfo.getVersion().trim() + "-signed-aligned.apk";
		final File file = new File(Environment.getExternalStorageDirectory() + "/" + fileName);
		// Entries separated by "@@" in the description become separate lines; "Fix A@@Fix B"
		// becomes "Fix A\nFix B\n".
		String[] items = versionInfo.getDesc().split("@@");
		StringBuffer sb = new StringBuffer();
		for (String item : items) {
			sb.append(item + "\n");
		}
		try {
			new AlertDialog.Builder(context)
					.setTitle(context.getString(R.string.title_confirm_update) + " " + versionInfo.getVersion())
					.setMessage(sb.toString())
					.setPositiveButton(R.string.confirm_ok,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
													int whichButton) {
									Intent intent = new Intent();
									intent.setAction(Intent.ACTION_VIEW);
									// Hands the APK to the package installer through ACTION_VIEW
									// with the APK MIME type.
									intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
									context.startActivity(intent);
									AppLog.logEvent("UPDATE_REAL");
								}
							})
					.setNegativeButton(R.string.confirm_cancel,
							new DialogInterface.OnClickListener() {
								public void onClick(
										DialogInterface dialog,
										int whichButton) {
								}
							}).show();
		} catch (Exception e) {
			DebugLog.logError("prompt upgrade exception:" + e.getMessage(), e);
		}

		Log.i("WoZhuan2", "alerted update");
	}

	@Override
	public void onResult(Context context, String result) {
		try {
			VersionInfo versionInfo = gson.fromJson(result, VersionInfo.class);
			if (versionInfo != null) {
				handleServerVersion(context, versionInfo);
				SettingsStore.getInstance(context).setValue(context, "SERVER_VERSION", gson.toJson(versionInfo));
			} else {
				if (isFromMainPage) {
					Toast.makeText(context, R.string.no_need_update, Toast.LENGTH_LONG).show();
				}
			}
		} catch (Exception e) {

		}

	}

	@Override
	public void onStart() {

	}

	@Override
	public void onError(Exception exception) {

	}

	/**
	 * The background task only sends the query; the reply arrives later through onResult on this
	 * same instance.
	 */
	public void checkServerVersionAsync(final Context context) {
		new AsyncTask() {
			@Override
			protected Object doInBackground(Object... params) {
				try {
					Log.i("WoZhuan2", "start check server version...");
					requestServerVersion(context);
				} catch (Exception e) {
					Log.e("WoZhuan2", String.valueOf(e.getMessage()), e);
				}
				return null;
			}

			@Override
			protected void onPostExecute(Object o) {

			}
		}.execute();
	}

	private void requestServerVersion(Context context) {
		if (isFromMainPage) {
			try {
				Toast.makeText(context, R.string.start_check_server_version, Toast.LENGTH_LONG).show();
			} catch (Exception ignored) {

			}
		}

		// Because this object is passed as the listener, the server reply is handled by onResult,
		// which reads isFromMainPage from the current check.
		new UrlQueryTask(context, this).execute(ApiUrls.smsWebServiceUrl(context) + "/versionEn?deviceId=" + App.getDeviceId(context));
	}

	/**
	 * isFromMainPage is stored on the instance so that the later callbacks know whether to show
	 * toasts. When offline, the check stops before any request is sent.
	 */
	public void startUpdateCheck(final Context context, boolean isFromMainPage) {
		this.isFromMainPage = isFromMainPage;
		Log.d("WoZhuan2", "update service started");
		if (!ConnectivityUtils.isOnline(context)) {
			Log.w("WoZhuan2", "network not connected,update cancelled.");
			if (isFromMainPage) {
				try {
					Toast.makeText(context, R.string.cant_update_nonetwork, Toast.LENGTH_LONG).show();
				} catch (Exception ignored) {
				}
			}
			return;
		}

		if (SmsAppHelper.isNotSupported()) {
			Log.d("WoZhuan2", "network is online,start download and update...");
		}

		if (isFromMainPage) {
			try {
				Toast.makeText(context, R.string.checkingUpdate, Toast.LENGTH_LONG).show();
			} catch (Exception ignored) {

			}
		}

		try {
			localVersion = App.getVersionName(context);
			checkServerVersionAsync(context);
		} catch (Exception e) {

			Log.e("WoZhuan2", "" + e.getMessage());
		}
	}

	/**
	 * needCleanApk clears the ready flag and deletes every matching APK first, so the file-exists
	 * test in startUpdateFlow fails and a fresh download follows.
	 */
	public void checkAndUpdate(final Context context,boolean isFromMainPage,boolean needCleanApk){
		if(needCleanApk){
			clearUpdateReady(context,null);
			cleanApkFile(context,null);
		}
		startUpdateCheck(context,isFromMainPage);
	}
}
