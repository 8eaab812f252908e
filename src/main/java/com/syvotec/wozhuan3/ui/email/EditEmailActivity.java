/*
 * Lets the user set how mail is sent: through a cloud-forward option or through an SMTP server
 * they enter, with a Wi-Fi flag and a plain-text flag alongside. onCreate binds the views,
 * attaches the checkbox listeners, fills the server spinner according to the channel checks, and
 * then loads stored values from SettingsStore into the fields. Choosing a spinner entry overwrites
 * the host, port, SSL, user and sender fields with a preset. onSaveMailSettings validates the
 * fields and writes them back under string keys. onSendTestMail builds a test mail from the
 * current field contents, sends it on an io thread, and reports the outcome through a progress
 * dialog, error text and toasts.
 */
package com.syvotec.wozhuan3.ui.email;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.InputType;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import com.lanrensms.app.R;
import com.lanrensms.base.BaseSubActivity;
import com.lanrensms.base.util.ChoiceDialog;
import com.lanrensms.base.utils.TextUtils;
import com.syvotec.wozhuan3.validation.StringUtils;
import com.syvotec.wozhuan3.domain.SendMailRequest;
import com.syvotec.wozhuan3.storage.SettingsStore;
import com.syvotec.wozhuan3.ui.misc.EditEmailQuotaActivity;
import com.syvotec.wozhuan3.utils.ClipboardUtils;
import com.syvotec.wozhuan3.utils.TimeUtil;
import com.syvotec.wozhuan3.utils.MailSender;
import com.syvotec.wozhuan3.utils.EmailForwarder;
import com.syvotec.wozhuan3.utils.SmsAppHelper;
import com.syvotec.wozhuan3.utils.EventLogger;
import com.syvotec.wozhuan3.utils.BackupUtil;

import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;

/**
 * Email / SMTP settings.
 * @description 编辑邮件/SMTP 配置界面
 */
public class EditEmailActivity extends BaseSubActivity {
    /**
     * Input and layout views bound in onCreate; the init methods and handlers below dereference
     * them, so the lookups must run before any of those methods.
     */
    EditText userNameInput;
    EditText fromInput;
    EditText hostInput;
    EditText passwordInput;
    EditText testAddressInput;
    EditText portInput;
    Spinner serverSpinner;
    LinearLayout userNameLayout;
    LinearLayout passwordLayout;
    RelativeLayout smtpSettingsLayout;

    private CheckBox sslCheck;

    TextView testErrorView;
    TextView copyErrorButton;
    TextView gmailGuideView;

    /**
     * Created by showSendingProgress when a test send subscribes and dismissed by onSendFailed or
     * onSendSucceeded; it stays null until the first test send.
     */
    private ProgressDialog progressDialog;
    private CheckBox wifiForwardSwitch;
    private CheckBox cloudForwardCheck;
    private CheckBox textFormatCheck;

    private CheckBox smtpSwitch;
    // 服务器选择的下拉选项
    private List<String> serverNames = new ArrayList<>();
    TextView emailQuotaView;
    private CheckBox noAuthCheck;
    private CheckBox showPasswordCheck;

