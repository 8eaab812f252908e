/*
 * Lets the user keep a list of network groups that forwarding sends to. A group is either created
 * on the server from a name or imported from an existing name and id, and each server reply
 * updates the in-memory list shown in the ListView. Create, import and delete each build a
 * NetGroupRequest and post it as JSON on an RxJava io thread. The reply is handled on the main
 * thread, where the progress dialog opened at subscribe time is dismissed and the reply is parsed
 * in two Gson steps. The list lives in NetGroupAdapter: onCreate loads it from SettingsStore key
 * DB_NET_GROUPS, and only the Save button writes it back, after checking the group count against
 * the license limit.
 */
package com.syvotec.wozhuan3.ui.rule;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import com.google.gson.Gson;
import com.lanrensms.app.R;
import com.lanrensms.base.BaseSubActivity;
import com.lanrensms.base.util.ChoiceDialog;
import com.syvotec.wozhuan3.App;
import com.syvotec.wozhuan3.ApiUrls;
import com.syvotec.wozhuan3.common.domain.IFaceResponse;
import com.syvotec.wozhuan3.common.domain.NetGroupActionType;
import com.syvotec.wozhuan3.common.domain.NetGroupRequest;
import com.syvotec.wozhuan3.common.domain.NetGroupResponse;
import com.syvotec.wozhuan3.domain.NetGroupNumber;
import com.syvotec.wozhuan3.validation.StringUtils;
import com.syvotec.wozhuan3.storage.SettingsStore;
import com.syvotec.wozhuan3.utils.Base64Utils;
import com.syvotec.wozhuan3.utils.DebugLog;
import com.syvotec.wozhuan3.utils.EntQrDialogHelper;
import com.syvotec.wozhuan3.utils.JsonConverters;
import com.syvotec.wozhuan3.utils.LicenseManager;
import com.syvotec.wozhuan3.utils.SmsAppHelper;
import com.syvotec.wozhuan3.utils.SyncHttpClient;
import com.syvotec.wozhuan3.utils.WebForwarder;

import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeoutException;
import java.util.regex.Pattern;

/**
 * Views are bound in onCreate, and every listener and result handler below uses them, so binding
 * must finish before initUi runs.
 */
public class EditFwdByNetGroupTargetsActivity extends BaseSubActivity {
    ListView listView;
    EditText groupIdInput;
    EditText groupNameInput;
    TextView createButton;
    TextView importButton;
    TextView saveButton;
    TextView downloadClientView;
    TextView descriptionView;
    Spinner opsTypeSpinner;
    /**
     * Set by showProgress when a request is subscribed and dismissed by the matching result
     * handler; only the latest dialog is held, so overlapping requests replace it.
     */
    private ProgressDialog progressDialog;
    /**
     * Static, so one client is shared by every instance of this screen; it is used only inside the
     * io-scheduler subscribe blocks, never on the main thread.
     */
    private static SyncHttpClient requestSender = new SyncHttpClient();
    /**
     * Holds the in-memory group list; it is created in onCreate before loadSavedGroups and the
     * listeners use it.
     */
    NetGroupAdapter adapter;
    private static final Pattern numberPattern = Pattern.compile("[\\d|\\*|-]+");
    /**
     * Serializes outgoing NetGroupRequest objects and parses both layers of each reply.
     */
    private Gson gson = new Gson();

