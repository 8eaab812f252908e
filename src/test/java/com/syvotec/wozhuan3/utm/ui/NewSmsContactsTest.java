package com.syvotec.wozhuan3.utm.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.telephony.SmsManager;
import android.view.ViewGroup;
import android.widget.EditText;

import com.lanrensms.app.R;
import com.lanrensms.base.ui.ChooseContactsActivity;
import com.syvotec.wozhuan3.domain.SMS;
import com.syvotec.wozhuan3.storage.SmsDbHelper;
import com.syvotec.wozhuan3.utils.SmsForwarder2;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * New SMS with recipients picked from the contacts screen.
 */
@RunWith(RobolectricTestRunner.class)
public class NewSmsContactsTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        Robolectric.setupContentProvider(standin.PhoneProvider.class, "sms;call_log");
        // SmsForwarder2 keeps the helper of the first context it saw; each test has a new application.
        Field f = SmsForwarder2.class.getDeclaredField("smsStore");
        f.setAccessible(true);
        f.set(null, null);
        shadowOf(SmsManager.getDefault()).clearLastSentMultipartTextMessageParams();
    }

    @Test
    public void pickedContactsJoinTheTypedRecipientAndEachGetsTheSms() {
        NewSMSActivity a = Robolectric.buildActivity(NewSMSActivity.class).setup().get();
        EditText to = a.findViewById(R.id.et_newsms_to);
        to.setText("5551001");
        // the "choose contact" row under the recipients field
        ((ViewGroup) ((ViewGroup) a.findViewById(R.id.rlNewSMSUsers)).getChildAt(0)).getChildAt(1).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(ChooseContactsActivity.class.getName(), pick.intent.getComponent().getClassName());

        Intent result = new Intent().putStringArrayListExtra("selected",
                new ArrayList<>(Arrays.asList("5551002", "5551003")));
        shadowOf(a).receiveResult(pick.intent, Activity.RESULT_OK, result);
        assertEquals("5551001 5551002 5551003", to.getText().toString());

        ((EditText) a.findViewById(R.id.et_newsms_content)).setText("dinner at 7");
        a.findViewById(R.id.tvBtnTitleSMSNew).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        SmsDbHelper db = new SmsDbHelper(app);
        for (String number : new String[]{"5551001", "5551002", "5551003"}) {
            List<SMS> thread = db.getMessagesByThreadId(db.getThreadIdByAddress(number));
            assertEquals(1, thread.size());
            assertEquals("dinner at 7", thread.get(0).get_msg_body());
        }
        assertEquals("5551003", shadowOf(SmsManager.getDefault()).getLastSentMultipartTextMessageParams().getDestinationAddress());
    }
}
