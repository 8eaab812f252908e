/*
 * Hosts the rule list screen. It fills RulesListView from a RuleListAdapter, wires the test,
 * custom-order and backup buttons, and builds an add menu that opens EditRuleActivity with a rule
 * type. Context-menu choices on a rule lead to a confirmation dialog (delete or toggle), to
 * editing, or to a history check. Confirmed actions go through performConfirmedAction into the
 * adapter. A local broadcast receiver, registered in onCreate and removed in onDestroy, triggers
 * an automatic rule backup whenever rules change. onResume reloads the adapter so that edits made
 * in other screens appear on return.
 */
package com.syvotec.wozhuan3.ui.rule;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.lanrensms.app.R;
import com.lanrensms.base.BaseSubActivity;
import com.lanrensms.base.util.ChoiceDialog;
import com.syvotec.wozhuan3.ApiUrls;
import com.syvotec.wozhuan3.domain.Rule;
import com.syvotec.wozhuan3.ui.main.EditQuickSettingsActivity;
import com.syvotec.wozhuan3.ui.misc.EditBackupRestoreSettingsActivity;
import com.syvotec.wozhuan3.utils.BackupUtil;
import com.syvotec.wozhuan3.utils.BatteryUtil;
import com.syvotec.wozhuan3.utils.DebugLog;
import com.syvotec.wozhuan3.utils.LicenseManager;
import com.syvotec.wozhuan3.utils.SmsAppHelper;
import com.syvotec.wozhuan3.utils.SmsForwarder;