    /**
     * Builds a SendMailRequest for the test address and runs sendSmtpTest on an RxJava io thread,
     * delivering the boolean on the main thread. onSubscribe runs on the subscribing thread, so
     * the progress dialog appears before the io work starts. A true result leads to
     * onSendSucceeded, a false one to onSendFailed with an empty message, and an exception to
     * onSendFailed with its message.
     */
    private void sendTestMail(final String testAddress, final boolean nonAuth, final String userName, final String passwordInput, final String hostAddr, final String port, final boolean isSsl, final String mailFrom) {
        final SendMailRequest sendMailRequest = new SendMailRequest();

        String to = testAddress.indexOf(" ") != -1 ?
                testAddress.substring(0, testAddress.indexOf(" ")) : testAddress;
        sendMailRequest.setTo(to);
        // The formatted send time in the subject lets repeated test mails be told apart in the
        // inbox.
        String subject = "test mail from relayapp " +
                TimeUtil.formatMillis(System.currentTimeMillis());
        sendMailRequest.setSubject(subject);
        sendMailRequest.setBody("test mail body.");
        // The current time in milliseconds, as a string, serves as the request's sms key, so each
        // test send carries a fresh value.
        long smsKey = System.currentTimeMillis();
        sendMailRequest.setSmsKey(String.valueOf(smsKey));

        // 真正的异步“发送”
        Observable.create(new ObservableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(ObservableEmitter<Boolean> emitter) throws Exception {
                // An exception thrown here, including a NumberFormatException from a non-numeric
                // port, is routed by Observable.create to onError rather than escaping the io
                // thread.
                boolean done = EditEmailActivity.this.sendSmtpTest(nonAuth, userName, passwordInput, hostAddr, port, isSsl, mailFrom, sendMailRequest);
                emitter.onNext(done);
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<Boolean>() {
            @Override
            public void onSubscribe(Disposable d) {
                showSendingProgress();
            }

            @Override
            public void onNext(Boolean aBoolean) {
                if (aBoolean) {
                    onSendSucceeded();
                } else {
                    onSendFailed("");
                }
            }

            @Override
            public void onError(Throwable e) {
                // 转播错误信息
                onSendFailed(e.getMessage());
            }

            @Override
            public void onComplete() {

            }
        });
    }

    /**
     * Parses the port text with Integer.parseInt and hands every setting to
     * EmailForwarder.sendMailDirect; the boolean it returns becomes the observable's value.
     */
    private boolean sendSmtpTest(boolean nonAuth, String userName, String passwordInput, String hostAddr, String port, boolean isSsl, String mailFrom, SendMailRequest sendMailRequest) throws Exception {
        return EmailForwarder.sendMailDirect(this, hostAddr, Integer.parseInt(port), nonAuth, userName, passwordInput, sendMailRequest, isSsl, mailFrom);
    }

    /**
     * Lets the user copy the shown test error to the clipboard; a click does nothing while the
     * error text is empty. The null checks let this run on layouts that lack the button or the
     * error view.
     */
    private void setupCopyErrorButton() {
        if (copyErrorButton != null) {
            copyErrorButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (testErrorView != null && TextUtils.isNotEmpty(testErrorView.getText().toString())) {
                        ClipboardUtils.copyToClipboard(EditEmailActivity.this, testErrorView.getText().toString());
                        Toast.makeText(EditEmailActivity.this, R.string.copyToClipboardOk, Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }
    }

    /**
     * List for every channel except the B-prefixed one. Its order must match the cases in
     * applyCnPreset: 1 smtp_139, 2 sina, 3 aliyun, 4 qq, 5 163. Entries are added only while the
     * list is empty, so a repeated call cannot duplicate them.
     */
    private void initCnServerNames() {
        if (serverNames.size() == 0) {
            serverNames.add(getString(R.string.smtp_custom));
            serverNames.add(getString(R.string.smtp_139));
            serverNames.add(getString(R.string.smtp_sina));
            serverNames.add(getString(R.string.smtp_aliyun));
            serverNames.add(getString(R.string.smtp_qq));
            serverNames.add(getString(R.string.smtp_163));
        }
    }
    /**
     * List for the B-prefixed channel, matching applyIntlPreset: position 1 applies the
     * smtp.gmail.com preset and position 2 opens the restricted-server dialog.
     */
    private void initIntlServerNames() {
        if (serverNames.size() == 0) {
            serverNames.add(getString(R.string.smtp_custom));
            serverNames.add(getString(R.string.smtp_gmail));
            serverNames.add(getString(R.string.smtp_gmail_restricted));
        }
    }

    /**
     * Restores the Wi-Fi, cloud and plain-text checkboxes from stored settings. It also wires the
     * cloud checkbox, which switches between the SMTP settings block and the quota view.
     */
    private void initCloudAndWifiSettings() {
        // wifi
        String wifiFwd = SettingsStore.getInstance(this).getValue(this, "FWD_BY_EMAIL_WIFI");
        if (wifiFwd != null && Boolean.parseBoolean(wifiFwd)) {
            wifiForwardSwitch.setChecked(true);
        } else {
            wifiForwardSwitch.setChecked(false);
        }

        // 配置云端转发标记
        boolean fwdByCloud = EmailForwarder.isFwdByCloud(this.getBaseContext());
        // Cloud forwarding needs no SMTP server, so while it is on the SMTP block is hidden and
        // the quota view shown.
        if (fwdByCloud) {
            cloudForwardCheck.setChecked(true);
            smtpSettingsLayout.setVisibility(View.GONE);
            emailQuotaView.setVisibility(View.VISIBLE);
        } else {
            cloudForwardCheck.setChecked(false);
            smtpSettingsLayout.setVisibility(View.VISIBLE);
            emailQuotaView.setVisibility(View.GONE);
        }
        smtpSettingsLayout.setVisibility(cloudForwardCheck.isChecked() ? View.GONE : View.VISIBLE);

        // The listener is attached after the initial setChecked, so restoring the stored state
        // does not pop the dialog. smtpSwitch's listener also sets smtpSettingsLayout visibility,
        // so whichever box changed last decides it.
        cloudForwardCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                smtpSettingsLayout.setVisibility(isChecked ? View.GONE : View.VISIBLE);

                emailQuotaView.setVisibility(isChecked ? View.VISIBLE : View.GONE);
                // Turning cloud forwarding off shows a confirmation about using SMTP; the listener
                // ignores the answer, so the box stays unchecked whatever the user picks.
                if (!isChecked) {
                    // 立即弹出提示
                    ChoiceDialog.show(EditEmailActivity.this, R.string.confirm_title,
                            R.string.confirm_use_smtp, new ChoiceDialog.ChoiceListener() {
                                @Override
                                public void onChoice(int pos) {

                                }
                            });
                }
            }
        });

        // 邮件纯文本格式
        boolean useTextFormatForEmail = EmailForwarder.isFwdByText(this.getBaseContext());
        if (useTextFormatForEmail) {
            textFormatCheck.setChecked(true);
        } else {
            textFormatCheck.setChecked(false);
        }
    }

