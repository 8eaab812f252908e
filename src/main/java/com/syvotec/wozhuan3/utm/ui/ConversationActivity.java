/*
 * Shows one SMS thread and sends new messages into it. The thread comes from the conversation-id
 * extra, where 0 means a new conversation: the number-entry layout stays visible, and the first
 * valid send picks the thread id by address. For an existing thread, onResume runs
 * LoadMessagesTask, which loads the thread and marks it read off the main thread, then builds the
 * adapter and title. The messages list and adapter are shared by that task, the send handler and
 * the broadcast receiver, and each of them appends to the list and refreshes the adapter. The
 * options menu deletes the whole thread after a confirmation dialog.
 */
package com.syvotec.wozhuan3.utm.ui;

import android.Manifest;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.telephony.SmsManager;
import android.telephony.SmsMessage;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lanrensms.app.R;
import com.lanrensms.base.BaseSubActivity;
import com.lanrensms.base.utils.ContactUtils;
import com.syvotec.wozhuan3.domain.SMS;
import com.syvotec.wozhuan3.storage.SmsDbHelper;
import com.syvotec.wozhuan3.utils.SmsForwarder2;
import com.syvotec.wozhuan3.utils.TimeUtil;

import java.util.ArrayList;
import java.util.List;

public class ConversationActivity extends BaseSubActivity implements View.OnClickListener {

    /**
     * Null until LoadMessagesTask finishes or a new conversation's first send succeeds; the
     * existing-thread send path and the receiver expect it to be set.
     */
    public ConversationAdapter adapter;
    private RecyclerView messageView;
    SmsManager smsManager;
    EditText messageInput, phoneInput;
    Button addContactButton, sendButton;
    /**
     * Backing list for the adapter; LoadMessagesTask replaces it with the loaded thread, while
     * sent and received messages are appended to it in place.
     */
    private List<SMS> messages = new ArrayList<>();
    LinearLayout newConversationLayout;
    /**
     * Thread id from the intent extra, or 0 for a new conversation until a send to a valid number
     * sets it.
     */
    int conversationId;
    SmsDbHelper dbHelper;
    private ProgressBar progressBar;
    Intent intent;

    @Override
    protected int getToolbarId() {
        return R.id.toolbar;
    }

    /**
     * Cancels every notification of the app, not only those of this thread; runs on each resume.
     */
    private void cancelNotifications() {
        NotificationManager _notificationManager =
                (NotificationManager) getApplicationContext()
                        .getSystemService(Context.NOTIFICATION_SERVICE);
        _notificationManager.cancelAll();

    }