public class RulesActivity extends BaseSubActivity implements
		AdapterView.OnItemClickListener {

	private RuleListAdapter ruleAdapter;
	private RulesListView rulesListView;
	/**
	 * Created lazily by registerRulesReceiver and kept so that onDestroy can unregister the same
	 * instance.
	 */
	private BroadcastReceiver rulesReceiver;

	@Override
	protected int getToolbarId() {
		return R.id.toolbar;
	}

	private void setupBackupButton() {
		TextView ruleBackupBtn = (TextView) findViewById(R.id.tvBtnRuleBackup);

		ruleBackupBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(RulesActivity.this,
						EditBackupRestoreSettingsActivity.class);
				startActivity(intent);
			}
		});
	}

	private void setupRuleButtons() {
		TextView ruleTestBtn = (TextView) findViewById(R.id.tvBtnRuleTest);
		TextView ruleDingzhiBtn = (TextView) findViewById(R.id.tvBtnRuleDingzhi);
		ruleTestBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(RulesActivity.this, EditTestRuleActivity.class);
				startActivity(intent);
			}
		});

		ruleDingzhiBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Only choice index 0, the confirming one, opens the shop page. Any other choice
				// does nothing.
				ChoiceDialog.showConfirm(RulesActivity.this,
						R.string.confirm_title, R.string.confirm_dingzhi,
						new ChoiceDialog.ChoiceListener() {
					@Override
					public void onChoice(int item) {
						if (item==0) {
							openCustomShop();
						}
						
					}
				});
			}
		});
	}

	private void registerRulesReceiver() {
		// The receiver is created only once, so repeated calls reuse the same instance.
		if (rulesReceiver == null) {
			rulesReceiver = new BroadcastReceiver() {

				@Override
				public void onReceive(Context context, Intent intent) {
					// The extra is read under the same key as the action string, and the backup
					// runs only when that extra is present. A broadcast carrying just the action
					// is ignored.
					String broadcastAction = intent.getStringExtra("com.syvotec.wozhuan3.RULES_CHANGED");
					if (broadcastAction != null) {
						try {
							// A backup failure is logged and swallowed so that it cannot break the
							// receiver.
							if (LicenseManager.isAutoBackupEnabled(RulesActivity.this)) {
								BackupUtil.backupRules(RulesActivity.this);
							}
						} catch (Exception e) {
							DebugLog.logError("", e);
						}
					}
				}
			};
		}

		// Unregistering first makes repeated calls harmless, so the receiver is never registered
		// twice and a change never triggers two backups.
		LocalBroadcastManager.getInstance(this).unregisterReceiver(rulesReceiver);
		LocalBroadcastManager.getInstance(this).registerReceiver(rulesReceiver, new IntentFilter("com.syvotec.wozhuan3.RULES_CHANGED"));


	}

	private void openCustomShop() {
		Uri uri = Uri.parse(getString(R.string.shop_dingzhi_url));
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		startActivity(intent);
	}


	public RuleListAdapter getRuleAdapter() {
		return ruleAdapter;
	}

	protected void setupViews() {
		// The adapter and the list view are created only if missing, so calling setupViews again
		// keeps the existing instances.
		if (ruleAdapter == null)
			ruleAdapter = new RuleListAdapter(this);

		ruleAdapter.setActivity(this);

		if (rulesListView == null)
			rulesListView = (RulesListView) findViewById(R.id.lvRules);
		rulesListView.setAdapter(ruleAdapter);

		rulesListView.setEmptyView(findViewById(R.id.lvRulesEmpty));

        TextView ruleDingzhiBtn = (TextView) findViewById(R.id.tvBtnRuleDingzhi);
        // This listener does nothing on confirm. setupRuleButtons, called below, replaces it on
        // the same button with the one that opens the shop, so that one is the listener in effect.
        ruleDingzhiBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ChoiceDialog.showConfirm(RulesActivity.this,
                                R.string.confirm_title, R.string.confirm_dingzhi,
                                new ChoiceDialog.ChoiceListener() {
                                    @Override
                                    public void onChoice(int item) {
                                    }
                                });
            }
        });

		rulesListView.setOnItemClickListener(this);
		
		setupRuleButtons();

		setupBackupButton();
		
		BatteryUtil.requestBatteryOptimizationExemption(RulesActivity.this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

	}
	
	/**
	 * type 1 asks before deleting and type 2 before enabling or disabling. Any other type leaves
	 * the message empty. The rule's description is appended after "--".
	 */
	public void showConfirmDialog(final int type, final Rule rule) {//显示确定弹出框

		// setup the alert builder
		AlertDialog confirmDlg = new AlertDialog.Builder(this).create();

		// Back and outside taps cannot dismiss the dialog, so the user must choose OK or Cancel.
		confirmDlg.setCancelable(false);

		switch (type) {
			case 1:
				confirmDlg.setMessage(getString(R.string.confirm_rule_delete)
						+ "--" + rule.getDescription());
				break;
			case 2:
				confirmDlg.setMessage(getString(R.string.confirm_rule_disableEnable)
						+ "--" + rule.getDescription());
				break;
		}
		confirmDlg.setTitle(R.string.rules_confirm_dialog_title);

		confirmDlg.setButton(getString(R.string.confirm_ok),
				new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    	Log.i("WoZhuan2", "you confirm ok");
                        // The action runs only from the OK button, and the dialog is dismissed
                        // after it completes.
                        performConfirmedAction(type, rule);
                        dialog.dismiss();
                    }
				});

		confirmDlg.setButton2(getString(R.string.confirm_cancel),
				new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    	Log.i("WoZhuan2", "you confirm cancel");
                        dialog.dismiss();
                    }
				});

		confirmDlg.show();

	}

	@Override
	protected String[] getRequiredPermissions() {
		return SmsAppHelper.getRequiredPermissions(this);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// Only request code 5 with RESULT_OK triggers this. The list is reloaded and the buttons
		// are wired again.
		if (requestCode == 5) {
			if (resultCode == RESULT_OK) {

				getRuleAdapter().reloadRules();
				setupRuleButtons();

			}
		}

	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {

		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item
				.getMenuInfo();
		int pos = info.position;// 就是获取到了在adapter中的位置

		Rule rule = ruleAdapter.getRule(pos);
		// Returning false for a position without a rule leaves the menu event unhandled.
		if (rule == null)
			return false;

		// Item ids 1 and 2 go through the confirmation dialog. Ids 3 and 4 act straight away by
		// editing the rule or checking its history.
		switch (item.getItemId()) {
		case 1:
			Log.i("WoZhuan2", "Item 1a was chosen " + rule.getDescription());
			showConfirmDialog(1, rule);
			return true;

		case 2:
			Log.i("WoZhuan2", "Item 1b was chosen " + rule.getDescription());
			showConfirmDialog(2, rule);
			return true;

		case 3:
			Log.i("WoZhuan2", "Item 1b was chosen " + rule.getDescription());
			editRule(rule);
			return true;

		case 4:
			Log.i("WoZhuan2", "Item 1b was chosen " + rule.getDescription());
			checkHistory(rule);
			return true;

		default:
			return super.onContextItemSelected(item);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The layout is set before anything else, because setupViews looks up its views with
		// findViewById.
		setContentView(R.layout.activity_rules);

		super.onCreate(savedInstanceState);

		setupViews();
		// The receiver is registered here once. onDestroy is its matching unregister.
		registerRulesReceiver();

		setTitle(getString(R.string.rule_list_title));
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
	}

	public void onHelpFwd(View view) {
		Uri uri = Uri.parse("http://www.helpsite.example?t=help");
		// The help address depends on SmsAppHelper.hasChannelPrefixB.
		if (SmsAppHelper.hasChannelPrefixB(this))
			uri = Uri.parse("https://www.helpsite.example/en/?t=help_setup");

		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		try {
			startActivity(intent);
		} catch (Exception ex) {
			Toast.makeText(this, R.string.openweb_failed,
					Toast.LENGTH_LONG).show();
		}

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Ids 1, 2, 3 and 5 come from the add submenu built in onPrepareOptionsMenu. Id 5 carries
		// the literal rule type 3, which must match the type used there.
		if (item.getItemId() == 1) {
			Intent i = new Intent(getBaseContext(), EditRuleActivity.class);
			i.putExtra("ruleType", ApiUrls.ruleTypeByNumber);
			startActivity(i);
		}
		if (item.getItemId() == 5) {
			Intent i = new Intent(this, EditRuleActivity.class);
			i.putExtra("ruleType", 3);
			startActivity(i);
		}

		if (item.getItemId() == 2) {
			Intent i = new Intent(getBaseContext(), EditRuleActivity.class);
			i.putExtra("ruleType", ApiUrls.ruleTypeByContent);
			startActivity(i);
		}

		if (item.getItemId() == 3) {
			Intent i = new Intent(getBaseContext(), EditRuleActivity.class);
			i.putExtra("ruleType", ApiUrls.ruleTypeByNumberAndContent);

			startActivity(i);
		}
		if (item.getItemId() == 6) {
			Intent i = new Intent(getBaseContext(), EditQuickSettingsActivity.class);
			i.putExtra("startFromInner", true);
			startActivity(i);
		}

		// Each branch starts its screen and then still falls through to the superclass.
		return super.onOptionsItemSelected(item);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// The menu is cleared and rebuilt on every preparation, so the submenu is never added
		// twice.
		menu.clear();

		// The submenu has an empty title, so the icon set below is all that shows, and it is
		// always placed in the action bar.
		SubMenu addSubmenu = menu.addSubMenu("");

		addSubmenu.setIcon(R.drawable.ic_add_white);

		addSubmenu.add(
				0,
				1,
				0,
				Rule.getRuleTypeString(getBaseContext(),
						ApiUrls.ruleTypeByNumber));
		addSubmenu.add(
				0,
				2,
				0,
				Rule.getRuleTypeString(getBaseContext(),
						ApiUrls.ruleTypeByContent));
		addSubmenu.add(
				0,
				3,
				0,
				Rule.getRuleTypeString(getBaseContext(),
						ApiUrls.ruleTypeByNumberAndContent));
		addSubmenu.add(
				0,
				5,
				0,
				Rule.getRuleTypeString(getBaseContext(),
						3));

		addSubmenu.getItem().setShowAsAction(
				MenuItem.SHOW_AS_ACTION_ALWAYS);

		return true;
	}

	@Override
	protected void onResume() {
		super.onResume();

		if (ruleAdapter != null) {
			// Reloading on every resume brings in rules that were added or edited in
			// EditRuleActivity.
			ruleAdapter.reloadRules();
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Counterpart of the registration in registerRulesReceiver(), made once in onCreate.
		if(rulesReceiver != null) {
			LocalBroadcastManager.getInstance(this).unregisterReceiver(rulesReceiver);
		}
	}

	public void checkHistory(Rule rule) {
		if (rule.isCheckUnFwdHistory()) {			
			// Under a restricted license this returns quietly without starting the check or
			// showing a toast.
			if (LicenseManager.isRestricted(this))
				return;
			// The check runs asynchronously. The toast only says that it has started.
			SmsForwarder.checkUnForwardedSmsForRuleAsync(this, rule);
			Toast.makeText(this, R.string.rule_start_checkhistory, Toast.LENGTH_SHORT).show();

		} else {
			Toast.makeText(this, R.string.rule_not_checkhistory,
					Toast.LENGTH_SHORT).show();

		}
	}

	/**
	 * Types 1 and 2 match the dialog built in showConfirmDialog. Type 3 edits the rule and shows
	 * the same toast as type 2.
	 */
	protected void performConfirmedAction(final int type, Rule rule) {//真正的对规则删除、停用、启用、编辑进行了操作
		switch (type) {
			case 1://删除规则
				getRuleAdapter().removeRule(rule);
				Toast.makeText(getBaseContext(), R.string.delete_rule_ok, Toast.LENGTH_LONG).show();
				break;
			case 2://停用、启用规则
				getRuleAdapter().toggleRule(rule);
				Toast.makeText(getBaseContext(), R.string.disableEnable_rule_ok, Toast.LENGTH_LONG).show();
				break;
			case 3:
				this.editRule(rule);
				Toast.makeText(getBaseContext(), R.string.disableEnable_rule_ok,
						Toast.LENGTH_LONG).show();
				
				break;

		}
	}

	public void editRule(Rule rule) {
		// Every rule setting is copied into an extra so that EditRuleActivity can rebuild the
		// rule. Any key renamed here has to be renamed on the reading side too.
		Intent intent = new Intent(this, EditRuleActivity.class);
		intent.putExtra("ruleMD5", rule.getRuleMD5());
		intent.putExtra("ruleDesc", rule.getDescription());

		intent.putExtra("ruleFrom", rule.getFrom());

		intent.putExtra("ruleFromContent", rule.getFromContent());

		intent.putExtra("ruleType", rule.getType());

		intent.putExtra("ruleTo", rule.getTo());

		intent.putExtra("fwdToWeb", rule.isToWeb());

		intent.putExtra("ruleCreateTime", rule.getCreateTime());

		intent.putExtra("ruleFromNumberLike", rule.isFromNumberLike());
		intent.putExtra("ruleFromNumberMatchType", rule.getFromNumberMatchType());

		intent.putExtra("ruleFromContentMatchType", rule.getFromContentMatchType());

		intent.putExtra("ruleFromContentCaseInsensitive", rule.isFromContentCaseInsensitive());

		intent.putExtra("ruleExcludeNumbers", rule.getExcludeNumbers());
		intent.putExtra("onlyFwdPrefixLength", rule.isOnlyFwdPrefixLength());
		intent.putExtra("fwdPrefixLength", rule.getFwdPrefixLength());
		intent.putExtra("fwdSuffixLength", rule.getFwdSuffixLength());
		intent.putExtra("onlyFwdSuffixLength", rule.isOnlyFwdSuffixLength());

		intent.putExtra("ruleSimCard", rule.getSimCard());

		intent.putExtra("ruleBySimCard", rule.isFwdBySimCard());
		intent.putExtra("ruleApplySimCard", rule.isApplySimCard());
		intent.putExtra("ruleApplySimCardSlotIndex", rule.getApplySimCardSlotIndex());

		intent.putExtra("ruleExcludeKeywords", rule.getExcludeKeywords());
		intent.putExtra("groups", rule.getGroups());

		intent.putExtra("ruleTimeRange", rule.getTimeRangeJsonString());
		intent.putExtra("ruleReplaceRule", rule.getReplaceRuleJsonString());
		intent.putExtra("ruleReplaceRuleDynamic", rule.getReplaceRuleDynamicJsonString());

		intent.putExtra("ruleEmails", rule.getToEmailAddresses());
		intent.putExtra("ruleTelegrams", rule.getFwdTelegramTargetUsernames());
		intent.putExtra("ruleDingding", rule.getToDingdingUrl());
		intent.putExtra("ruleFeishu", rule.getToFeishuUrl());

		intent.putExtra("checkUnFwdHistory", rule.isCheckUnFwdHistory());
		intent.putExtra("deleteOrigin", rule.isDeleteOriginSMS());
		intent.putExtra("readAfterFwd", rule.isReadAfterFwd());
		intent.putExtra("disableWhenRoaming", rule.isDisableWhenRoaming());
		intent.putExtra("fwdByNet", rule.isFwdByNet());
		intent.putExtra("fwdByNetGroup", rule.isFwdByNetGroup());
		intent.putExtra("fwdBySms", rule.isToSms());
		intent.putExtra("onlyFwdContacts", rule.isOnlyFwdContacts());
		intent.putExtra("onlyFwdContactGroups", rule.isOnlyFwdContactGroups());
		intent.putExtra("onlyFwdUnRead", rule.isOnlyFwdUnRead());
		// The unread time limit is passed as a string made with String.valueOf, not as a number.
		intent.putExtra("fwdUnReadTimeLimit", String.valueOf(rule.getUnReadTimeLimit()));
		intent.putExtra("fwdWx", rule.isFwdWx());
		intent.putExtra("fwdWxNumbers",rule.getFwdWxNumbersJson());
		intent.putExtra("fwdByNetNumbers",rule.getFwdByNetNumberJson());
		intent.putExtra("fwdByNetGroupNumbers", rule.getFwdByNetGroupJson());
		intent.putExtra("fwdByNetOld",rule.isFwdByNetOld());
		intent.putExtra("isCustomTemplate", rule.isCustomTemplate());
		intent.putExtra("customTemplateContent", rule.getCustomTemplateContent());
		intent.putExtra("isFwdContentSettings", rule.isFwdContentSettings());
		intent.putExtra("fwdContentSettingsJson", rule.getFwdContentSettingsJson());

		startActivity(intent);
	}

}
