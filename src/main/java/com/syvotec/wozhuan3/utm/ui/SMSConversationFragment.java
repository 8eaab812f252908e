/*
 * Shows the device's SMS messages as a paged list and offers shortcuts to write a message or
 * create a forwarding rule. loadSms queries a page older than a cutoff date on an IO thread and
 * passes it to onSmsLoaded on the main thread, which updates InboxAdapter, the empty view and the
 * refresh spinner. Scrolling to the bottom requests the next page, using the last loaded message's
 * date as the cutoff, and pull-to-refresh reloads the first page. importAllSms runs
 * SmsSync.importAll on the first resume with READ_SMS granted, or after the user taps the empty
 * view, and reloads the list on success.
 */
package com.syvotec.wozhuan3.utm.ui;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.lanrensms.app.R;
import com.lanrensms.base.BaseFragment;
import com.lanrensms.base.util.ChoiceDialog;
import com.lanrensms.base.utils.PermissionChecker;
import com.lanrensms.base.utils.TextUtils;
import com.lanrensms.base.ui.StatefulRecyclerView;
import com.syvotec.wozhuan3.ApiUrls;
import com.syvotec.wozhuan3.domain.SMS;
import com.syvotec.wozhuan3.ui.rule.EditRuleActivity;
import com.syvotec.wozhuan3.utils.DebugLog;
import com.syvotec.wozhuan3.utils.TimeUtil;
import com.syvotec.wozhuan3.utm.query.SmsQuery;
import com.syvotec.wozhuan3.utm.sync.SmsSync;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

