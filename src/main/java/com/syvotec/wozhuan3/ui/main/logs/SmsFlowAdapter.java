/*
 * Backs a ListView showing a mixed feed of received and sent SMS, and handles the row actions and
 * the paging of the feed. reloadWithDialog and loadOlder read a page of messages on an io thread,
 * and processLoadedSms shows it right away. It then attaches per-message forwarding states on
 * another io pass and merges the result back through refreshSms. getView binds each row through a
 * MessageLogViews holder and sets long-press listeners. Those listeners open a context-menu dialog
 * whose item index is routed to onInContextItem or onOutContextItem. Selection state lives in
 * checkedStates keyed by message id, and smsList is the single backing list that every load path
 * replaces or extends.
 */
package com.syvotec.wozhuan3.ui.main.logs;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import com.lanrensms.app.R;
import com.lanrensms.base.BaseFragment;
import com.lanrensms.base.util.ChoiceDialog;
import com.lanrensms.base.utils.ContactUtils;
import com.lanrensms.base.utils.PermissionChecker;
import com.syvotec.wozhuan3.ApiUrls;
import com.syvotec.wozhuan3.App;
import com.syvotec.wozhuan3.AppLog;
import com.syvotec.wozhuan3.dialog.ThemedDialog;
import com.syvotec.wozhuan3.domain.ISMS;
import com.syvotec.wozhuan3.domain.MessageIn;
import com.syvotec.wozhuan3.domain.MessageOut;
import com.syvotec.wozhuan3.domain.NetMessageIn;
import com.syvotec.wozhuan3.domain.NetMessageOut;
import com.syvotec.wozhuan3.domain.SimcardInfo;
import com.syvotec.wozhuan3.send.MessageDeleteThread;
import com.syvotec.wozhuan3.storage.MessageProcessor;
import com.syvotec.wozhuan3.storage.SettingsStore;
import com.syvotec.wozhuan3.ui.misc.DebugFwdActivity;
import com.syvotec.wozhuan3.ui.misc.FwdSMSActivity;
import com.syvotec.wozhuan3.ui.misc.FwdStatusBinder;
import com.syvotec.wozhuan3.ui.misc.NewMessageDetailActivity;
import com.syvotec.wozhuan3.ui.rule.EditRuleActivity;
import com.syvotec.wozhuan3.utils.ClipboardUtils;
import com.syvotec.wozhuan3.utils.DebugLog;
import com.syvotec.wozhuan3.utils.EmailForwarder;
import com.syvotec.wozhuan3.utils.FwdByNetPushUtils;
import com.syvotec.wozhuan3.utils.PhoneCallHelper;
import com.syvotec.wozhuan3.utils.SmsAppHelper;
import com.syvotec.wozhuan3.utils.SmsForwarder;
import com.syvotec.wozhuan3.utils.SmsUtils;
import com.syvotec.wozhuan3.utils.TelebotForwarder;
import com.syvotec.wozhuan3.utils.TimeUtil;
import com.syvotec.wozhuan3.utils.WebForwarder;
import com.syvotec.wozhuan3.utils.WebhookForwarder;
import com.syvotec.wozhuan3.utils.WxForwardManager;
import io.reactivex.disposables.Disposable;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SmsFlowAdapter extends BaseAdapter {
	private Context context;

	private ProgressDialog loadingDialog;
	private boolean showLoadingDialog;

	/**
	 * These row-view fields are overwritten on every getView call, so they always point at the
	 * views of the row bound last. showInLayout and showOutLayout rely on inLayout and outLayout
	 * being set for the current row first.
	 */
	private RelativeLayout inLayout;
	private RelativeLayout outLayout;
	private RelativeLayout numbersLayout;

	private TextView fromView;
	private TextView bodyView;
	private TextView inTimeView;

	private TextView outTimeView;
	private TextView outBodyView;
	private TextView outToView;

	private TextView forwardedView;
	private TextView forwardedWxView;

	private TextView netForwardedView;
	private TextView webForwardedView;
	private TextView dingdingForwardedView;
	private TextView feishuForwardedView;
	private TextView emailForwardedView;
	private TextView wzbotForwardedView;
	private CheckBox selectCheckBox;
	private RelativeLayout checkboxLayout;
	private ImageView favedIcon;

	/**
	 * The backing list shared by all load paths: it is replaced when a load has no cutoff and
	 * appended to when loading older pages. While null, getCount is 0 and getSms returns null.
	 */
	private List<ISMS> smsList = null;
	private boolean selectMode = false;
	static final SimpleDateFormat dateFormat = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm:ss");
	private Activity activity;
	private boolean allSelected = false;
	private ArrayAdapter<String> contextMenuAdapter;
	private ListView contextMenuList;

	private List<String> menuItemsIn;
	private List<String> menuItemsOut;

	/**
	 * Checkbox state per message id, kept separately from the recycled CheckBox views so that
	 * scrolling does not lose selections. A missing entry reads as unchecked.
	 */
	private Map<String, Boolean> checkedStates = new HashMap<String, Boolean>();
	private Dialog contextMenuDialog;
	/**
	 * Cutoff for the current load. reloadWithDialog sets it to null, which means replace the list,
	 * and loadOlder sets it to the last listed message, which means append. The load callbacks
	 * read it later to choose between replacing and merging.
	 */
	private ISMS oldestSms;

	public SmsFlowAdapter(Context contxt, BaseFragment baseFragment,
			Activity activ) {
		super();
		this.activity = activ;
		this.context = contxt;
		// The menu labels are built in the order that onInContextItem's switch expects: 0 copy, 1
		// forward, 2 create rule, 3 manual forward, 4 debug, 5 delete, 6 cancel. Cancel has no
		// case, so choosing it only dismisses the dialog. Reordering these adds without changing
		// the switch would run the wrong action.
		if (menuItemsIn == null) {
			menuItemsIn = new ArrayList<String>();
			menuItemsIn.add(context
					.getString(R.string.sms_contextmenu_copy));
			menuItemsIn.add(context
					.getString(R.string.sms_contextmenu_forward));
			menuItemsIn.add(context
					.getString(R.string.sms_contextmenu_createrule));
			menuItemsIn.add(context
					.getString(R.string.sms_contextmenu_manualFwd));
			menuItemsIn.add(context.getString(R.string.sms_contextmenu_debug));
			menuItemsIn
					.add(context.getString(R.string.sms_contextmenu_delete));
			menuItemsIn
					.add(context.getString(R.string.sms_contextmenu_cancel));
		}

		// The order must match onOutContextItem: 0 copy, 1 delete, 2 create rule from both
		// addresses, 3 create rule from the recipient only.
		if (menuItemsOut == null) {
			menuItemsOut = new ArrayList<String>();
			menuItemsOut
					.add(context.getString(R.string.sms_contextmenu_copy));
			menuItemsOut.add(context
					.getString(R.string.sms_contextmenu_delete));
			menuItemsOut.add(context
					.getString(R.string.sms_contextmenu_createrule));
			menuItemsOut.add(context
					.getString(R.string.sms_contextmenu_createrule_fromany));
		}

		initContextMenu();

		checkedStates.clear();
	}

	/**
	 * 显示确认手动转发提示
	 *
	 * @param in
	 */
	private void confirmManualForward(final MessageIn in) {
		// 询问是否手动转发
		SmsForwarder.markManualFwd(in);
		if (SmsForwarder.forwardWithSender(context, in, true)) {
			if (MessageProcessor.getInstance(context)
					.isProcessed(in)) {
				ChoiceDialog.showConfirm(activity, R.string.confirm_title, R.string.confirm_manufwd_processed, new ChoiceDialog.ChoiceListener() {
					@Override
					public void onChoice(int which) {
						switch (which) {
							case 0:
								MessageProcessor.getInstance(context).process(in);
								doManualForward(in);
								break;
							case 1:
								break;
						}
					}
				});
			} else {
				doManualForward(in);
			}
		} else {
			ChoiceDialog.showConfirm(activity, R.string.confirm_title, R.string.confirm_no_match_rule,
					new ChoiceDialog.ChoiceListener() {
						@Override
						public void onChoice(int which) {
							switch (which) {
								case 0:
									break;
							}
						}
					});
		}

	}

	private void doManualForward(MessageIn in) {
		// The App instance comes from the activity field, not from context. The success toast is
		// shown as soon as the handler call returns, not when delivery finishes.
		SmsForwarder.handleMessageByHandler(((App) activity.getApplication()), context, in);
		Toast.makeText(activity, R.string.manual_fwd_ok,
				Toast.LENGTH_LONG).show();
	}

	/**
	 * 重置短信内容界面上的控件信息
	 *
	 * @param smsInViews
	 * @param sms
	 */
	private void resetItemViews(MessageLogViews smsInViews, MessageIn sms) {
		// Recycled rows keep the badge visibility and the tag and number children of whatever
		// message they showed before. Everything is hidden or cleared here, and FwdStatusBinder
		// then turns back on only what applies to this message's states.
		if (smsInViews.forwardedView != null) {
			smsInViews.forwardedView.setVisibility(View.GONE);
		}
		if (smsInViews.forwardedWxView != null) {
			smsInViews.forwardedWxView.setVisibility(View.GONE);
		}
		if (smsInViews.netForwardedView != null) {
			smsInViews.netForwardedView.setVisibility(View.GONE);
		}
		if (smsInViews.webForwardedView != null) {
			smsInViews.webForwardedView.setVisibility(View.GONE);
		}
		if (smsInViews.feishuForwardedView != null) {
			smsInViews.feishuForwardedView.setVisibility(View.GONE);
		}
		if (smsInViews.dingdingForwardedView != null) {
			smsInViews.dingdingForwardedView.setVisibility(View.GONE);
		}
		if (smsInViews.emailForwardedView != null) {
			smsInViews.emailForwardedView.setVisibility(View.GONE);
		}
		if (smsInViews.wzbotForwardedView != null) {
			smsInViews.wzbotForwardedView.setVisibility(View.GONE);
		}
		if (smsInViews.tagsLayout != null) {
			smsInViews.tagsLayout.removeAllViews();
		}
		if (smsInViews.numbersLayout != null) {
			smsInViews.numbersLayout.removeAllViews();
		}
		if (smsInViews.favedIcon != null) {
			smsInViews.favedIcon.setVisibility(View.GONE);
		}
		new FwdStatusBinder(context, smsInViews, sms).updateFwdStates();
	}

	/**
	 * 显示收短信菜单
	 *
	 * @param pos
	 */
	private void showInContextMenu(final int pos) {
		// A new dialog, list and adapter are built on each call, so the click listener below is
		// bound to this dialog and this row position only. The dialog is dismissed after the
		// action runs, so a dialog the action opens from activity appears while this one is still
		// showing.
		initContextMenu();
		contextMenuAdapter.clear();
		ISMS sms = smsList.get(pos);
		if (sms != null) {
			for (String temp : menuItemsIn) {
				contextMenuAdapter.add(temp);
			}
		}
		contextMenuList
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> adapterView,
											View view, int i, long l) {
						onInContextItem(pos, i);
						contextMenuDialog.dismiss();
					}
				});
		contextMenuDialog.show();
	}

	/**
	 * 显示发短信菜单
	 *
	 * @param pos
	 */
	private void showOutContextMenu(final int pos) {
		// Mirrors showInContextMenu but fills the sent-message labels and routes taps to
		// onOutContextItem.
		initContextMenu();
		contextMenuAdapter.clear();
		ISMS sms = smsList.get(pos);
		if (sms != null) {
			for (String temp : menuItemsOut) {
				contextMenuAdapter.add(temp);
			}
		}
		contextMenuList
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> adapterView,
											View view, int i, long l) {
						onOutContextItem(pos, i);
						contextMenuDialog.dismiss();
					}
				});
		contextMenuDialog.show();
	}

	/**
	 * 打开短信调试信息Activity
	 *
	 * @param smsIn
	 */
	private void openDebug(ISMS smsIn) {
		// Only the message id is passed; the debug screen looks the message up itself under the
		// "debugMsgId" extra.
		Intent intent = new Intent(context, DebugFwdActivity.class);
		intent.putExtra("debugMsgId", smsIn.getMessageId());
		context.startActivity(intent);
	}

	/**
	 * 设置弹出菜单
	 *
	 * @param view
	 * @param number
	 * @param isSaved
	 */
	private void setNumberMenu(final TextView view, final String number,
							   boolean isSaved) {
		view.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View view1) {
				// Below Honeycomb no popup exists, and returning false leaves the long press
				// unconsumed, so other handlers still see it.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
					PopupMenu popup = new PopupMenu(view1.getContext(),
							view);
					MenuInflater inflater = popup.getMenuInflater();
					inflater.inflate(R.menu.number_popup, popup.getMenu());
					popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
						@Override
						public boolean onMenuItemClick(MenuItem item) {
							if (item.getItemId() == R.id.number_copy) {
								ClipboardUtils.copyText(
										context, number);
								Toast.makeText(
										context,
										context.getString(R.string.copy_number_ok)
												+ ":" + number, Toast.LENGTH_SHORT)
										.show();
							}
							if (item.getItemId() == R.id.number_save) {
								// Asks the contacts app to show or create a contact for this
								// number, forcing the create path. NEW_TASK is set because view1's
								// context need not be an Activity.
								Intent intent = new Intent(
										"com.android.contacts.action.SHOW_OR_CREATE_CONTACT", Uri.parse("tel:" + number));
								intent.putExtra(
										"com.android.contacts.action.FORCE_CREATE",
										true);
								intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								view1.getContext().startActivity(intent);
							}
							return true;
						}
					});
					// isSaved is true when getView found a contact name for the number, so the
					// save entry is removed in that case.
					if (isSaved) {
						popup.getMenu().removeItem(R.id.number_save);
					}
					popup.show();

					return true;
				}
				return false;
			}
		});
	}


	private void openDetail(int pos) {
		Intent intent = new Intent(context, NewMessageDetailActivity.class);
		// Passes the ISMS object as the "smsIn" extra. Any failure to start the detail screen is
		// swallowed silently.
		intent.putExtra("smsIn", getSmsOrNull(pos));
		try {
			context.startActivity(intent);
		} catch (Exception e) {
		}
	}

	/**
	 * 复制正文
	 *
	 * @param sms
	 */
	private void copyBody(ISMS sms) {
		// 将短信复制到剪贴板
		if (SmsForwarder.copyToClipboard(context, sms)) {
			Toast.makeText(context, R.string.copyToClipboardOk,
					Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * 根据收到的短信创建规则
	 *
	 * @param sFrom
	 */
	private void createRuleFromIn(final String sFrom) {
		ChoiceDialog.showConfirmMessage(
				activity,
				null,
				context.getString(R.string.confirm_create_rule_from_messagein),
				new ChoiceDialog.ChoiceListener() {
					@Override
					public void onChoice(int which) {
						switch (which) {
							case 0:
								// Only choice 0 opens the rule editor, prefilled with the sender
								// as ruleFrom under the by-number rule type.
								if (context != null) {
									Intent intent = new Intent(context,
											EditRuleActivity.class);
									intent.putExtra("ruleType", ApiUrls.ruleTypeByNumber);
									intent.putExtra("ruleFrom", sFrom);
									context.startActivity(intent);
								}
								break;

						}
					}
				});
	}

	/**
	 * 根据已发短信创建规则
	 *
	 * @param sFrom
	 * @param sTo
	 */
	private void createRuleFromOut(final String sFrom, final String sTo) {
		ChoiceDialog.showConfirmMessage(
				activity,
				null,
				context.getString(R.string.confirm_create_rule_from_messageout),
				new ChoiceDialog.ChoiceListener() {
					@Override
					public void onChoice(int which) {
						switch (which) {
							case 0:
								if (context != null) {
									Intent intent = new Intent(context,
											EditRuleActivity.class);
									// Prefills both the sender and the recipient of the sent
									// message.
									intent.putExtra("ruleType", ApiUrls.ruleTypeByNumber);
									intent.putExtra("ruleFrom", sFrom);
									intent.putExtra("ruleTo", sTo);
									context.startActivity(intent);
								}
								break;

						}
					}
				});
	}

	/**
	 * 根据已发短信创建规则，只根据To匹配
	 *
	 * @param sTo
	 */
	private void createRuleFromOutAny(final String sTo) {
		ChoiceDialog.showConfirmMessage(
				activity,
				null,
				context.getString(R.string.confirm_create_rule_from_messageout_any),
				new ChoiceDialog.ChoiceListener() {
					@Override
					public void onChoice(int which) {
						switch (which) {
							case 0:
								if (context != null) {
									Intent intent = new Intent(context,
											EditRuleActivity.class);
									// Unlike createRuleFromOut, no ruleFrom is passed, so the rule
									// editor gets only the recipient.
									intent.putExtra("ruleType", 3);
									intent.putExtra("ruleTo", sTo);
									context.startActivity(intent);
								}
								break;

						}
					}
				});
	}

	/**
	 * 确认删除
	 *
	 * @param sms
	 */
	private void confirmDelete(final ISMS sms) {
		ChoiceDialog.showConfirm(activity, R.string.confirm_title, R.string.confirm_delete,
				new ChoiceDialog.ChoiceListener() {
					@Override
					public void onChoice(int which) {
						switch (which) {
							case 0:
								// Deletion runs on its own thread; the adapter's list is not
								// changed here.
								new MessageDeleteThread(sms, context)
										.start();
								break;
						}
					}
				});
	}

	/**
	 * 从指定时间开始（截止时间）获取的短信数目
	 */

	private ISMS[] loadMoreSms(ISMS start) {
		// With no READ_SMS permission an empty array is returned rather than null, and the
		// subscribers treat that as no results. A null start means read the newest page, and a
		// message means read messages past that one.
		if (!PermissionChecker.hasPermissions(context,
				new String[]{Manifest.permission.READ_SMS})) {
			DebugLog.logDebug(context,
					"permission not granted yet, load more sms task aborted");
			return new ISMS[0];
		}
		if (start != null) {
			DebugLog.logDebug(context, "oldestSMS " + (start.getBody()) + ","
					+ (start.getOccurTime()));
		}
		DebugLog.logDebug(context, "start loading more sms...");

		List<ISMS> smsList = SmsUtils
				.readRecentSMS(context, start);
		// A null or empty result from SmsUtils also becomes an empty array, so callers never
		// receive null from this method.
		if (smsList != null && smsList.size() > 0) {
			ISMS[] arr = new ISMS[smsList.size()];
			smsList.toArray(arr);
			DebugLog.logDebug(context, "end load more sms ");
			return arr;
		}
		return new ISMS[0];
	}


	/**
	 * 获取短信及相关状态数据，并组装返回给界面；
	 *
	 * @param smst
	 * @return
	 */
	private ISMS[] attachStates(ISMS[] smst) {
		// Returns null for null or empty input, and otherwise the same message objects in the same
		// order. Keeping the same instances is what lets onOldestLoaded's removeAll and addAll
		// find and replace the entries that onNewSmsLoaded already appended.
		List<ISMS> tempList = new ArrayList<ISMS>();
		if (smst != null && smst.length > 0) {
			// The notify setting is read once for the whole batch instead of once per message.
			boolean showNotify = isFwdNotifyEnabled();
			for (int i = 0; i < smst.length; ++i) {
				ISMS sms = smst[i];
				if (sms instanceof MessageIn) {
					MessageIn messageIn = (MessageIn) sms;
					Map<String, Object> states = buildForwardStates(messageIn, showNotify);
					// A null map means building the states threw; the message then keeps whatever
					// states it had before.
					if (states != null) {
						messageIn.setStates(states);
					}
				}
				tempList.add(sms);
			}
			ISMS[] arr = new ISMS[tempList.size()];
			tempList.toArray(arr);
			return arr;
		}
		return null;
	}

	/**
	 * With notify off the map comes back empty, so setStates clears any earlier states. With
	 * notify on there is one entry per channel, and the webhook status is looked up under type 2
	 * for the Feishu key and type 1 for the DingDing key. Any exception from a forwarder is logged
	 * and turns the whole result into null.
	 */
	private Map<String, Object> buildForwardStates(MessageIn messageIn, boolean showNotify) {
		try {
			Map<String, Object> result = new HashMap<String, Object>();
			if (showNotify) {
				result.put("fwd", SmsForwarder
						.getForwardedRecipients(context, messageIn));
				result.put("fwdToWeb", WebForwarder
						.getFwdStatus(context, messageIn.getKey()));
				result.put("fwdToEmail", EmailForwarder
						.isNoTargetSent(context, messageIn));

				result.put("fwdWx", WxForwardManager.getWxNumbersString(context, messageIn));

				result.put("fwdNet", FwdByNetPushUtils.getFwdedNumbersText(context, messageIn));
				result.put("fwdToWzbot", TelebotForwarder.getSentTargets(context, messageIn));

				result.put("fwdWebhookFeishu", WebhookForwarder
						.getFwdStatus(context, messageIn.getKey(), 2));

				result.put("fwdWebhookDingding", WebhookForwarder
						.getFwdStatus(context, messageIn.getKey(), 1));
			}
			return result;
		} catch (Exception ex) {
			DebugLog.logError("", ex);
		}
		return null;
	}

	/**
	 * 初始化快捷菜单
	 */
	private void initContextMenu() {
		// Builds a new ThemedDialog every time. Callers must call this before touching
		// contextMenuAdapter or contextMenuList, because both are replaced here.
		contextMenuDialog = new ThemedDialog(context);
		contextMenuDialog.setContentView(R.layout.smsflow_context_dialog);
		contextMenuList = (ListView) contextMenuDialog
				.findViewById(R.id.lvSMSFlowContextMenu);
		contextMenuAdapter = new ArrayAdapter<>(context,
				android.R.layout.simple_list_item_1, android.R.id.text1);
		contextMenuList.setAdapter(contextMenuAdapter);
		contextMenuDialog.setCancelable(true);
		contextMenuDialog.setTitle(R.string.smsflow_contextmenu_header);
	}

	private final boolean isFwdNotifyEnabled() {
		String strFwdNotifyState = SettingsStore.getInstance(context)
				.getValue(context, "NOTIFY_FWDSMS_STATE");
		// Only the exact stored string "true" enables the states; null, "True" or any other value
		// reads as off.
		if (strFwdNotifyState != null && strFwdNotifyState.equals("true"))
			return true;
		return false;
	}

	/**
	 * On error the list is left unchanged, but the view is still notified. With no cutoff the
	 * loaded list replaces smsList, even if it is null. With a cutoff, equal entries are removed
	 * first and then re-appended at the end. For example, after loadOlder appended 20 messages,
	 * the state-carrying copies of those same 20 objects move to the tail and nothing is listed
	 * twice.
	 */
	public void onOldestLoaded(ISMS cutoff, List<ISMS> loaded, Exception error) {
		if (error != null) {
			Log.e("WoZhuan2", error.getMessage(), error);
			Toast.makeText(context, context.getString(R.string.error),
					Toast.LENGTH_LONG).show();
		} else {
			if (cutoff == null) {
				smsList = loaded;
			} else {
				if (loaded != null) {
					if (loaded.size() > 0) {
						smsList.removeAll(loaded);
						smsList.addAll(loaded);
					} else {
						DebugLog.logDebug(context,
								"no new smsin to display.");
					}
				}
			}

		}
		this.notifyDataSetChanged();

	}

	/**
	 * action is a row position, not a menu index. itemIndex follows the menuItemsIn order, and the
	 * casts to MessageIn assume the in-menu is only opened from received-message rows.
	 */
	public void onInContextItem(int action, int itemIndex) {
		ISMS sms = getSms(action);
		if (sms == null) {
			return;
		}
		switch (itemIndex) {
			case 0:
				copyBody(sms);
				AppLog.logEvent("copy sms content");
				break;
			case 1:
				Intent fwdSMS = new Intent(context, FwdSMSActivity.class);
				fwdSMS.putExtra("sms", sms);
				context.startActivity(fwdSMS);
				AppLog.logEvent("fwd a sms in smsin");
				break;
			case 2:
				// 根据收到的短信创建规则
				createRuleFromIn(((MessageIn) sms).getFromAddress());
				break;
			case 3:
				confirmManualForward((MessageIn) sms);
				break;
			case 4:
				// 调试
				openDebug(sms);
				break;
			case 5:
				// 删除
				confirmDelete(sms);
				break;
		}
	}

	/**
	 * itemIndex follows the menuItemsOut order. Case 2 passes the sent message's from-address
	 * together with its to-address.
	 */
	public void onOutContextItem(int action, int itemIndex) {
		ISMS sms = getSms(action);
		if (sms == null) {
			return;
		}
		switch (itemIndex) {
			case 0:
				copyBody(sms);
				break;
			case 1:
				// 删除
				confirmDelete(sms);
				break;
			case 2:
				// 根据已发短信创建规则
				createRuleFromOut(sms.getFromAddress(),
						sms.getToAddress());
				break;
			case 3:
				// 根据已发短信创建规则，只根据To匹配
				createRuleFromOutAny(sms.getToAddress());
				break;
		}
	}

	/**
	 * Dismiss errors are swallowed, and clearing the field makes repeated calls do nothing.
	 */
	public void dismissLoading(String msg) {
		if (loadingDialog != null) {
			try {
				loadingDialog.dismiss();
			} catch (Exception ex) {
			}
			loadingDialog = null;
		}

	}

	public void refreshSms(ISMS[] arr) {
		// Arrays.asList gives a fixed-size list, so it is copied into an ArrayList because later
		// loads call addAll and removeAll on smsList. The stored oldestSms decides whether this
		// replaces the list or merges into it.
		List<ISMS> list = new ArrayList<ISMS>(Arrays.asList(arr));
		onOldestLoaded(oldestSms, list, null);
	}

	public void showLoading() {
		// showLoadingDialog is set by reloadWithDialog or loadOlder before they subscribe, so the
		// dialog appears only when the caller asked for it. The dialog is indeterminate and
		// cancelable.
		if (showLoadingDialog) {
			try {
				loadingDialog = ProgressDialog.show(context,
						context.getString(R.string.doing),
						context.getString(R.string.loading_SMS), true, true);
			} catch (Exception ex) {
				Log.e("WoZhuan2", ex.getMessage(), ex);
			}

		}
	}

	/**
	 * The raw messages are shown at once through onNewSmsLoaded. Meanwhile attachStates runs on
	 * io, and its result comes back on the main thread through refreshSms, which redraws the rows
	 * with forwarding badges. If attaching states yields nothing, the first display stays as it
	 * is.
	 */
	public void processLoadedSms(final ISMS[] smst) {
		if (loadingDialog != null) {
			try {
				loadingDialog.dismiss();
			} catch (Exception ex) {
			}
			loadingDialog = null;
		}
		// This mutable copy is what onNewSmsLoaded installs or appends, so it must not be the
		// fixed-size Arrays.asList view.
		List<ISMS> list = new ArrayList<ISMS>(Arrays.asList(smst));
		//读取短信及状态数据
		Observable.create(new ObservableOnSubscribe<ISMS[]>() {
			@Override
			public void subscribe(ObservableEmitter<ISMS[]> emitter
			) {
				emitter.onNext(attachStates(smst));
			}
		}).subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(new Observer<ISMS[]>() {
					@Override
					public void onComplete() {
					}

					@Override
					public void onNext(ISMS[] arg0) {
						if (arg0 != null && arg0.length > 0) {
							refreshSms(arg0);
						}
					}

					@Override
					public void onSubscribe(Disposable arg0) {
					}

					@Override
					public void onError(Throwable arg0) {
						DebugLog.logError(
								"", arg0);
					}
				});
		//显示加载的短信
		onNewSmsLoaded(oldestSms,
				list, null);
	}


	/**
	 * Every listed message gets the flipped value, and then the flag flips. For example, with
	 * allSelected false, all ids map to true and allSelected becomes true; calling again maps them
	 * all to false.
	 */
	public void toggleSelectAll() {
		if (smsList == null)
			return;
		for (ISMS message : smsList) {
			checkedStates.put(message.getMessageId(), !allSelected);
		}
		allSelected = !allSelected;
		this.notifyDataSetChanged();
	}

	/**
	 * Only context is updated here; the activity field, which the dialogs and doManualForward use,
	 * stays as the constructor set it.
	 */
	public void setActivity(Activity activity) {
		this.context = activity;
	}

	public void showInLayout() {
		// These act on the layouts of the row getView bound last; that is valid only because
		// getView assigns these fields just before calling them.
		if (inLayout != null) {
			inLayout.setVisibility(View.VISIBLE);
		}
		if (outLayout != null) {
			outLayout.setVisibility(View.GONE);
		}
	}

	public void showOutLayout() {
		if (inLayout != null) {
			inLayout.setVisibility(View.GONE);
		}
		if (outLayout != null) {
			outLayout.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Installs the caller's list as the backing list, which later loads may modify in place or
	 * replace.
	 */
	public void setSmsList(List<ISMS> smsList) {
		this.smsList = smsList;
		this.notifyDataSetChanged();
	}

	public void setSelectMode(boolean selectMode) {
		this.selectMode = selectMode;
		this.notifyDataSetChanged();
	}

	/**
	 * Reloads without a progress dialog.
	 */
	public void reload() {
		reloadWithDialog(false);
	}
	public void reloadWithDialog(boolean showLoadingDialog) {
		DebugLog.logDebug(context,"updateData "+showLoadingDialog);
		this.showLoadingDialog = showLoadingDialog;

		// 刷新列表永远以空作为截止条件，切页由自己实现；
		this.oldestSms = null;

		Observable.create(new ObservableOnSubscribe<ISMS[]>() {

			@Override
			public void subscribe(ObservableEmitter<ISMS[]> emitter
			) {
				emitter.onNext(loadMoreSms(null));
			}

		}).subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(new Observer<ISMS[]>() {

					@Override
					public void onComplete() {
					}

					@Override
					public void onNext(ISMS[] arg0) {
						// An empty page is not an error here: the dialog is closed and the current
						// list stays.
						if (arg0 != null && arg0.length > 0) {
							processLoadedSms(arg0);
						} else {
							dismissLoading("Empty SMS");
						}
					}

					// onSubscribe runs on the subscribing thread before the io work starts, so the
					// loading dialog is up before the read begins.
					@Override
					public void onSubscribe(Disposable arg0) {
						showLoading();
					}

					@Override
					public void onError(Throwable arg0) {
						dismissLoading(arg0.getMessage());
						DebugLog.logError("", arg0);
					}
				});


	}

	@Override
	public int getCount() {
		return smsList == null ? 0 : smsList.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}

	/**
	 * Every row is disabled, so the ListView's own row selection and click are off. All
	 * interaction goes through the listeners that getView attaches to child views.
	 */
	@Override
	public boolean isEnabled(int position) {
		return false;
	}

	@Override
	public View getView(final int pos, View convertView, ViewGroup parent) {
		// With no context nothing can be inflated, so the recycled view, possibly null, is handed
		// back as is.
		if (context == null)
			return convertView;
		LayoutInflater infalInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		MessageLogViews smsInViews;
		// A new row looks up every child once and stores the holder in the tag; a recycled row
		// reuses that holder.
		if (convertView == null) {
			convertView = infalInflater.inflate(R.layout.smsin_item, null);
			smsInViews = new MessageLogViews();
			smsInViews.inLayout = (RelativeLayout) convertView
					.findViewById(R.id.rlSMSIn);
			smsInViews.outLayout = (RelativeLayout) convertView
					.findViewById(R.id.rlSMSOut);
			smsInViews.numbersLayout = (RelativeLayout) convertView
					.findViewById(R.id.rlNumbers);
			smsInViews.fromView = (TextView) convertView.findViewById(R.id.tvSMSInFrom);
			smsInViews.bodyView = (TextView) convertView.findViewById(R.id.tvSMSIn);
			smsInViews.inTimeView = (TextView) convertView.findViewById(R.id.tvSMSInTime);
			smsInViews.outTimeView = (TextView) convertView.findViewById(R.id.tvSMSOutTime);
			smsInViews.outBodyView = (TextView) convertView.findViewById(R.id.tvSMSOut);
			smsInViews.outToView = (TextView) convertView.findViewById(R.id.tvSMSOutTo);
			smsInViews.selectCheckBox = (CheckBox) convertView
					.findViewById(R.id.cbSMSInItem);
			smsInViews.checkboxLayout = (RelativeLayout) convertView
					.findViewById(R.id.rlCheckbox);
			smsInViews.forwardedView = (TextView) convertView.findViewById(R.id.tvSMSFowarded);
			smsInViews.forwardedWxView = (TextView) convertView.findViewById(R.id.tvSMSFowardedWx);
			smsInViews.netForwardedView = (TextView) convertView
					.findViewById(R.id.tvSMSForwardedNet);
			smsInViews.helpView = (TextView) convertView
					.findViewById(R.id.tvSMSHelp0);
			smsInViews.debugView = (TextView) convertView
					.findViewById(R.id.tvSMSDebug0);
			smsInViews.webForwardedView = (TextView) convertView
					.findViewById(R.id.tvWebFowarded);
			smsInViews.feishuForwardedView = (TextView) convertView
					.findViewById(R.id.tvFeishuForwarded);
			smsInViews.dingdingForwardedView = (TextView) convertView
					.findViewById(R.id.tvDingdingForwarded);
			smsInViews.emailForwardedView = (TextView) convertView
					.findViewById(R.id.tvEmailFowarded);
			smsInViews.wzbotForwardedView = (TextView) convertView.findViewById(R.id.tvWzbotFowarded);
			smsInViews.favedIcon = (ImageView) convertView.findViewById(R.id.ivSMSFaved);
			smsInViews.tagsFrame = (FrameLayout) convertView
					.findViewById(R.id.flTags);
			smsInViews.tagsLayout = (RelativeLayout) convertView
					.findViewById(R.id.rlTags);
			convertView.setTag(smsInViews);
		} else {
			smsInViews = (MessageLogViews) convertView.getTag();
		}

		fromView = smsInViews.fromView;
		bodyView = smsInViews.bodyView;
		inTimeView = smsInViews.inTimeView;
		outTimeView = smsInViews.outTimeView;
		outBodyView = smsInViews.outBodyView;
		outToView = smsInViews.outToView;
		selectCheckBox = smsInViews.selectCheckBox;
		checkboxLayout = smsInViews.checkboxLayout;
		forwardedView = smsInViews.forwardedView;
		forwardedWxView = smsInViews.forwardedWxView;
		netForwardedView = smsInViews.netForwardedView;
		webForwardedView = smsInViews.webForwardedView;
		dingdingForwardedView = smsInViews.dingdingForwardedView;
		feishuForwardedView = smsInViews.feishuForwardedView;
		emailForwardedView = smsInViews.emailForwardedView;
		wzbotForwardedView = smsInViews.wzbotForwardedView;
		favedIcon = smsInViews.favedIcon;

		inLayout = smsInViews.inLayout;
		outLayout = smsInViews.outLayout;
		numbersLayout = smsInViews.numbersLayout;
		// The listeners are rebound on every call, so a recycled row acts on its new position. pos
		// is captured, so a click after the list changes resolves against the current smsList at
		// that index.
		bodyView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				openDetail(pos);
				AppLog.logEvent("sms clicked");
			}
		});
		bodyView.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View view) {
				showInContextMenu(pos);
				AppLog.logEvent("smsin long click");
				return true;
			}
		});
		outBodyView.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View view) {
				showOutContextMenu(pos);
				AppLog.logEvent("smsout long click");
				return true;
			}
		});
		if (forwardedView != null) {
			forwardedView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					if (context != null) {
						SmsAppHelper.showForwardedInfo(context);
						AppLog.logEvent("sms fwded click");
					}
				}
			});
		}
		ISMS sms = null;
		// An index that no longer exists is logged and skipped; the row is then returned with
		// whatever it showed before.
		try {
			sms = smsList.get(pos);
		} catch (Exception ex) {
			DebugLog.logError("pos is " + pos, ex);
		}
		if (sms != null) {
			if (sms instanceof MessageIn) {
				showInLayout();
				ISMS smsIn = (MessageIn) sms;
				// When the sender has a contact name, that name is shown and the number popup
				// hides its save entry. Otherwise the formatted number is shown and isSaved
				// becomes false.
				boolean isSaved = true;
				String content = ContactUtils.getContactName(context,
						((MessageIn) smsIn).getFromAddress());
				if (content == null || content.trim().length() == 0) {
					content = PhoneCallHelper
							.formatPhoneNumber(((MessageIn) smsIn).getFromAddress());
					isSaved = false;
				}
				fromView.setText(content);
				setNumberMenu(fromView, ((MessageIn) smsIn).getFromAddress(),
						isSaved);

				// The label is built in steps: plain messages get the from-prefix now, then the
				// multi-SIM template may wrap the text, and network messages get their own prefix
				// last.
				if (!(smsIn instanceof NetMessageIn)) {
					fromView.setText(context
							.getString(R.string.TITLE_FROM)
							+ fromView.getText());
				}

				// The slot index is zero-based, and -1 is treated as unknown. Slot 0 is shown as
				// "1", together with the number that App.simcards holds for that slot.
				if (((MessageIn) smsIn).getSimcardSlotIndex() > -1
						&& App.simcards != null) {
					SimcardInfo simcardInfo = App.simcards
							.get(((MessageIn) smsIn).getSimcardSlotIndex());
					if (simcardInfo != null) {
						fromView.setText(String.format(context
								.getString(R.string.from_multisim_template),
								fromView.getText(), String
										.valueOf(((MessageIn) smsIn)
												.getSimcardSlotIndex() + 1),
								simcardInfo.getmNumber()));
					}
				}
				bodyView.setText(((MessageIn) smsIn).getBody());
				// Unread messages get the unread text style, and read ones are set back explicitly
				// because recycled rows keep the previous style.
				if (((MessageIn) smsIn).isUnRead()) {
					bodyView.setTextAppearance(context,
							R.style.SMSBodyUnreadText);
				} else {
					bodyView.setTextAppearance(context, R.style.SMSBodyText);
				}
				inTimeView.setText(TimeUtil.describeTimeAgo(context,
						((MessageIn) smsIn).getRecvDate()));

				resetItemViews(smsInViews, (MessageIn) smsIn);

				// The default bubble is set first so that a recycled net-message row does not keep
				// the net background.
				bodyView.setBackgroundDrawable(context.getResources()
						.getDrawable(R.drawable.smsflow_in));
				if (smsIn instanceof NetMessageIn) {
					fromView.setText(context
							.getString(R.string.TITLE_FROM_NET) + fromView.getText());
					bodyView.setBackgroundDrawable(context.getResources()
							.getDrawable(R.drawable.smsflow_in_net));
				}

			} else if (sms instanceof MessageOut) {
				showOutLayout();
				MessageOut smsOut = (MessageOut) sms;

				String sname = ContactUtils.getContactName(context,
						smsOut.getToAddress());
				// Uses the contact name if one exists, otherwise the raw recipient address, and
				// then prepends the to-label.
				if (sname != null && sname.trim().length() != 0) {
					outToView.setText(sname);
				} else {
					outToView.setText(smsOut.getToAddress());
				}
				outToView.setText(context
						.getString(R.string.TITLE_TO)
						+ outToView.getText());
				outBodyView.setText(smsOut.getBody());
				outTimeView.setText(TimeUtil.describeTimeAgo(context,
						((MessageOut) smsOut).getSentDate()));

				outBodyView.setBackgroundDrawable(context.getResources()
						.getDrawable(R.drawable.smsflow_out));
				if (smsOut instanceof NetMessageOut) {
					outToView.setText(context
							.getString(R.string.TITLE_TO_NET) + outToView.getText());
					outBodyView.setBackgroundDrawable(context.getResources()
							.getDrawable(R.drawable.smsflow_out_net));
				}

			}

			if (selectMode) {
				checkboxLayout.setVisibility(View.VISIBLE);
				final ISMS checkedSms = sms;
				// The listener is replaced before setChecked so that the old listener of a
				// recycled row cannot write this row's value under the previous message id.
				// setChecked then fires the new listener with the stored value, which writes back
				// the same state.
				selectCheckBox
						.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
							@Override
							public void onCheckedChanged(
									CompoundButton compoundButton, boolean b) {
								checkedStates.put(checkedSms.getMessageId(), b);
							}
						});

				boolean checked = checkedStates.get(sms.getMessageId()) != null ? checkedStates
						.get(sms.getMessageId()) : false;

				selectCheckBox.setChecked(checked);
			} else {
				checkboxLayout.setVisibility(View.GONE);
			}


		}

		return convertView;
	}


	/**
	 * Returns null only while smsList is null; an out-of-range position throws from List.get.
	 */
	public ISMS getSms(int pos) {
		if (smsList == null)
			return null;
		return smsList.get(pos);
	}

	/**
	 * Behaves exactly like getSms.
	 */
	public ISMS getSmsOrNull(int pos) {
		if (smsList == null)
			return null;
		return smsList.get(pos);
	}

	public List<ISMS> getSmsList() {
		return smsList;
	}


	public void loadOlder(boolean showLoadingDialog) {
		this.showLoadingDialog = showLoadingDialog;
		// The last listed message becomes the cutoff, so loadMoreSms reads past it and both
		// callbacks append rather than replace.
		oldestSms = (smsList == null) ? null : smsList
				.get(smsList.size() - 1);

		Observable.create(new ObservableOnSubscribe<ISMS[]>() {

			@Override
			public void subscribe(ObservableEmitter<ISMS[]> emitter
			) {
				emitter.onNext(loadMoreSms(oldestSms));
			}

		}).subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(new Observer<ISMS[]>() {

					@Override
					public void onComplete() {
					}

					@Override
					public void onNext(ISMS[] arg0) {
						// An empty page is shown with the load-more failure text passed to
						// dismissLoading.
						if (arg0 != null && arg0.length > 0) {
							processLoadedSms(arg0);
						} else {
							dismissLoading(context
									.getString(R.string.failed_loadmore_sms));
						}

					}

					@Override
					public void onSubscribe(Disposable arg0) {
						showLoading();
					}

					@Override
					public void onError(Throwable arg0) {
						dismissLoading(arg0.getMessage());
						DebugLog.logError("", arg0);

					}

				});


	}

	/**
	 * Like onOldestLoaded, but it appends without removing matching entries first. That is why
	 * processLoadedSms hands it a fresh mutable list and lets the later refresh pass de-duplicate
	 * the list.
	 */
	public void onNewSmsLoaded(ISMS cutoff, List<ISMS> loaded, Exception error) {
		if (error != null) {
			Log.e("WoZhuan2", error.getMessage(), error);
			Toast.makeText(context, context.getString(R.string.error),
					Toast.LENGTH_LONG).show();
		} else {
			if (cutoff == null) {
				smsList = loaded;
			} else {
				if (loaded != null) {
					if (loaded.size() > 0) {
						smsList.addAll(loaded);
					} else {
						DebugLog.logDebug(context,
								"no new smsin to display.");
					}
				}

			}

		}
		this.notifyDataSetChanged();
	}
}
