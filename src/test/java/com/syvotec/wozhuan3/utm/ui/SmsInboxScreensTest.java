package com.syvotec.wozhuan3.utm.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.telephony.SmsManager;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.PopupMenu;
import androidx.recyclerview.widget.RecyclerView;

import com.lanrensms.app.R;
import com.syvotec.wozhuan3.domain.SMS;
import com.syvotec.wozhuan3.storage.SmsDbHelper;
import com.syvotec.wozhuan3.ui.main.MainFragmentFactory;
import com.syvotec.wozhuan3.utils.SmsForwarder2;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The app's own SMS inbox: the conversations list, import, one conversation and a new SMS.
 */
@RunWith(RobolectricTestRunner.class)
public class SmsInboxScreensTest {
    private Application app;
    private SmsDbHelper db;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        RxJavaPlugins.setIoSchedulerHandler(s -> Schedulers.trampoline());
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        Robolectric.setupContentProvider(standin.PhoneProvider.class, "sms;call_log");
        db = new SmsDbHelper(app);
        // SmsForwarder2 keeps the helper of the first context it saw; each test has a new application.
        Field f = SmsForwarder2.class.getDeclaredField("smsStore");
        f.setAccessible(true);
        f.set(null, null);
        // ButterKnife turns its click debounce back on by a post to the main looper; a test that
        // ends right after a click leaves it off, because Robolectric drops that post.
        Field debounce = butterknife.internal.DebouncingOnClickListener.class.getDeclaredField("enabled");
        debounce.setAccessible(true);
        debounce.set(null, true);
        shadowOf(SmsManager.getDefault()).clearLastSentTextMessageParams();
        shadowOf(SmsManager.getDefault()).clearLastSentMultipartTextMessageParams();
    }

    @After
    public void tearDown() {
        RxJavaPlugins.reset();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The fragment in the slot the bottom navigation's third item selects. */
    private SMSConversationFragment openInbox() {
        PopupMenu menu = new PopupMenu(app, new View(app));
        menu.inflate(R.menu.bottom_navigation);
        assertNotNull(menu.getMenu().findItem(R.id.action_item3));
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        SMSConversationFragment f = (SMSConversationFragment) new MainFragmentFactory().createFragment(R.id.action_item3);
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, f).commitNow();
        idle();
        return f;
    }

    private void store(String addr, String body, String datetime, int readState, int type) {
        db.insertSms(new SMS(addr, body, readState, datetime, db.getThreadIdByAddress(addr), type));
    }

    private int countRows() {
        Cursor c = db.getReadableDatabase().rawQuery("SELECT COUNT(*) FROM SMS", null);
        c.moveToFirst();
        int n = c.getInt(0);
        c.close();
        return n;
    }

    private Uri phoneSms(String box, String addr, String body, long date, int read) {
        ContentValues v = new ContentValues();
        v.put("address", addr);
        v.put("body", body);
        v.put("date", date);
        v.put("read", read);
        return app.getContentResolver().insert(Uri.parse("content://sms/" + box), v);
    }

    private static AlertDialog latestAlert() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static void choose(AlertDialog dialog, int groupId, String label) {
        RadioGroup group = dialog.findViewById(groupId);
        for (int i = 0; i < group.getChildCount(); i++) {
            RadioButton b = (RadioButton) group.getChildAt(i);
            if (b.getText().toString().equals(label)) {
                group.check(b.getId());
            }
        }
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    @Test
    public void conversationsListOneRowPerThreadAndLoadsMoreWithoutRepeats() {
        for (int i = 0; i < 30; i++) {
            String addr = "1380000" + (1000 + i);
            store(addr, "older " + i, String.format("2024-04-01 10:%02d:00", 59 - i), 0, 1);
            store(addr, "latest " + i, String.format("2024-05-01 10:%02d:00", 59 - i), i == 0 ? 1 : 0, 1);
        }
        SMSConversationFragment f = openInbox();
        RecyclerView rv = f.recyclerView;
        assertEquals(25, rv.getAdapter().getItemCount());
        TextView first = rv.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tv_ib_item_body);
        TextView second = rv.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.tv_ib_item_body);
        assertEquals("latest 0", first.getText().toString());
        assertEquals(Color.BLACK, first.getCurrentTextColor());
        assertEquals(Color.GRAY, second.getCurrentTextColor());

        rv.scrollBy(0, 100000);
        idle();
        // the 5 remaining threads, none of the 25 again
        assertEquals(30, rv.getAdapter().getItemCount());
    }

    @Test
    public void tappingTheEmptyViewImportsThePhonesSmsOnce() {
        phoneSms("inbox", "13900001111", "seen text", 1714550000000L, 1);
        phoneSms("inbox", "13900002222", "new text", 1714560000000L, 0);
        phoneSms("sent", "13900001111", "my answer", 1714570000000L, 1);
        SMSConversationFragment f = openInbox();
        assertEquals(View.VISIBLE, f.tvEmptyView.getVisibility());
        shadowOf(app).grantPermissions(Manifest.permission.READ_SMS);

        f.tvEmptyView.performClick();
        idle();
        latestAlert().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(2, f.recyclerView.getAdapter().getItemCount());
        assertEquals(3, countRows());
        List<SMS> thread = db.getMessagesByThreadId(db.getThreadIdByAddress("13900002222"));
        assertEquals(1, thread.get(0).get_readState());
        thread = db.getMessagesByThreadId(db.getThreadIdByAddress("13900001111"));
        assertEquals(2, thread.size());
        assertEquals(0, thread.get(0).get_readState());

        f.tvEmptyView.performClick();
        idle();
        latestAlert().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(3, countRows());
    }

    @Test
    public void tappingARowShowsTheThreadMarksItReadAndAReplyIsSent() {
        store("13800001111", "hello", "2024-05-01 09:00:00", 1, 1);
        store("13800001111", "are you there", "2024-05-01 09:01:00", 1, 1);
        SMSConversationFragment f = openInbox();
        f.recyclerView.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent open = shadowOf(app).getNextStartedActivity();
        ConversationActivity conv = Robolectric.buildActivity(ConversationActivity.class, open).setup().get();
        idle();
        RecyclerView list = conv.findViewById(R.id.rv_conversation);
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("13800001111", conv.getTitle().toString());
        int thread = db.getThreadIdByAddress("13800001111");
        for (SMS s : db.getMessagesByThreadId(thread)) {
            assertEquals(0, s.get_readState());
        }

        ((EditText) conv.findViewById(R.id.et_conversation_message)).setText("yes");
        conv.findViewById(R.id.btn_conversation_send).performClick();
        idle();
        ShadowSmsManager.TextSmsParams sent = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
        assertEquals("13800001111", sent.getDestinationAddress());
        assertEquals("yes", sent.getText());
        List<SMS> stored = db.getMessagesByThreadId(thread);
        assertEquals(3, stored.size());
        assertEquals(2, stored.get(2).get_type());
        assertEquals(3, list.getAdapter().getItemCount());
        Cursor box = app.getContentResolver().query(Uri.parse("content://sms/sent"), null, null, null, null);
        assertTrue(box.moveToFirst());
        assertEquals("yes", box.getString(box.getColumnIndex("body")));
        box.close();
        assertEquals(app.getString(R.string.sms_sent), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void returningToAThreadKeepsTheShownListUntilTheReloadedOneIsShown() {
        store("13800003333", "first", "2024-05-01 09:00:00", 0, 1);
        store("13800003333", "second", "2024-05-01 09:01:00", 0, 1);
        Intent open = new Intent(app, ConversationActivity.class)
                .putExtra(app.getString(R.string.intent_conversation_id), db.getThreadIdByAddress("13800003333"));
        ActivityController<ConversationActivity> screen = Robolectric.buildActivity(ConversationActivity.class, open).setup();
        idle();
        RecyclerView list = screen.get().findViewById(R.id.rv_conversation);
        RecyclerView.Adapter<?> shown = list.getAdapter();

        List<Runnable> reloads = new ArrayList<>();
        ShadowPausedAsyncTask.overrideExecutor(reloads::add);
        screen.pause().resume();
        reloads.get(0).run();
        assertEquals(2, shown.getItemCount());
        idle();
        assertEquals(2, list.getAdapter().getItemCount());
    }

    @Test
    public void smsPermissionsAreAskedUntilBothAreGrantedButNotAgainOnceRefusedForGood() {
        shadowOf(app).grantPermissions(Manifest.permission.RECEIVE_SMS);
        ConversationActivity conv = Robolectric.buildActivity(ConversationActivity.class).setup().get();
        ShadowActivity.PermissionsRequest asked = shadowOf(conv).getLastRequestedPermission();
        assertNotNull(asked);
        assertTrue(Arrays.asList(asked.requestedPermissions).contains(Manifest.permission.SEND_SMS));

        int[] refused = {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED};
        conv.onRequestPermissionsResult(1, asked.requestedPermissions, refused);
        assertSame(asked, shadowOf(conv).getLastRequestedPermission());
    }

    @Test
    public void aNewConversationSendsOnceABadlyTypedNumberIsCorrected() {
        ConversationActivity conv = Robolectric.buildActivity(ConversationActivity.class).setup().get();
        ((EditText) conv.findViewById(R.id.et_conversation_phone)).setText("555-1001");
        ((EditText) conv.findViewById(R.id.et_conversation_message)).setText("hi");
        conv.findViewById(R.id.btn_conversation_send).performClick();
        assertEquals(app.getString(R.string.enter_valid_number), ShadowToast.getTextOfLatestToast());

        ((EditText) conv.findViewById(R.id.et_conversation_phone)).setText("5551001");
        conv.findViewById(R.id.btn_conversation_send).performClick();
        idle();
        assertEquals("5551001", shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getDestinationAddress());
    }

    @Test
    public void aReplyToANameSenderShowsEnterValidNumber() {
        store("BANK", "your code", "2024-05-01 09:00:00", 1, 1);
        Intent open = new Intent(app, ConversationActivity.class)
                .putExtra(app.getString(R.string.intent_conversation_id), db.getThreadIdByAddress("BANK"));
        ConversationActivity conv = Robolectric.buildActivity(ConversationActivity.class, open).setup().get();
        idle();
        ((EditText) conv.findViewById(R.id.et_conversation_message)).setText("thanks");
        conv.findViewById(R.id.btn_conversation_send).performClick();
        assertEquals(app.getString(R.string.enter_valid_number), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams());
        assertEquals(1, countRows());
    }

    @Test
    public void deletingAThreadAfterConfirmationLeavesAnEmptyThreadThatOpens() {
        store("13800002222", "bye", "2024-05-01 09:00:00", 1, 1);
        int thread = db.getThreadIdByAddress("13800002222");
        Intent open = new Intent(app, ConversationActivity.class)
                .putExtra(app.getString(R.string.intent_conversation_id), thread);
        ConversationActivity conv = Robolectric.buildActivity(ConversationActivity.class, open).setup().get();
        idle();
        shadowOf(conv).clickMenuItem(R.id.action_delete_conversation);
        idle();
        androidx.appcompat.app.AlertDialog confirm = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(0, countRows());
        assertTrue(conv.isFinishing());

        ConversationActivity again = Robolectric.buildActivity(ConversationActivity.class, open).setup().get();
        idle();
        assertEquals(0, ((RecyclerView) again.findViewById(R.id.rv_conversation)).getAdapter().getItemCount());
    }

    @Test
    public void newSmsGoesToEachSpaceSeparatedRecipient() {
        NewSMSActivity a = Robolectric.buildActivity(NewSMSActivity.class).setup().get();
        ((EditText) a.findViewById(R.id.et_newsms_to)).setText("5551001 5551002");
        ((EditText) a.findViewById(R.id.et_newsms_content)).setText("meeting at 3");
        a.findViewById(R.id.tvBtnTitleSMSNew).performClick();
        idle();
        assertEquals("5551002", shadowOf(SmsManager.getDefault()).getLastSentMultipartTextMessageParams().getDestinationAddress());
        for (String to : new String[]{"5551001", "5551002"}) {
            List<SMS> thread = db.getMessagesByThreadId(db.getThreadIdByAddress(to));
            assertEquals(1, thread.size());
            assertEquals("meeting at 3", thread.get(0).get_msg_body());
            assertEquals(2, thread.get(0).get_type());
        }
        assertEquals(app.getString(R.string.sendSMSok), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void newSmsWithAnEmptyFieldShowsBadParams() {
        NewSMSActivity a = Robolectric.buildActivity(NewSMSActivity.class).setup().get();
        ((EditText) a.findViewById(R.id.et_newsms_to)).setText("5551001");
        a.findViewById(R.id.tvBtnTitleSMSNew).performClick();
        assertEquals(app.getString(R.string.bad_new_sms_params), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(SmsManager.getDefault()).getLastSentMultipartTextMessageParams());
        assertEquals(0, countRows());
    }

    @Test
    public void theFabOpensNewSmsOrTheRuleEditorWithTheChosenType() {
        SMSConversationFragment f = openInbox();
        f.fab.performClick();
        idle();
        choose(latestAlert(), R.id.rg_choose_options_type, app.getString(R.string.menu_newsms));
        assertEquals(NewSMSActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        f.fab.performClick();
        idle();
        choose(latestAlert(), R.id.rg_choose_options_type, app.getString(R.string.menu_newfwdrule));
        choose(latestAlert(), R.id.rg_choose_rule_type, app.getString(R.string.menu_bykeyword));
        Intent editor = shadowOf(app).getNextStartedActivity();
        assertEquals("com.syvotec.wozhuan3.ui.rule.EditRuleActivity", editor.getComponent().getClassName());
        assertEquals(1, editor.getIntExtra("ruleType", -1));
    }
}
