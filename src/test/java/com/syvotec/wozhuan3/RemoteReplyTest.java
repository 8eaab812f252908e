package com.syvotec.wozhuan3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentValues;
import android.net.Uri;
import android.os.Looper;
import android.telephony.SmsManager;

import com.syvotec.wozhuan3.storage.SettingsStore;
import com.syvotec.wozhuan3.utils.BackgroundExecutor;
import com.syvotec.wozhuan3.utils.RemoteReplyUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSmsManager;

/**
 * The remote reply command: the owner's SMS {@code sms_reply@@@<password>@@@<text>} answers the
 * sender of the last message that came in.
 */
@RunWith(RobolectricTestRunner.class)
public class RemoteReplyTest {
    private App app;

    @Before
    public void setUp() {
        app = (App) RuntimeEnvironment.getApplication();
        Robolectric.setupContentProvider(standin.PhoneProvider.class, "sms;call_log;mms");
        shadowOf(app).grantPermissions(Manifest.permission.READ_SMS, Manifest.permission.SEND_SMS,
                Manifest.permission.READ_PHONE_STATE);
        SettingsStore.getInstance(app).setValue(app, "autoswitch", "true");
        sms().clearLastSentMultipartTextMessageParams();
    }

    private static ShadowSmsManager sms() {
        return shadowOf(SmsManager.getDefault());
    }

    private void settle() throws Exception {
        shadowOf(Looper.getMainLooper()).idle();
        BackgroundExecutor.getInstance().submitToSinglePool(() -> { }).get();
        Thread.sleep(50);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void receiveSms(String from, String body) {
        ContentValues v = new ContentValues();
        v.put("address", from);
        v.put("body", body);
        app.getContentResolver().insert(Uri.parse("content://sms/inbox"), v);
    }

    @Test
    public void replyCommandWithRightPassword_answersTheLastSender() throws Exception {
        RemoteReplyUtil.save(app, "reply123", true);
        Robolectric.buildService(LanrenSMSCoreService.class).create().startCommand(0, 1);

        receiveSms("13800000002", "are you coming tonight?");
        for (int i = 0; i < 10; i++) {
            settle();
        }
        receiveSms("13700000003", "sms_reply@@@reply123@@@yes, at eight");
        for (int i = 0; i < 100 && sms().getLastSentMultipartTextMessageParams() == null; i++) {
            settle();
        }

        ShadowSmsManager.TextMultipartParams sent = sms().getLastSentMultipartTextMessageParams();
        assertNotNull(sent);
        assertEquals("13800000002", sent.getDestinationAddress());
        assertEquals("yes, at eight", String.join("", sent.getParts()));
    }
}
