/*
 * Lock screen: an on-screen digit keypad edits one password field, and onUnLock compares the entry
 * with LockSettings, opening the main activity on a match. Two recovery actions send the stored
 * password to the lock email or lock phone held by LockSettings. Each handler takes a View, so it
 * can be bound as a click handler.
 */
package com.syvotec.wozhuan3.ui.main;

import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Toast;

import com.lanrensms.app.R;
import com.lanrensms.base.BaseActivity;
import com.lanrensms.base.utils.TextUtils;
import com.syvotec.wozhuan3.domain.MessageIn;
import com.syvotec.wozhuan3.utils.ConnectivityUtils;
import com.syvotec.wozhuan3.utils.EmailForwarder;
import com.syvotec.wozhuan3.utils.LockSettings;
import com.syvotec.wozhuan3.utils.SmsAppHelper;
import com.syvotec.wozhuan3.utils.SmsForwarder;

public class LockActivity extends BaseActivity {

    /**
     * The only input on this screen; every keypad handler reads or rewrites it.
     */
    private EditText passwordField;

    /**
     * The checkbox switches between plain-text and password input types; this must run after
     * setContentView so the views exist.
     */
    private void initPasswordField() {
        passwordField = (EditText) this.findViewById(R.id.etUnLockPasswd);
        CheckBox cb = (CheckBox) this.findViewById(R.id.cbUnLockPasswdClearText);
        cb.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                if (isChecked) {
                    passwordField.setInputType(InputType.TYPE_CLASS_TEXT);
                } else {
                    passwordField.setInputType(InputType.TYPE_CLASS_TEXT
                            | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                }
            }
        });
    }

    /**
     * Each digit handler appends its digit to the current text, e.g. "12" becomes "123" after
     * onClick3.
     */
    public void onClick1(View view) {
        passwordField.setText(passwordField.getText().toString() + "1");
    }

    public void onClick2(View view) {
        passwordField.setText(passwordField.getText().toString() + "2");
    }

    public void onClick3(View view) {
        passwordField.setText(passwordField.getText().toString() + "3");
    }

    public void onClick4(View view) {
        passwordField.setText(passwordField.getText().toString() + "4");
    }

    public void onClick5(View view) {
        passwordField.setText(passwordField.getText().toString() + "5");
    }

    public void onClick6(View view) {
        passwordField.setText(passwordField.getText().toString() + "6");
    }

    public void onClick7(View view) {
        passwordField.setText(passwordField.getText().toString() + "7");
    }

    public void onClick8(View view) {
        passwordField.setText(passwordField.getText().toString() + "8");
    }

    public void onClick9(View view) {
        passwordField.setText(passwordField.getText().toString() + "9");
    }

    public void onClick0(View view) {
        passwordField.setText(passwordField.getText().toString() + "0");
    }

    public void onClickClear(View view) {
        passwordField.setText("");
    }

    /**
     * Removes the last character, e.g. "123" becomes "12". The empty check keeps substring from
     * receiving an end index of -1.
     */
    public void onClickBack(View view) {
        String t = passwordField.getText().toString();
        if (t.length() == 0) {
            return;
        }
        t = t.substring(0, t.length() - 1);
        passwordField.setText(t);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lock);
        initPasswordField();
        setTitle(getString(R.string.navLock));
    }

    /**
     * Stops with a toast when no lock email is set. Being offline only shows a warning and sending
     * still goes ahead. The password travels in a MessageIn with fixed sender and id strings and
     * the current time, and the success toast is shown right after the call.
     */
    public void onForget2Email(View view) {
        String emailTo = LockSettings.getLockEmail(this);
        if (TextUtils.isEmpty(emailTo)) {
            Toast.makeText(this, R.string.forgetemail_notset,
                    Toast.LENGTH_LONG).show();
        } else {

            if (!ConnectivityUtils.isOnline(this)) {
                Toast.makeText(this, R.string.network_not_ok,
                        Toast.LENGTH_LONG).show();
            }
            MessageIn smsInfo = new MessageIn();
            smsInfo.setFromAddress("111111");
            smsInfo.setRecvDate( System
                    .currentTimeMillis());
            smsInfo.setMessageId("121212");
            smsInfo.setBody(String.format(
                    getString(R.string.forget_lock_passwd_email_template),
                    LockSettings.getLockPasswd(this)));

            EmailForwarder.sendSmsByEmail(this, smsInfo, emailTo);
            Toast.makeText(
                    this,
                    String.format(getString(R.string.send_passwd2email_ok),
                            emailTo), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Same flow for the lock phone, sending through SmsForwarder with the template used for email.
     */
    public void onForget2Phone(View view) {
        String phone = LockSettings.getLockPhone(this);
        if (TextUtils.isEmpty(phone)) {
            Toast.makeText(getApplicationContext(),
                    R.string.forgetphone_notset, Toast.LENGTH_LONG).show();

        } else {
            SmsForwarder.sendSmsAndRecord(
                    this,
                    String.format(
                            getString(R.string.forget_lock_passwd_email_template),
                            LockSettings.getLockPasswd(this)), phone);
            Toast.makeText(getApplicationContext(),
                    String.format(getString(R.string.send_passwd2phone_ok),
                            phone), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * The "validating" toast appears even for an empty entry, which then returns. A mismatch
     * clears the field so entry starts over.
     */
    public void onUnLock(View view) {
        Toast.makeText(this, R.string.validating_passwd, Toast.LENGTH_SHORT).show();
        if (passwordField.getText().length() == 0) {
            return;
        }

        if (LockSettings.checkLockPasswd(this, passwordField.getText()
                .toString())) {
            SmsAppHelper.openMainActivity(this);

        } else {
            passwordField.setText("");
            Toast.makeText(this, R.string.passwd_not_ok, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Only finishes this activity; nothing is unlocked.
     */
    public void onUnLockExit(View view) {
        finish();
    }

    @Override
    protected String[] getRequiredPermissions() {
        // No screen-wide permission list is declared.
        return null;
    }
}