    /**
     * Checking no-auth hides the user name, password and show-password controls. The listener is
     * attached before loadSmtpSettings restores noAuthCheck, so a stored no-auth value also hides
     * them when the screen opens.
     */
    private void initNoAuthListener() {
        noAuthCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    userNameLayout.setVisibility(View.GONE);
                    passwordLayout.setVisibility(View.GONE);
                    showPasswordCheck.setVisibility(View.GONE);
                } else {
                    userNameLayout.setVisibility(View.VISIBLE);
                    passwordLayout.setVisibility(View.VISIBLE);
                    showPasswordCheck.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Copies stored SMTP values into the fields and wires the SMTP switch and show-password
     * listeners. Missing values leave fields empty, with these exceptions: the port falls back to
     * 25, and SSL and no-auth stay unchecked unless stored as "true".
     */
    private void loadSmtpSettings() {
        final String userName = SettingsStore.getInstance(this).getValue(this, "EMAIL_SMTP_USER_NAME");
        final String hostAddr = SettingsStore.getInstance(this).getValue(this, "DB_SMTP_HOSTADDR");
        final String password = SettingsStore.getInstance(this).getValue(this, "EMAIL_SMTP_USER_PASSWD");
        final String testTarget = SettingsStore.getInstance(this).getValue(this, "DB_SMTP_TEST_TARGET");
        final String port = SettingsStore.getInstance(this).getValue(this, "DB_SMTP_HOSTADDR_PORT");
        final String isSsl = SettingsStore.getInstance(this).getValue(this, "DB_SMTP_SSL");
        final String nonAuth = SettingsStore.getInstance(this).getValue(this, "DB_SMTP_NOAUTH");
        final String mailFrom = SettingsStore.getInstance(this).getValue(this, "DB_SMTP_MAIL_FROM");
        // 填数据
        hostInput.setText(hostAddr);
        if (StringUtils.hasText(userName)) {
            userNameInput.setText(userName);
        } else {
            userNameInput.setText("");
        }
        passwordInput.setText(password);

        // 发邮件开关
        final String smtpSwitchValue = SettingsStore.getInstance(this).getValue(this, "EMAIL_SMTP_SWITCH");
        // With no stored value the switch keeps its layout default. Its listener is attached only
        // afterwards, so this restore does not change smtpSettingsLayout visibility.
        if (TextUtils.isNotEmpty(smtpSwitchValue)) {
            smtpSwitch.setChecked(Boolean.parseBoolean(smtpSwitchValue));
        }
        smtpSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                smtpSettingsLayout.setVisibility(isChecked ? View.VISIBLE : View.GONE);
            }
        });

        // 显示密码字符
        showPasswordCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Checked shows the password as plain text; unchecked restores the password
                // variation that masks it.
                if (isChecked) {
                    passwordInput.setInputType(InputType.TYPE_CLASS_TEXT);
                } else {
                    passwordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                }
            }
        });

        // 测试邮件
        if (TextUtils.isNotEmpty(testTarget)) {
            testAddressInput.setText(testTarget);
        }
        if (TextUtils.isNotEmpty(port)) {
            portInput.setText(port);
        } else {
            portInput.setText("25");
        }
        if (TextUtils.isNotEmpty(isSsl) && Boolean.parseBoolean(isSsl)) {
            sslCheck.setChecked(true);
        } else {
            sslCheck.setChecked(false);
        }
        if (TextUtils.isNotEmpty(nonAuth) && Boolean.parseBoolean(nonAuth)) {
            noAuthCheck.setChecked(true);
        } else {
            noAuthCheck.setChecked(false);
        }
        if (TextUtils.isNotEmpty(mailFrom)) {
            fromInput.setText(mailFrom);
        }
    }

    /**
     * Binds serverNames to the spinner and applies a preset on selection. The listener ignores
     * position 0, so the initial selection callback that follows setSelection(0) does not
     * overwrite the values that loadSmtpSettings puts in the fields.
     */
    private void initServerSpinner() {
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this,
                android.R.layout.simple_spinner_item, serverNames);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        serverSpinner.setAdapter(adapter);
        serverSpinner.setSelection(0);
        // 设置一个点击事件监听器
        serverSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // 下拉有多个选项，根据位置确定选中的是哪个
                if (position > 0) {
                    // The preset table depends on the channel checks; when neither
                    // hasChannelPrefixB nor isChannelBlank holds, choosing an entry changes no
                    // field.
                    if (SmsAppHelper.hasChannelPrefixB(EditEmailActivity.this)) {
                        applyIntlPreset(position);
                    } else if (SmsAppHelper.isChannelBlank(EditEmailActivity.this)) {
                        applyCnPreset(position);
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                // 什么都不做
            }
        });
    }

    /**
     * Maps a position in the list built by initCnServerNames to its preset; a position with no
     * case changes nothing.
     */
    private void applyCnPreset(int position) {
        switch (position) {
            case 0:
                clearServerFields();
                break;
            case 2:
                applyPresetSina();
                break;
            case 5:
                applyPreset163();
                break;
            case 4:
                applyPresetQq();
                break;
            case 3:
                applyPresetAliyun();
                break;
            case 1:
                applyPreset139();
                break;
        }
    }

    /**
     * Maps a position in the list built by initIntlServerNames; position 2 fills the fields only
     * after the user confirms the dialog.
     */
    private void applyIntlPreset(int position) {
        switch (position) {
            case 0:
                clearServerFields();
                break;
            case 1:
                applyPresetGmail();
                break;
            case 2:
                showGmailRestrictedDialog();
                break;
        }
    }

    /**
     * Each preset overwrites the host, port, SSL, user name and sender, replacing whatever the
     * user typed; the password and test address are left as they are.
     */
    private void applyPreset139() {
        hostInput.setText("smtp.139.com");
        portInput.setText("25");
        sslCheck.setChecked(false);
        userNameInput.setText("xxx@139.com");
        // The sender copies the user name text just set, which gives the same value the other
        // presets set as a literal.
        fromInput.setText(userNameInput.getText());
    }

    /**
     * Presets on port 465 turn SSL on, while the port-25 presets (139, sina, aliyun) turn it off.
     */
    private void applyPreset163() {
        hostInput.setText("smtp.163.com");
        portInput.setText("465");
        sslCheck.setChecked(true);
        userNameInput.setText("xxx@163.com");
        fromInput.setText("xxx@163.com");
    }

    private void applyPresetAliyun() {
        hostInput.setText("smtp.aliyun.com");
        portInput.setText("25");
        sslCheck.setChecked(false);
        userNameInput.setText("xxx@aliyun.com");
        fromInput.setText("xxx@aliyun.com");
    }

    /**
     * Resets to a custom server: default port 25, no SSL, and empty user and sender fields; the
     * password is kept.
     */
    private void clearServerFields() {
        hostInput.setText("");
        portInput.setText("25");
        sslCheck.setChecked(false);
        userNameInput.setText("");
        fromInput.setText("");
    }

    private void applyPresetGmail() {
        hostInput.setText("smtp.gmail.com");
        portInput.setText("587");
        sslCheck.setChecked(true);
        userNameInput.setText("xxxxx@gmail.com");
        fromInput.setText("xxxxx@gmail.com");
    }

    /**
     * Asks before switching to aspmx.l.google.com on port 25 without SSL, and only choice 0 fills
     * the fields. For this host, onSendTestMail accepts only test recipients ending in gmail.com.
     */
    private void showGmailRestrictedDialog() {
        ChoiceDialog.show(
                EditEmailActivity.this,
                R.string.confirm_autofwdlogs_title,
                R.string.confirm_gmail_smtp_restricted,
                new ChoiceDialog.ChoiceListener() {
                    @Override
                    public void onChoice(int iSelection) {
                        if (iSelection == 0) { // YES
                            hostInput.setText("aspmx.l.google.com");
                            portInput.setText("25");
                            sslCheck.setChecked(false);
                            userNameInput.setText("xxx@gmail.com");
                            fromInput.setText("xxx@gmail.com");
                        }
                    }
                });
    }

    private void applyPresetQq() {
        hostInput.setText("smtp.qq.com");
        portInput.setText("465");
        sslCheck.setChecked(true);
        userNameInput.setText("xxx@qq.com");
        fromInput.setText("xxx@qq.com");
    }

    private void applyPresetSina() {
        hostInput.setText("smtp.sina.com");
        portInput.setText("25");
        sslCheck.setChecked(false);
        userNameInput.setText("xxx@sina.com");
        fromInput.setText("xxx@sina.com");
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_settings_email);
        super.onCreate(savedInstanceState);
        setTitle(getString(R.string.nav_mail));

        // wifi转发
        wifiForwardSwitch = findViewById(R.id.cbSMSFwdByEmailWifiSwitch);

        // 邮件
        smtpSwitch = findViewById(R.id.cbEMailSMTPSwitch);
        userNameInput = findViewById(R.id.etMailUserName);
        fromInput =  findViewById(R.id.etMailFrom);
        hostInput = findViewById(R.id.etMailSmtpHostAddr);
        passwordInput = findViewById(R.id.etMailUserPasswd);
        testAddressInput = findViewById(R.id.etTestMailAddress);
        portInput = findViewById(R.id.etMailSmtpHostAddrPort);
        sslCheck = findViewById(R.id.cbMailSmtpSSL);
        serverSpinner = findViewById(R.id.spinnerSMTPServers);
        testErrorView = findViewById(R.id.tvTestError);
        copyErrorButton = findViewById(R.id.btnCopyTestError);
        gmailGuideView = findViewById(R.id.tvGmailGuide);

        // 邮件转发相关
        cloudForwardCheck = findViewById(R.id.cbFwdByCloud);
        emailQuotaView = findViewById(R.id.btnEmailQuota);
        noAuthCheck = findViewById(R.id.cbMailSmtpNoAuth);
        userNameLayout = findViewById(R.id.llMailUserName);
        passwordLayout = findViewById(R.id.llMailUserPasswd);
        showPasswordCheck = findViewById(R.id.cbShowMailPasswd);
        smtpSettingsLayout = findViewById(R.id.rlSMTPSettings);

        textFormatCheck = findViewById(R.id.cbEmailFormatUseText);

        // Order matters here. The no-auth listener must exist before loadSmtpSettings restores
        // noAuthCheck, and serverNames must be filled before initServerSpinner builds its adapter
        // over that list.
        initNoAuthListener();
        initCloudAndWifiSettings();

        // 初始化下拉选项，按渠道初始化自定义发送邮件的选项。
        if (SmsAppHelper.hasChannelPrefixB(this)) {
            initIntlServerNames();
        } else {
            initCnServerNames();
        }
        initServerSpinner();


        loadSmtpSettings();

        // 初始化复制按钮
        setupCopyErrorButton();

    }

    /**
     * to help setup mail user name and password.
     */
    public void onHelpMail(View v) {
        // The default help page is replaced by another one for the B-prefixed channel.
        Uri uri = Uri.parse("http://www.relayapp.example?t=help_email");
        if (SmsAppHelper.hasChannelPrefixB(this)) {
            uri = Uri.parse("https://www.relayapp.example/en/?t=help_setup");
        }
        Intent it = new Intent(Intent.ACTION_VIEW, uri);
        // Starting the view intent throws when no app can handle it; the exception is caught and
        // reported with a toast.
        try {
            startActivity(it);
        } catch (Exception e) {
            Toast.makeText(this, R.string.openweb_failed, Toast.LENGTH_LONG)
                    .show();
        }
    }

    /**
     * Saves the email settings and closes the screen on success. The cloud and plain-text flags
     * are stored first, in every case. With cloud forwarding on, the SMTP fields, Wi-Fi flag and
     * test target are not written; the settings are backed up and the screen finishes.
     */
    public void onSaveMailSettings(View v) {
        // save isUseCloudEmailFwd choice.
        SettingsStore.getInstance(this).setValue(this,
                "DB_EMAIL_FWDBYCLOUD_SWITCH",
                    String.valueOf(cloudForwardCheck.isChecked()));

        SettingsStore.getInstance(this).setValue(this, "DB_EMAIL_FWDBYTEXT_SWITCH", String.valueOf(textFormatCheck.isChecked()));

        // cloud email fwd doesn't need smtp.
        if (cloudForwardCheck.isChecked()) {
            BackupUtil.backupSettings(this);
            Toast.makeText(this, R.string.saveEmailSettingsOk, Toast.LENGTH_LONG).show();
            this.finish();
            return;
        }

        final boolean nonAuth = noAuthCheck.isChecked();
        final String userName = userNameInput.getText().toString().trim();
        String mailFrom = fromInput.getText().toString().trim();

        // no valid email prefix. do not allow empty user name for now.
        if (!nonAuth && TextUtils.isEmpty(userName)) {
            Toast.makeText(this, R.string.bad_smtp_user_name,
                    Toast.LENGTH_SHORT).show();
            return;
        }
        if (!nonAuth && TextUtils.isEmpty(mailFrom)) {
            mailFrom = userName;
        }
        if (!nonAuth && !mailFrom.contains("@")) {
            Toast.makeText(this, R.string.bad_smtp_from, Toast.LENGTH_SHORT).show();
            return;
        }
        // The host is required even with no-auth on. The port text is stored as typed and is
        // parsed only when sendSmtpTest runs.
        final String hostAddr = hostInput.getText().toString().trim();
        // no host addr.
        if (TextUtils.isEmpty(hostAddr)) {
            Toast.makeText(this, R.string.bad_smtp_hostaddr,
                    Toast.LENGTH_SHORT).show();
            return;
        }

        // wifi forward
        SettingsStore.getInstance(this).setValue(this, "FWD_BY_EMAIL_WIFI",
                String.valueOf(wifiForwardSwitch.isChecked()));
        // smtp switch
        SettingsStore.getInstance(this).setValue(this, "EMAIL_SMTP_SWITCH", String.valueOf(smtpSwitch.isChecked()));
        // Values are stored as strings; the password is saved untrimmed, while the user name,
        // sender, host and port are trimmed.
        SettingsStore.getInstance(this).setValue(this, "EMAIL_SMTP_USER_NAME", String.valueOf(userName));
        SettingsStore.getInstance(this).setValue(this, "DB_SMTP_MAIL_FROM", String.valueOf(mailFrom));
        SettingsStore.getInstance(this).setValue(this, "EMAIL_SMTP_USER_PASSWD",
                String.valueOf(passwordInput.getText()));
        SettingsStore.getInstance(this).setValue(this, "DB_SMTP_HOSTADDR", hostInput.getText().toString().trim());
        SettingsStore.getInstance(this).setValue(this, "DB_SMTP_HOSTADDR_PORT", portInput.getText().toString().trim());
        // isSsl mail
        SettingsStore.getInstance(this).setValue(this, "DB_SMTP_SSL", String.valueOf(sslCheck.isChecked()));
        // non auth
        SettingsStore.getInstance(this).setValue(this, "DB_SMTP_NOAUTH", String.valueOf(noAuthCheck.isChecked()));

        // save test target. Do not allow testTarget to be blank.
        String testTarget = testAddressInput.getText().toString().trim();
        // A blank test address keeps the previously stored target rather than clearing it.
        if (TextUtils.isNotEmpty(testTarget)) {
            SettingsStore.getInstance(this).setValue(this, "DB_SMTP_TEST_TARGET", String.valueOf(testTarget));
        }

        // 埋点
        EventLogger.logEventWithTwoParams(this, "emailSaved",
                "isUseCloudEmailFwd",String.valueOf(cloudForwardCheck.isChecked()),
                "smtpServer", hostInput.getText().toString());
        // Backup runs on both the cloud and the SMTP save paths; MailSender.clearConfigCache is
        // called only on this SMTP path.
        BackupUtil.backupSettings(this);
        MailSender.clearConfigCache();
        Toast.makeText(this, R.string.saveEmailSettingsOk, Toast.LENGTH_LONG).show();
        this.finish();
    }

    /**
     * Validates the current field contents rather than the stored settings, so a test does not
     * require saving first, and sends a test mail after confirmation. The values are captured
     * before the dialog opens, so edits made while it is showing do not change what is sent.
     */
    public void onSendTestMail(View v) {
        final String testAddress = ((EditText) findViewById(R.id.etTestMailAddress)).getText().toString().trim();
        if (TextUtils.isEmpty(testAddress) || !EmailForwarder.isValidEmailAddress(testAddress)) {
            Toast.makeText(this, R.string.bad_email_address,
                    Toast.LENGTH_LONG).show();
            return;
        }

        // A user name is required here even when no-auth is checked. An empty sender field is then
        // filled in on screen with the user name before the values are read.
        if (TextUtils.isEmpty(userNameInput.getText().toString().trim())) {
            Toast.makeText(this, R.string.bad_smtp_user_name,
                    Toast.LENGTH_LONG).show();
            return;
        }
        if (TextUtils.isEmpty(fromInput.getText().toString())) {
            fromInput.setText(userNameInput.getText().toString());
        }
        final String userName = userNameInput.getText().toString().trim();
        final String hostAddr = hostInput.getText().toString().trim();
        final String port = portInput.getText().toString().trim();
        final boolean isSsl = sslCheck.isChecked();
        final boolean nonAuth = noAuthCheck.isChecked();
        final String passwordInput = this.passwordInput.getText().toString().trim();
        final String mailFrom = this.fromInput.getText().toString().trim();
        // With auth on, both the user name and the password must be non-blank; with no-auth on,
        // only the address and host checks below apply.
        if (!nonAuth && (StringUtils.isBlank(userName) ||
                StringUtils.isBlank(passwordInput))) {
            Toast.makeText(this, R.string.not_valid_smtp_settings,
                    Toast.LENGTH_LONG).show();
            return;
        }


        if (StringUtils.isBlank(testAddress) ||
                StringUtils.isBlank(hostAddr)) {
            Toast.makeText(this, R.string.not_valid_smtp_settings,
                    Toast.LENGTH_LONG).show();
            return;
        }

        if (hostAddr.equals("aspmx.l.google.com")) {
            if (!testAddress.toLowerCase().endsWith("gmail.com")) {
                Toast.makeText(this, R.string.not_valid_gmail_restricted_target,
                        Toast.LENGTH_LONG).show();
                return;
            }
        }
        // 立即弹出提示
        ChoiceDialog.show(EditEmailActivity.this, R.string.confirm_title,
                R.string.confirm_send_test_mail, new ChoiceDialog.ChoiceListener() {
                    @Override
                    public void onChoice(int pos) {
                        // Choice 0 is the confirming answer, as in showGmailRestrictedDialog.
                        if (pos == 0) {
                            // 发邮件
                            EditEmailActivity.this.sendTestMail(testAddress,
                                    nonAuth, userName, passwordInput, hostAddr, port, isSsl, mailFrom);
                        }
                    }
                });
    }

    /**
     * 发送测试邮件：显示测试的控件框
     */
    public void onStartSendTestMail(View v) {
        // 显示测试的控件框
        RelativeLayout testRow = (RelativeLayout) findViewById(R.id.llTestSMTP);
        // Reveals the test row and shows a hint toast; nothing happens if the layout lacks the
        // row.
        if (testRow != null) {
            testRow.setVisibility(View.VISIBLE);
            Toast.makeText(this, R.string.test_smtp_hint,
                    Toast.LENGTH_LONG).show();
        }
    }


    public void onTestGmail(View v) {
        // 立即弹出提示
        ChoiceDialog.show(EditEmailActivity.this, R.string.confirm_title,
                R.string.confirm_send_test_mail, new ChoiceDialog.ChoiceListener() {
                    @Override
                    public void onChoice(int pos) {
                    }
                });
    }

    /**
     * Runs on the main thread for a false result or an error. A failure to dismiss the dialog is
     * swallowed so the error text and toast still appear. The message, which is empty for a false
     * result and may be null for an exception, is formatted into the failure string, and the copy
     * button is made visible.
     */
    public void onSendFailed(String result) {
        if (progressDialog != null) {
            try {
                progressDialog.dismiss();
            } catch (Exception e) {
                // no code
            }
        }
        // 展示出错信息，应该提供复制出错信息的功能，便于用户报告问题
        if (testErrorView != null && copyErrorButton != null) {
            testErrorView.setText(String.format(getString(R.string.mail_sent_failed), result));
            testErrorView.setVisibility(View.VISIBLE);
            copyErrorButton.setVisibility(View.VISIBLE);
        }
        Toast.makeText(this, this.getString(R.string.failed),
                Toast.LENGTH_SHORT).show();

        // show something if user's trying to send test email with gmail's server
        if (hostInput.getText().toString().trim().equals("smtp.gmail.com")) {
            gmailGuideView.setText(Html.fromHtml(String.format(getString(R.string.confirm_gmail_first_setup))));
            gmailGuideView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Shows an indeterminate dialog that cannot be cancelled; the reference is kept so the result
     * handlers can dismiss it.
     */
    public void showSendingProgress() {
        // show progress bar
        progressDialog = ProgressDialog.show(this, getString(R.string.doing),
                getString(R.string.doing), true, false);
    }

    /**
     * Hides any earlier failure's error text, copy button and guide. Exceptions during this are
     * swallowed, so the success toast always shows.
     */
    public void onSendSucceeded() {
        try {
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            if (testErrorView != null) {
                testErrorView.setVisibility(View.GONE);
                copyErrorButton.setVisibility(View.GONE);
            }
            if (gmailGuideView != null) {
                gmailGuideView.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            // no code
        }
        Toast.makeText(this, R.string.mail_sent_ok, Toast.LENGTH_LONG)
                .show();
    }

    /**
     * Supplies the toolbar view id to the base activity.
     */
    @Override
    protected int getToolbarId() {
        return R.id.toolbar;
    }

    /**
     * Opens EditEmailQuotaActivity with a custom transition in place of the default one.
     */
    public void onViewEmailQuota(View v) {
        Intent it = new Intent(this, EditEmailQuotaActivity.class);
        startActivity(it);
        overridePendingTransition(R.anim.slide_in, R.anim.stay_x);
    }
}