    /**
     * On Yes, deletes all stored messages of the current thread and then leaves the screen; No
     * only closes the dialog.
     */
    private void confirmDelete() {
        AlertDialog.Builder builder = new AlertDialog.Builder(ConversationActivity.this);
        builder.setTitle(getString(R.string.confirm_delete));
        builder.setMessage(getString(R.string.are_you_sure));
        builder.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dbHelper.deleteByThreadId(conversationId);
                ConversationActivity.this.onBackPressed();
                dialog.dismiss();
            }
        });
        builder.setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Both permissions are requested unless both are granted. Code 1 is the one checked in
     * onRequestPermissionsResult.
     */
    public void requestSmsPermissions() {
        Context context = getApplicationContext();
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.SEND_SMS) == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(context, Manifest.permission.RECEIVE_SMS) == PackageManager.PERMISSION_GRANTED) {
        }
        else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.SEND_SMS, Manifest.permission.RECEIVE_SMS}, 1);
        }
    }


    /**
     * Loads the current thread in the background and then shows it; the progress bar is visible
     * from onPreExecute until the adapter is built in onPostExecute.
     */
    class LoadMessagesTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            // Replaces the shared list reference, so onPostExecute must build a new adapter on the
            // new list rather than only notify the old one.
            messages = dbHelper.getMessagesByThreadId(conversationId);
            // The thread is marked read in the database each time the screen is opened or resumed.
            dbHelper.markThreadRead(conversationId);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            adapter = new ConversationAdapter(messages);
            messageView.setAdapter(adapter);
            adapter.notifyDataSetChanged();
            progressBar.setVisibility(View.INVISIBLE);
            // Jumps to the last item without animation; the send path uses the animated
            // smoothScrollToPosition instead.
            messageView.scrollToPosition(messages.size() - 1);
            // The title is set here because it depends on the loaded messages.
            updateTitle();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The title comes from the first message's address with "+" removed: an all-digit result such
     * as "15551234" is looked up as a contact, anything else is shown as is. An empty thread keeps
     * the title.
     */
    public void updateTitle() {
        if (messages.isEmpty()) {
            return;
        }
        String phone = messages.get(0).get_address().replace("+", "");
        if (phone.matches("[0-9]+")) {
            setTitle(ContactUtils.lookupName(getApplicationContext(), phone));
        } else {
            setTitle(phone);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_conversation_add_contact:
                Toast.makeText(this, this.getString(R.string.coming_soon), Toast.LENGTH_SHORT).show();
                break;
            case R.id.btn_conversation_send:
                String to = null;
                boolean isNew = false;
                // A zero id means a new conversation: the thread id is looked up from the typed
                // number and kept once the number is accepted, so later sends from this screen use
                // that thread.
                if (conversationId == 0) {
                    isNew = true;
                    conversationId = dbHelper.getThreadIdByAddress(phoneInput.getText().toString());
                    to = phoneInput.getText().toString();
                } else {
                    to = dbHelper.getAddressByThreadId(conversationId);
                }
                // The number must be non-null, non-empty and made only of digits and '+':
                // "+15551234" passes, while "555-1234" or "555 1234" is rejected.
                if ((to != null) && (!to.equals(""))
                        && (to.matches("[0-9\\+]+"))) {
                    // No sent or delivery intents are passed, so this code gets no report of the
                    // outcome; the toast below only means the call returned.
                    smsManager.sendTextMessage(to, null, messageInput.getText().toString(), null, null);
                    SMS sms = new SMS(to, messageInput.getText().toString(), 0, TimeUtil.currentDateTime(), conversationId, 2);
                    // Stores the sent message through SmsForwarder2 with the thread id chosen
                    // above.
                    SmsForwarder2.saveSentSms(this, sms);

                    // Appends to the list the adapter holds, so a notify is enough when the
                    // adapter already exists.
                    messages.add(sms);

                    // A new conversation has no adapter yet, because LoadMessagesTask only runs
                    // for a nonzero id, so one is built here and the number-entry layout is
                    // hidden.
                    if (isNew) {
                        adapter = new ConversationAdapter(messages);
                        messageView.setAdapter(adapter);
                        adapter.notifyDataSetChanged();
                        newConversationLayout.setVisibility(View.INVISIBLE);
                        // The title passes the typed number to the contact lookup as entered,
                        // including any '+', unlike updateTitle, which strips it.
                        setTitle(ContactUtils.lookupName(getApplicationContext(), to));
                        messageInput.setText("");
                    } else {
                        adapter.notifyDataSetChanged();
                        messageInput.setText("");
                    }
                    messageView.smoothScrollToPosition(messages.size() - 1);
                    Toast.makeText(this, this.getString(R.string.sms_sent), Toast.LENGTH_SHORT).show();
                } else {
                    // Undoes the id looked up from a rejected number, so the screen stays a new
                    // conversation and the next attempt looks the number up again.
                    if (isNew) {
                        conversationId = 0;
                    }
                    Toast.makeText(this, this.getString(R.string.enter_valid_number), Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    /**
     * Parses an incoming SMS broadcast and appends each decoded message to the activity's list,
     * refreshing its adapter after each one; the list and adapter are reached through the activity
     * field.
     */
    public class SMSBroadcastReceiver extends BroadcastReceiver {
        ConversationActivity activity;

        @Override
        public void onReceive(Context context, Intent intent) {

            if ("android.provider.Telephony.SMS_RECEIVED".equals(intent.getAction())) {
                Bundle bundle = intent.getExtras();
                SmsMessage[] msgs = null;
                if (bundle != null) {
                    // Each entry of the "pdus" extra is the raw bytes of one message part, and the
                    // array length sets how many messages are built.
                    Object[] pdus = (Object[]) bundle.get("pdus");
                    msgs = new SmsMessage[pdus.length];
                    SmsDbHelper dbhelper = new SmsDbHelper(context);
                    for (int i = 0; i < msgs.length; i++) {
                        // From API 23 the broadcast's format extra is passed so the PDU is decoded
                        // in that format; older versions use the single-argument decoder.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            String format = bundle.getString("format");
                            msgs[i] = SmsMessage.createFromPdu((byte[]) pdus[i], format);
                        } else {
                            msgs[i] = SmsMessage.createFromPdu((byte[]) pdus[i]);
                        }
                        // The thread id is looked up by sender address for every part, so parts
                        // from one sender get the same thread.
                        activity.messages.add(new SMS(msgs[i].getOriginatingAddress(), msgs[i].getMessageBody(),
                                dbhelper.getThreadIdByAddress(msgs[i].getOriginatingAddress()), TimeUtil.currentDateTime()));
                        activity.adapter.notifyDataSetChanged();
                    }
                }
            }
        }
    }

    /**
     * Finds the views, wires both buttons to onClick, sets up the list, asks for SMS permissions
     * and creates the database helper used by onResume and the send handler.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_conversation);
        super.onCreate(savedInstanceState);
        intent = getIntent();
        // 0 is the default when the extra is missing, which starts a new conversation.
        conversationId = intent.getIntExtra(getString(R.string.intent_conversation_id), 0);

        // This title stays until messages load or the first send sets a contact name.
        setTitle(getString(R.string.new_conversation));
        progressBar = (ProgressBar) findViewById(R.id.progress_bar_conversation);
        messageView = (RecyclerView) findViewById(R.id.rv_conversation);
        newConversationLayout = (LinearLayout) findViewById(R.id.ll_new_conversation);
        phoneInput = (EditText) findViewById(R.id.et_conversation_phone);
        messageInput = (EditText) findViewById(R.id.et_conversation_message);
        addContactButton = (Button) findViewById(R.id.btn_conversation_add_contact);
        sendButton = (Button) findViewById(R.id.btn_conversation_send);
        sendButton.setOnClickListener(this);
        addContactButton.setOnClickListener(this);

        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getApplicationContext());
        messageView.setLayoutManager(mLayoutManager);
        messageView.setItemAnimator(new DefaultItemAnimator());

        smsManager = SmsManager.getDefault();
        requestSmsPermissions();

        dbHelper = new SmsDbHelper(getApplicationContext());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_conversation, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            case R.id.action_delete_conversation:
                confirmDelete();
                return true;
            case android.R.id.home:
                onBackPressed();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == 1) {
            // Asks again when the request is not fully granted, unless the user has chosen not to
            // be asked again.
            if ((grantResults.length <= 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED || grantResults[1] != PackageManager.PERMISSION_GRANTED)
                    && (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.SEND_SMS)
                    || ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.RECEIVE_SMS)))
                requestSmsPermissions();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (conversationId != 0) {
            newConversationLayout.setVisibility(View.INVISIBLE); //hide new conversation layout, as it's not a new conv.
            new LoadMessagesTask().execute();
        }
        cancelNotifications();
    }
}