    /**
     * Has the public void (View) signature Android needs for a handler named in a layout's onClick
     * attribute. If no app can take the view intent, the exception is caught and a toast is shown
     * instead.
     */
    public void onViewRecvHelp(View view) {
        Uri uri = Uri.parse("http://www.product-site.example?t=help_ss");
        Intent it = new Intent(Intent.ACTION_VIEW, uri);
        try {
            startActivity(it);
        } catch (Exception e) {
            Toast.makeText(this, R.string.openweb_failed, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Asks before removing a row. Choice 0 sends a delete to the server and drops the row once the
     * reply arrives. Any other choice only removes the row from the adapter, so the group stays on
     * the server and only this device's list changes.
     */
    private void confirmDeleteGroup(final NetGroupNumber number) {
        ChoiceDialog.show(this, null, getString(R.string.confirm_delete_netgroup) + ": " + number.getGroupName() + "（" + number.getGroupId() + ")", new ChoiceDialog.ChoiceListener() {
            @Override
            public void onChoice(int choice) {
                if (choice == 0) {
                    //remove group from server
                    deleteGroup(number);
                } else {
                    //other choice: just remove the item from adapter
                    adapter.remove(number);
                }
            }
        });
    }

    /**
     * Maps a failed reply's error code to a message dialog. A null reply or a successful one shows
     * nothing, and codes other than the six listed also show nothing, so callers can pass every
     * parsed reply here.
     */
    private void showResponseError(NetGroupResponse respObj) {
        if (respObj != null && !respObj.isSuccess()) {
            int code = respObj.getErrorCode();
            switch (code) {
                case 1010:
                    showMessage(R.string.groupname_or_username_invalid);
                    break;
                case 1009:
                    showMessage(R.string.groupname_already_exist);
                    break;
                case 1004:
                    showMessage(R.string.unexpected_error);
                    break;
                case 1006:
                    showMessage(R.string.groupname_groupid_not_match);
                    break;
                case 1002:
                    showMessage(R.string.groupid_not_exist);
                    break;
                case 1012:
                    showMessage(R.string.groupname_or_groupid_invalid);
            }
        }
    }

    /**
     * Runs sendAddGroupRequest on the io scheduler and delivers the raw reply to onAddGroupResult
     * on the main thread. onSubscribe fires during subscribe on the calling thread, which is the
     * click handler's main thread, so the progress dialog opens before the request starts. Any
     * exception from the request reaches onError, which passes a null reply so the dialog is still
     * dismissed and an error is shown.
     */
    private void addGroup(final String groupName) {
        Observable.create(new ObservableOnSubscribe<String>() {

            @Override
            public void subscribe(ObservableEmitter<String> emitter) throws InterruptedException, ExecutionException, TimeoutException {
                String resp = sendAddGroupRequest(groupName);
                // Only onNext is emitted; the emitter never calls onComplete, so the empty
                // onComplete below is not reached from this source.
                emitter.onNext(resp);
            }

        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<String>() {

                    @Override
                    public void onNext(String resp) {
                        onAddGroupResult(groupName, resp);
                    }

                    @Override
                    public void onError(Throwable e) {
                        onAddGroupResult(groupName, null);
                        DebugLog.logErrorToFile(EditFwdByNetGroupTargetsActivity.this, "add group failed " + groupName, e);
                    }

                    @Override
                    public void onComplete() {

                    }

                    @Override
                    public void onSubscribe(Disposable d) {
                        showProgress();
                    }
                });
    }

    /**
     * Builds an Add request. The device id, web user name and Base64-encoded group name go into
     * the JSON body, and the URL is picked from the action type. The client's interrupt, execution
     * and timeout exceptions propagate to the caller, where addGroup turns them into onError.
     */
    private String sendAddGroupRequest(String groupName) throws InterruptedException, ExecutionException, TimeoutException {
        NetGroupRequest obj = new NetGroupRequest();
        obj.setActionType(NetGroupActionType.Add);
        obj.setDeviceId(App.getDeviceId(this));
        obj.setProperty("group_name", Base64Utils.base64Encode(groupName));
        obj.setUserName(WebForwarder.getWebUserName(this));
        String data = gson.toJson(obj);
        String resp = requestSender.requestTextWithParam(this, ApiUrls.groupActionUrl(obj.getActionType()), data);
        return resp;
    }

    /**
     * Built like the add request but with action Del and an extra group_id property; the id is
     * sent as is, while the name is Base64-encoded.
     */
    private String sendDeleteGroupRequest(String groupName, String groupId) throws InterruptedException, ExecutionException, TimeoutException {
        NetGroupRequest obj = new NetGroupRequest();
        obj.setActionType(NetGroupActionType.Del);
        obj.setDeviceId(App.getDeviceId(this));
        obj.setProperty("group_name", Base64Utils.base64Encode(groupName));
        obj.setProperty("group_id", groupId);
        obj.setUserName(WebForwarder.getWebUserName(this));
        String data = gson.toJson(obj);
        String resp = requestSender.requestTextWithParam(this, ApiUrls.groupActionUrl(obj.getActionType()), data);
        return resp;
    }

    /**
     * Deletes a group on the server and then drops it from the list by name. A null number returns
     * before any request or progress dialog. groupName is captured up front because the result
     * handler removes by name rather than by object.
     */
    private void deleteGroup(final NetGroupNumber number) {
        if (number == null) return;
        final String groupName = number.getGroupName();
        Observable.create(new ObservableOnSubscribe<String>() {

            @Override
            public void subscribe(ObservableEmitter<String> emitter) throws InterruptedException, ExecutionException, TimeoutException {

                String resp = sendDeleteGroupRequest(number.getGroupName(), number.getGroupId());
                emitter.onNext(resp);
            }

        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<String>() {

                    @Override
                    public void onNext(String resp) {
                        onDeleteGroupResult(groupName, resp);
                    }

                    @Override
                    public void onComplete() {
                        // The source above never signals completion, so this path is not reached
                        // from it.
                        onDeleteGroupResult(groupName, null);
                    }

                    @Override
                    public void onError(Throwable e) {
                        // A failed request still goes through the result handler with a null
                        // reply, which dismisses the dialog and, through its finally block,
                        // removes the row anyway.
                        onDeleteGroupResult(groupName, null);
                        DebugLog.logErrorToFile(EditFwdByNetGroupTargetsActivity.this, "add group failed " + groupName, e);
                    }

                    @Override
                    public void onSubscribe(Disposable d) {
                        showProgress();
                    }
                });

    }

    /**
     * Same flow as addGroup for an existing group: the user supplies both name and id, and
     * onImportGroupResult adds the row only when the server reports success.
     */
    private void importGroup(final String groupName, final String groupId) {
        Observable.create(new ObservableOnSubscribe<String>() {

            @Override
            public void subscribe(ObservableEmitter<String> emitter) throws InterruptedException, ExecutionException, TimeoutException {
                String resp = sendImportGroupRequest(groupName, groupId);
                emitter.onNext(resp);
            }

        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<String>() {

                    @Override
                    public void onNext(String resp) {
                        onImportGroupResult(groupName, groupId, resp);
                    }

                    @Override
                    public void onError(Throwable e) {
                        onImportGroupResult(groupName, groupId, null);
                        DebugLog.logErrorToFile(EditFwdByNetGroupTargetsActivity.this, "import group failed " + groupName, e);
                    }

                    @Override
                    public void onComplete() {

                    }

                    @Override
                    public void onSubscribe(Disposable d) {
                        showProgress();
                    }
                });
    }

    /**
     * Import request carrying the raw group id and the Base64 name, trimmed after encoding;
     * otherwise it is built like the add and delete requests.
     */
    private String sendImportGroupRequest(String groupName, String groupId) throws InterruptedException, ExecutionException, TimeoutException {
        NetGroupRequest obj = new NetGroupRequest();
        obj.setActionType(NetGroupActionType.Import);
        obj.setDeviceId(App.getDeviceId(this));
        obj.setProperty("group_name", Base64Utils.base64Encode(groupName).trim());
        obj.setProperty("group_id", groupId);
        obj.setUserName(WebForwarder.getWebUserName(this));
        String data = gson.toJson(obj);
        String resp = requestSender.requestTextWithParam(this, ApiUrls.groupActionUrl(obj.getActionType()), data);
        return resp;
    }

    /**
     * Only binds listeners, so the adapter and views must already be set, which onCreate ensures.
     */
    private void initUi() {
        bindListeners();
    }

    private void bindListeners() {
        // The trimmed name must match this pattern: one non-space character, then one or more
        // letters, digits, CJK ideographs in U+4E00..U+9FA5, hyphens or underscores, then one
        // non-space character. That makes three characters the minimum. For example "ab" fails on
        // length, "a_b" passes, "a b" fails because the space is not in the class, and "#ab!"
        // passes because the ends may be any non-space symbol.
        createButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String groupName = groupNameInput.getText().toString().trim();
                if (groupName == null || groupName.trim().length() == 0) {
                    Toast.makeText(getBaseContext(), R.string.invalid_input, Toast.LENGTH_LONG).show();
                } else if (!groupName.matches("^\\S[a-zA-Z0-9\\u4e00-\\u9fa5\\-_]+\\S$")) {
                    Toast.makeText(getBaseContext(), R.string.invalid_netgroup, Toast.LENGTH_LONG).show();
                } else {
                    groupName = groupName.trim();
                    addGroup(groupName);
                }
            }
        });

        // Import needs both fields non-blank and the same name pattern as create. The id is not
        // checked locally and is sent to the server as typed, after trimming.
        importButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String groupName = groupNameInput.getText().toString().trim();
                String groupId = groupIdInput.getText().toString().trim();
                if (StringUtils.isBlank(groupId) || StringUtils.isBlank(groupName)) {
                    Toast.makeText(getBaseContext(), R.string.invalid_input, Toast.LENGTH_LONG).show();
                } else if (!groupName.matches("^\\S[a-zA-Z0-9\\u4e00-\\u9fa5\\-_]+\\S$")) {
                    Toast.makeText(getBaseContext(), R.string.invalid_netgroup, Toast.LENGTH_LONG).show();
                } else {
                    importGroup(groupName, groupId);
                }
            }
        });

        // Save is refused while the list holds more groups than the license limit. Depending on
        // the SmsAppHelper channel checks, the user gets either a not-VIP toast or the download
        // confirmation, and nothing is written. Otherwise the list is persisted and the screen
        // closes.
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isOverGroupLimit()) {
                    if (SmsAppHelper.hasChannelPrefixB(EditFwdByNetGroupTargetsActivity.this) ||
                            SmsAppHelper.hasChannelKeyword(EditFwdByNetGroupTargetsActivity.this)) {
                        Toast.makeText(EditFwdByNetGroupTargetsActivity.this, R.string.not_vip_yet, Toast.LENGTH_LONG).show();
                        return;
                    } else {
                        EntQrDialogHelper.confirmEntDownload(EditFwdByNetGroupTargetsActivity.this);
                        return;
                    }
                }
                // This is the only place the list is written to settings; rows added or removed
                // through server replies stay in memory until it runs.
                saveGroups();
                Toast.makeText(getApplicationContext(), R.string.save_ok, Toast.LENGTH_SHORT).show();
                finish();
            }
        });

        downloadClientView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Uri uri = Uri.parse("http://www.product-site.example/recv/index.html");
                Intent it = new Intent(Intent.ACTION_VIEW, uri);
                try {
                    startActivity(it);
                } catch (Exception e) {
                    Toast.makeText(EditFwdByNetGroupTargetsActivity.this, R.string.openweb_failed, Toast.LENGTH_LONG).show();
                }
            }
        });

        // The spinner setup changes the visibility of createButton and importButton, so it runs
        // after they are bound.
        setupOpsTypeSpinner();


    }

    /**
     * Offers two modes, create and import, and starts on create with only the create button
     * visible.
     */
    private void setupOpsTypeSpinner() {
        List<String> opsTypes = new ArrayList<>();
        opsTypes.add(getString(R.string.netgroup_ops_type_create));
        opsTypes.add(getString(R.string.netgroup_ops_type_import));
        final ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, opsTypes);
        spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        opsTypeSpinner.setAdapter(spinnerAdapter);
        opsTypeSpinner.setSelection(0);
        importButton.setVisibility(View.GONE);
        createButton.setVisibility(View.VISIBLE);

        // Matches the chosen text, not the position, against the same string resources used to
        // fill the spinner. Create mode hides the id field, and import mode shows both fields.
        // Text matching neither branch leaves visibility unchanged.
        opsTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                String selectedItem = spinnerAdapter.getItem(position);
                if (StringUtils.isNotBlank(selectedItem)) {
                    if (selectedItem.trim().equals(getString(R.string.netgroup_ops_type_create))) {
                        importButton.setVisibility(View.GONE);
                        createButton.setVisibility(View.VISIBLE);
                        groupIdInput.setVisibility(View.GONE);
                        groupNameInput.setVisibility(View.VISIBLE);
                    } else if (selectedItem.trim().equals(getString(R.string.netgroup_ops_type_import))) {
                        createButton.setVisibility(View.GONE);
                        importButton.setVisibility(View.VISIBLE);
                        groupIdInput.setVisibility(View.VISIBLE);
                        groupNameInput.setVisibility(View.VISIBLE);
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {
            }
        });
    }

    /**
     * True only when the count is strictly above the license limit: with a limit of 3, four groups
     * return true and three return false. A null list counts as within the limit.
     */
    private boolean isOverGroupLimit() {
        if (adapter.getGroups() != null && adapter.getGroups().size() > LicenseManager.getLicenseLimit(this)) {
            return true;
        }
        return false;
    }


    /**
     * Reads the JSON array saved under DB_NET_GROUPS and merges it into the adapter. A blank
     * value, or a conversion that returns null, leaves the list empty, and the adapter's own
     * duplicate check drops repeated entries.
     */
    private void loadSavedGroups() {
        String jsonArray = SettingsStore.getInstance(this).getValue(this, "DB_NET_GROUPS");
        if (StringUtils.isNotBlank(jsonArray)) {
            List<NetGroupNumber> groupFromString = JsonConverters.fromJsonArray(NetGroupNumber[].class, jsonArray);
            if (groupFromString != null) {
                adapter.replaceGroups(groupFromString);
            }
        }
    }

    /**
     * Backs the ListView with a single list, which is also what saveGroups persists. New entries
     * go to index 0, so the newest shows first. Each add or remove that changes the list calls
     * notifyDataSetChanged so the view redraws.
     */
    private class NetGroupAdapter extends BaseAdapter {
        private List<NetGroupNumber> groups = new ArrayList<>();

        /**
         * Skips a number already present as judged by equals, but still notifies the view.
         */
        public void add(NetGroupNumber number) {
            if (groups.indexOf(number) == -1) {
                groups.add(0, number);
            }
            notifyDataSetChanged();
        }

        /**
         * Inserts each new entry at index 0, so a batch comes out reversed: loading [A, B, C] into
         * an empty list gives [C, B, A]. An empty or null batch does nothing and does not notify.
         */
        public void addAll(List<NetGroupNumber> numbers) {
            if (numbers != null && numbers.size() > 0) {
                for (NetGroupNumber nb : numbers) {
                    int index = groups.indexOf(nb);
                    if (index == -1) {
                        groups.add(0, nb);
                    }
                }
                notifyDataSetChanged();
            }
        }

        public void remove(NetGroupNumber number) {
            groups.remove(number);
            notifyDataSetChanged();
        }

        /**
         * Removes only the first entry with that name and stops; a name that matches nothing
         * leaves the list and the view unchanged. An entry whose name is null makes the equals
         * call throw.
         */
        public void removeByName(String groupName) {
            Iterator<NetGroupNumber> iterator = groups.iterator();
            while (iterator.hasNext()) {
                NetGroupNumber next = iterator.next();
                if (next.getGroupName().equals(groupName)) {
                    iterator.remove();
                    notifyDataSetChanged();
                    return;
                }
            }

        }

        /**
         * Returns the live list, not a copy, so callers see later changes. The cast holds because
         * the field is created as an ArrayList and never reassigned.
         */
        public ArrayList<NetGroupNumber> getGroups() {
            return (ArrayList<NetGroupNumber>) groups;
        }


        /**
         * Merges through addAll rather than clearing first, so existing rows stay; an empty or
         * null input leaves everything as is.
         */
        public void replaceGroups(List<NetGroupNumber> numbers) {
            if (numbers != null && numbers.size() > 0) {
                addAll(numbers);
                notifyDataSetChanged();
            }
        }


        @Override
        public int getCount() {
            return groups == null ? 0 : groups.size();
        }

        @Override
        public Object getItem(int position) {
            return groups == null ? null : groups.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row id is just the position, so it changes when rows shift.
            return position;
        }

        /**
         * Inflates a fresh row on every call rather than reusing convertView. The delete button
         * captures this row's entry, so the confirmation acts on the group that row shows.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = (LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.net_group_list_item, null);
            final NetGroupNumber groupNumber = (NetGroupNumber) getItem(position);
            if (groupNumber != null) {
                TextView tvNumber = (TextView) convertView.findViewById(R.id.tvNetGroup);
                TextView btnDelete = (TextView) convertView.findViewById(R.id.btnDelete);
                if (tvNumber != null) {
                    tvNumber.setText(groupNumber.getGroupName() + "(" + groupNumber.getGroupId() + ")");
                }
                if (btnDelete != null) {
                    btnDelete.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            confirmDeleteGroup(groupNumber);
                        }
                    });
                }
            }
            return convertView;
        }
    }

    /**
     * Replies are wrapped twice: the outer JSON is an IFaceResponse whose message field is itself
     * a JSON string holding the NetGroupResponse. A null outer object, a blank message or any
     * parse exception yields null, which callers treat as no success.
     */
    private NetGroupResponse parseGroupResponse(String resp) {
        try {
            IFaceResponse respObj = gson.fromJson(resp, IFaceResponse.class);
            DebugLog.logDebug(this, "got add group resp:" + respObj);
            if (respObj != null && StringUtils.isNotBlank(respObj.getMessage())) {
                NetGroupResponse netGroupResp = gson.fromJson(respObj.getMessage(), NetGroupResponse.class);
                return netGroupResp;
            }
        } catch (Exception e) {
            DebugLog.logError("", e);
        }
        return null;
    }

    /**
     * Serializes the adapter's live list to JSON and stores it under the same key that
     * loadSavedGroups reads.
     */
    private void saveGroups() {
        ArrayList<NetGroupNumber> groupNumbers = adapter.getGroups();
        if (groupNumbers != null) {
            String jsonArray = JsonConverters.toJson(groupNumbers);
            SettingsStore.getInstance(EditFwdByNetGroupTargetsActivity.this).setValue(EditFwdByNetGroupTargetsActivity.this, "DB_NET_GROUPS", jsonArray);
        }
    }

    /**
     * Informational dialog whose listener ignores the choice.
     */
    private void showMessage(int messageId) {
        ChoiceDialog.showMessage(this, R.string.confirm_title, messageId, new ChoiceDialog.ChoiceListener() {
            @Override
            public void onChoice(int choice) {
            }
        });
    }

    /**
     * First dismisses the progress dialog, swallowing any exception so a dismiss failure cannot
     * block the rest. A blank or null reply shows the generic error. A parsed success adds a row
     * whose id comes from the reply's groupId property and whose name is the one the user typed,
     * then shows a dialog with both values. A parsed failure shows only the mapped error, if there
     * is one.
     */
    public void onAddGroupResult(String groupName, String resp) {
        if (progressDialog != null) {
            try {
                progressDialog.dismiss();
            } catch (Exception e) {

            }
        }
        if (StringUtils.isNotBlank(resp)) {
            NetGroupResponse respObj = parseGroupResponse(resp);
            showResponseError(respObj);
            if (respObj != null && respObj.isSuccess()) {
                Toast.makeText(EditFwdByNetGroupTargetsActivity.this, R.string.group_add_success, Toast.LENGTH_SHORT).show();
                NetGroupNumber number = new NetGroupNumber();
                // The properties map must hold groupId as a String, or this cast throws.
                number.setGroupId((String) respObj.getProperties().get("groupId"));
                number.setGroupName(groupName);
                adapter.add(number);
                ChoiceDialog.show(EditFwdByNetGroupTargetsActivity.this, getString(R.string.confirm_title), String.format(getString(R.string.confirm_netgroup_added_ok), number.getGroupName(), number.getGroupId()), new ChoiceDialog.ChoiceListener() {
                    @Override
                    public void onChoice(int choice) {
                    }
                });
            }
        } else {
            showMessage(R.string.unexpected_error);
        }
    }

    /**
     * Unlike add and import, the row is removed in the finally block whatever the outcome, so a
     * failed or unanswered delete still drops it from the local list. Success also shows a toast.
     */
    public void onDeleteGroupResult(String groupName, String resp) {
        if (progressDialog != null) {
            try {
                progressDialog.dismiss();
            } catch (Exception e) {

            }
        }
        try {
            if (StringUtils.isNotBlank(resp)) {
                NetGroupResponse respObj = parseGroupResponse(resp);
                showResponseError(respObj);
                if (respObj != null && respObj.isSuccess()) {
                    Toast.makeText(EditFwdByNetGroupTargetsActivity.this, R.string.group_del_success, Toast.LENGTH_SHORT).show();
                }

            }
        } finally {
            adapter.removeByName(groupName);
        }
    }

    /**
     * Like onAddGroupResult, but the row is built from the name and id the user typed, not from
     * the reply.
     */
    public void onImportGroupResult(String groupName, String groupId, String resp) {
        if (progressDialog != null) {
            try {
                progressDialog.dismiss();
            } catch (Exception e) {

            }
        }
        if (StringUtils.isNotBlank(resp)) {
            NetGroupResponse respObj = parseGroupResponse(resp);
            showResponseError(respObj);
            if (respObj != null && respObj.isSuccess()) {
                Toast.makeText(EditFwdByNetGroupTargetsActivity.this, R.string.group_import_success, Toast.LENGTH_SHORT).show();
                adapter.add(new NetGroupNumber(groupName, groupId));
            }
        } else {
            showMessage(R.string.unexpected_error);
        }
    }

    /**
     * Cancelable and indeterminate; the result handlers dismiss it through the field.
     */
    public void showProgress() {
        progressDialog = ProgressDialog.show(this, getString(R.string.doing), getString(R.string.doing),
                true, true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate, so the views already exist when the base
        // class's onCreate runs. The adapter is created and attached before initUi and
        // loadSavedGroups, which both use it.
        setContentView(R.layout.activity_edit_netgroup_target_numbers);
        super.onCreate(savedInstanceState);
        setTitle(getString(R.string.title_edit_netgroup_numbers));
        this.listView = (ListView) findViewById(R.id.lvNetNumbers);
        TextView emptyView = (TextView) findViewById(R.id.tvAutoEmptyNetNumbers);
        this.groupIdInput = (EditText) findViewById(R.id.etInputNewNetGroupId);
        this.groupNameInput = (EditText) findViewById(R.id.etInputNewNetGroupName);
        this.saveButton = (TextView) findViewById(R.id.tvSaveNetNumbers);
        this.downloadClientView = (TextView) findViewById(R.id.tvDownloadClient);
        this.descriptionView = (TextView) findViewById(R.id.tvNetTargetDesc);
        this.opsTypeSpinner = (Spinner) findViewById(R.id.spChooseOpsType);
        this.createButton = (TextView) findViewById(R.id.btnCreateNewNetGroup);
        this.importButton = (TextView) findViewById(R.id.btnImportNewNetGroup);
        adapter = new NetGroupAdapter();
        this.listView.setAdapter(adapter);
        this.listView.setEmptyView(emptyView);
        initUi();
        loadSavedGroups();
    }

    @Override
    protected int getToolbarId() {
        return R.id.toolbar;
    }
}