public class SMSConversationFragment extends BaseFragment
		implements SwipeRefreshLayout.OnRefreshListener {

	@BindView(R.id.smsconvs_recycler_view)
	StatefulRecyclerView recyclerView;
	@BindView(R.id.fab)
	FloatingActionButton fab;
	@BindView(R.id.srLayout)
	SwipeRefreshLayout swipeRefreshLayout;
	@BindView(R.id.empty_view)
	TextView tvEmptyView;

	private InboxAdapter inboxAdapter;
	private RadioGroup optionsTypeGroup;
	private RadioGroup ruleTypeGroup;
	/**
	 * Stays true until the first onResume that finds READ_SMS granted, so the automatic import
	 * starts at most once per fragment instance.
	 */
	private boolean importPending = true;
	/**
	 * Set when a scroll starts a page request and cleared when that page loads or fails, so
	 * further scrolling does not request another page meanwhile.
	 */
	private boolean loadingMore;
	/**
	 * Stays false until the user refreshes or taps the empty view; only then do imports show a
	 * progress dialog and their result toasts.
	 */
	private boolean showResultToast = false;
	private ProgressDialog progressDialog;
	private int lastItemCount;
	private int lastVisiblePosition;
	/**
	 * Number of messages requested from SmsQuery per page.
	 */
	private int pageSize = 25;

	/**
	 * Compares the chosen radio button label with the four menu strings and opens EditRuleActivity
	 * with the matching value as the "ruleType" extra. An empty or unmatched label opens nothing.
	 */
	private void openRuleEditor(String type) {
		if (TextUtils.isNotEmpty(type)) {
			if (type.equals(getString(R.string.menu_byaddress))) {
				Intent intent = new Intent(getHostActivity(), EditRuleActivity.class);
				intent.putExtra("ruleType", ApiUrls.ruleTypeByNumber);
				getHostActivity().startActivity(intent);
			} else if (type.equals(getString(R.string.menu_bykeyword))) {
				Intent intent = new Intent(getHostActivity(), EditRuleActivity.class);
				intent.putExtra("ruleType", ApiUrls.ruleTypeByContent);
				getHostActivity().startActivity(intent);
			} else if (type.equals(getString(R.string.menu_byboth))) {
				Intent intent = new Intent(getHostActivity(), EditRuleActivity.class);
				intent.putExtra("ruleType", ApiUrls.ruleTypeByNumberAndContent);
				getHostActivity().startActivity(intent);
			} else if (type.equals(getString(R.string.menu_byany))) {
				Intent intent = new Intent(getHostActivity(), EditRuleActivity.class);
				intent.putExtra("ruleType", 3);
				getHostActivity().startActivity(intent);
			}
		}
	}

	/**
	 * Choosing a new forwarding rule opens a second dialog for the rule type. Its confirm handler
	 * reads ruleTypeGroup, which showCreateRulesDialog assigns before that dialog is shown.
	 */
	private void onFabOptionChosen(String choosed) {
		if (TextUtils.isNotEmpty(choosed)) {
			if (choosed.equals(getString(R.string.menu_newsms))) {
				startActivity(new Intent(getHostActivity(), NewSMSActivity.class));
			} else if (choosed.equals(getString(R.string.menu_newfwdrule))) {
				Context context = getHostActivity();
				ChoiceDialog.ChoiceListener choiceListener = new ChoiceDialog.ChoiceListener() {
					@Override
					public void onChoice(int choice) {
						if (choice == 0) {
							// 处理确定按钮点击事件
							int selectedId = ruleTypeGroup.getCheckedRadioButtonId();
							// A checked id of -1 means no radio button is selected, so no editor
							// opens and only the id is logged.
							if (selectedId != -1) {
								RadioButton selectedRadioButton = ruleTypeGroup.findViewById(selectedId);
								if (selectedRadioButton != null) {
									String usertype = selectedRadioButton.getText().toString();
									Toast.makeText(getHostActivity(), String.format(getString(R.string.choose_rule_create_info), usertype), Toast.LENGTH_SHORT).show();
									openRuleEditor(usertype);
								}
							}
							DebugLog.logDebug(context, "ruleType:" + selectedId);
						}
					}
				};
				showCreateRulesDialog(choiceListener);
			}
		}
	}

	/**
	 * The import runs on an IO thread and its result is delivered on the main thread. onSubscribe
	 * shows the progress dialog, a true result hides the empty view and reloads the first page,
	 * and completion or an error dismisses the dialog.
	 */
	private void importAllSms() {
		Observable.create(new ObservableOnSubscribe<Boolean>() {
			@Override
			public void subscribe(ObservableEmitter<Boolean> e) {
				boolean result = SmsSync.importAll(getContext());
				e.onNext(result);
			}
		}).subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(new Observer<Boolean>() {
					@Override
					public void onSubscribe(Disposable disposable) {
						showProgress();
					}

					@Override
					public void onNext(Boolean result) {
						onImportResult(result);
					}

					@Override
					public void onError(Throwable e) {
						DebugLog.logError("", e);
						onImportError(e.getMessage());
					}

					@Override
					public void onComplete(){
						dismissProgress();
					}
				});
	}

	private void setupRecyclerView() {
		if (inboxAdapter == null) {
			inboxAdapter = new InboxAdapter(this);
		}
		recyclerView.setAdapter(inboxAdapter);
		final LinearLayoutManager layoutManager = new LinearLayoutManager(getHostActivity());
		recyclerView.setLayoutManager(layoutManager);
		recyclerView.setHasFixedSize(true);
		recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
				if (dy > 0) {
					lastItemCount = layoutManager.getItemCount();
					lastVisiblePosition = ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();
					int visibleItemCount = layoutManager.getChildCount();
					int firstVisibleItems = ((LinearLayoutManager) layoutManager).findFirstVisibleItemPosition();

					if (!loadingMore && (visibleItemCount + firstVisibleItems) >= lastItemCount) {
						SMS lastSms = inboxAdapter.getLastSms();
						String oriDateTime = lastSms.get_datetime();
						String loadFrom = TimeUtil.localizeDateTime(getContext(), oriDateTime);
						loadSms(loadFrom);
						// The flag is raised right after the asynchronous request is issued;
						// onSmsLoaded or onLoadError lowers it again on the main thread.
						setLoadingMore(true);
					}
				}
			}
		});

		// The adapter field is reused when the view is created again, so only an empty adapter
		// triggers a first-page load here.
		if (inboxAdapter.getItemCount() == 0) {
			loadSms(null);
		}
	}

	private void setupFab() {
		// The FAB opens the options dialog; on confirm, the label of the button checked in
		// optionsTypeGroup goes to onFabOptionChosen.
		fab.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				ChoiceDialog.ChoiceListener choiceListener = new ChoiceDialog.ChoiceListener() {
					@Override
					public void onChoice(int choice) {
						if (choice == 0) {
							// 处理确定按钮点击事件
							int selectedId = optionsTypeGroup.getCheckedRadioButtonId();
							if (selectedId != -1) {
								RadioButton selectedRadioButton = optionsTypeGroup.findViewById(selectedId);
								if (selectedRadioButton != null) {
									String usertype = selectedRadioButton.getText().toString();
									onFabOptionChosen(usertype);
								}
							}
						}
					}
				};
				showCreateOptionsDialog(choiceListener);
			}
		});
	}

	private void setupSwipeRefresh() {
		swipeRefreshLayout.setOnRefreshListener(this);
		swipeRefreshLayout.setColorSchemeResources(R.color.colorPrimary,
				android.R.color.holo_green_dark,
				android.R.color.holo_orange_dark,
				android.R.color.holo_blue_dark);
		// Posting runs this after the view is queued on the UI thread, showing the refresh spinner
		// while the first page loads; onSmsLoaded or onLoadError stops it.
		swipeRefreshLayout.post(new Runnable() {
			@Override
			public void run() {
				swipeRefreshLayout.setRefreshing(true);
				loadSms(null);
			}
		});
	}

	private void dismissProgress() {
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
	}

	/**
	 * Runs when a page query completes, after onSmsLoaded has handled the result. It dismisses any
	 * dialog, stops the spinner and, for an appended page, shows the load-more toast.
	 */
	private void onLoadMoreComplete(boolean isLoadMore) {
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
		if (isLoadMore) {
			Toast.makeText(getHostActivity(), R.string.load_more_ok, Toast.LENGTH_LONG).show();
		}
		swipeRefreshLayout.setRefreshing(false);
	}

	/**
	 * Any exception from dismiss is ignored here. The failure toast appears only when the import
	 * was started by the user.
	 */
	private void onImportError(String err) {
		if (progressDialog != null) {
			try {
				progressDialog.dismiss();
			} catch (Exception e) {
				// ignore
			}
		}
		if (showResultToast) {
			Toast.makeText(getHostActivity(), getString(R.string.failed) + ":" + err, Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Clearing loadingMore lets a later scroll request the same page again. Unlike import errors,
	 * a load error always shows its message.
	 */
	private void onLoadError(String err) {
		if (progressDialog != null) {
			try {
				progressDialog.dismiss();
			} catch (Exception e) {
				// ignore
			}
		}

		setLoadingMore(false);
		swipeRefreshLayout.setRefreshing(false);
		Toast.makeText(getHostActivity(), getString(R.string.failed) + ":" + err, Toast.LENGTH_LONG).show();
	}

	/**
	 * Any earlier dialog is dismissed first. A new indeterminate, cancelable dialog appears only
	 * for a user-started action, so the automatic import on resume runs without one.
	 */
	private void showProgress() {
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
		if (showResultToast) {
			progressDialog = ProgressDialog.show(getHostActivity(), getString(R.string.doing), getString(R.string.doing), true, true);
		}
	}

	private void hideProgress() {
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
	}

	/**
	 * On success the first page is reloaded to show the imported messages. A false result shows
	 * the empty view, so the user can tap it to start the import again.
	 */
	private void onImportResult(Boolean result) {

		if (progressDialog != null) {
			progressDialog.dismiss();
		}

		if (result) {
			tvEmptyView.setVisibility(View.GONE);
			if (showResultToast)
				Toast.makeText(getContext(), R.string.importallsms_ok, Toast.LENGTH_LONG).show();
			loadSms(null);
		} else {
			tvEmptyView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * The empty view is shown only when the page is empty and the adapter holds nothing yet. For
	 * example, with 50 rows loaded, an older page of 0 messages leaves the empty view hidden and
	 * the rows visible.
	 */
	private void onSmsLoaded(List<SMS> smsList, boolean loadmore) {

		if (progressDialog != null) {
			progressDialog.dismiss();
		}

		setLoadingMore(false);
		swipeRefreshLayout.setRefreshing(false);

		if (smsList != null && smsList.size() > 0) {
			tvEmptyView.setVisibility(View.GONE);
		} else {
			if (inboxAdapter.getItemCount() <= 0) {
				tvEmptyView.setVisibility(View.VISIBLE);
			}
		}

		inboxAdapter.updateSmsList(smsList, loadmore);
		if (loadmore) {
			Toast.makeText(getHostActivity(), R.string.load_more_ok, Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * The RadioGroup is kept in optionsTypeGroup so the listener can read the checked button after
	 * the dialog closes. Confirm passes 0 and cancel passes 1 to the listener, and the window is
	 * set to wrap-content width and 200 pixels high.
	 */
	private void showCreateOptionsDialog(ChoiceDialog.ChoiceListener listener) {
		FragmentActivity mActivity = getHostActivity();
		AlertDialog.Builder mAlertDialog = new AlertDialog.Builder(mActivity);
		final View mDialog = getHostActivity().getLayoutInflater().inflate(R.layout.dialog_choosecreateoptions, null);

		optionsTypeGroup = (RadioGroup) mDialog.findViewById(R.id.rg_choose_options_type);
		mAlertDialog.setView(mDialog);
		mAlertDialog.setTitle(getString(R.string.titleChooseCreateOptions));
		mAlertDialog.setPositiveButton(getString(R.string.confirm_ok), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (listener != null) {
					getHostActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							listener.onChoice(0);
						}
					});
				}
			}
		});
		mAlertDialog.setNegativeButton(getString(R.string.confirm_cancel), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (listener != null) {
					listener.onChoice(1);
				}
			}
		});

		AlertDialog optionsView = mAlertDialog.create();
		optionsView.getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, 200);
		optionsView.show();
	}

	/**
	 * Works like showCreateOptionsDialog but inflates the rule-type layout and keeps its
	 * RadioGroup in ruleTypeGroup for the rule listener.
	 */
	private void showCreateRulesDialog(ChoiceDialog.ChoiceListener listener) {
		FragmentActivity mActivity = getHostActivity();
		AlertDialog.Builder mAlertDialog = new AlertDialog.Builder(mActivity);
		final View mDialog = getHostActivity().getLayoutInflater().inflate(R.layout.dialog_choosecreaterules, null);

		ruleTypeGroup = (RadioGroup) mDialog.findViewById(R.id.rg_choose_rule_type);
		mAlertDialog.setView(mDialog);
		mAlertDialog.setTitle(getString(R.string.title_choose_rule_type));
		mAlertDialog.setPositiveButton(getString(R.string.confirm_ok), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (listener != null) {
					getHostActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							listener.onChoice(0);
						}
					});
				}
			}
		});
		mAlertDialog.setNegativeButton(getString(R.string.confirm_cancel), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (listener != null) {
					listener.onChoice(1);
				}
			}
		});

		AlertDialog rulesView = mAlertDialog.create();
		rulesView.getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, 200);
		rulesView.show();
	}

	public void setLoadingMore(boolean b) {
		this.loadingMore = b;
	}

	/**
	 * A null beforeDate means a first page: the current time, formatted by TimeUtil, becomes the
	 * cutoff, and the results replace the list. Any other value is the cutoff for an older page
	 * whose results are appended. A fragment with no context returns before querying.
	 */
	public void loadSms(String beforeDate) {
		final boolean loadmore;
		if (beforeDate == null) {
			beforeDate = TimeUtil.formatCompactDateTime(getHostActivity(), System.currentTimeMillis());
			loadmore = false;
		} else {
			loadmore = true;
		}

		if (this.getContext() == null) {
			return;
		}

		final String dateFilter = beforeDate;
		final boolean appendFlag = loadmore;
		Observable.create(new ObservableOnSubscribe<List<SMS>>() {
			@Override
			public void subscribe(ObservableEmitter<List<SMS>> e) {
				// The cutoff and pageSize go to SmsQuery on the IO thread, and the resulting list
				// is delivered to onSmsLoaded on the main thread.
				List<SMS> messages = SmsQuery.queryMessages(getContext(), dateFilter, pageSize);
				e.onNext(messages);
			}
		}).subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(new Observer<List<SMS>>() {
					@Override
					public void onSubscribe(Disposable disposable) {
						hideProgress();
					}

					@Override
					public void onNext(List<SMS> messages) {
						onSmsLoaded(messages, appendFlag);
					}

					@Override
					public void onError(Throwable e) {
						DebugLog.logError("", e);
						onLoadError(e.getMessage());
					}

					@Override
					public void onComplete(){
						onLoadMoreComplete(appendFlag);
					}
				});
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
	}

	@OnClick(R.id.empty_view)
	public void onClickEmptyView() {
		// If READ_SMS is missing, a toast explains why and the permission is requested. The check
		// then runs again at once, and the method stops unless permission is already held, so the
		// user taps again after granting it.
		if (!PermissionChecker.checkPermissions(getContext(), new String[]{Manifest.permission.READ_SMS})) {
			Context context = getContext();
			Toast.makeText(context, R.string.permission_required, Toast.LENGTH_LONG).show();
			PermissionChecker.requestPermission(getHostActivity(), Manifest.permission.READ_SMS);
			if (!PermissionChecker.checkPermissions(getContext(), new String[]{Manifest.permission.READ_SMS})) {
				return;
			}
		}
		// Marks the action as user-started so the import shows progress and result toasts. The
		// import runs only when the confirm choice (0) is picked.
		showResultToast = true;
		ChoiceDialog.show(getHostActivity(), R.string.confirm_title, R.string.confirm_importallsms, new ChoiceDialog.ChoiceListener() {
			@Override
			public void onChoice(int choice) {
				if (choice == 0)
					importAllSms();
			}
		});
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {

		View fragView = inflater.inflate(R.layout.fragment_smsconvs, container, false);
		// Binding must come before the setup calls, which use recyclerView, fab and
		// swipeRefreshLayout.
		ButterKnife.bind(SMSConversationFragment.this, fragView);

		setupFab();
		setupRecyclerView();
		setupSwipeRefresh();
		return fragView;
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onRefresh() {
		// A pull-to-refresh counts as user-started and replaces the list with the newest page.
		showResultToast = true;
		loadSms(null);
	}

	@Override
	public void onResume() {
		super.onResume();
		if (importPending &&
				PermissionChecker.hasPermission(getHostActivity(), Manifest.permission.READ_SMS)) {
			// The finally block clears importPending even if starting the import throws, so the
			// import is not retried on every resume.
			try {
				importAllSms();
			} finally {
				importPending = false;
			}
		}
		// Rebinds every row from the current list, so changes such as read states set by tapping a
		// row are shown.
		inboxAdapter.notifyDataSetChanged();
	}
}
