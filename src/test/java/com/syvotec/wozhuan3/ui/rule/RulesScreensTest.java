package com.syvotec.wozhuan3.ui.rule;

import static com.syvotec.wozhuan3.ui.rule.RuleScreensSupport.installedApp;
import static com.syvotec.wozhuan3.ui.rule.RuleScreensSupport.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.telephony.SmsManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.lanrensms.app.R;
import com.syvotec.wozhuan3.LanrenSMSFwdService;
import com.syvotec.wozhuan3.domain.Rule;
import com.syvotec.wozhuan3.storage.RuleManager;
import com.syvotec.wozhuan3.storage.SettingsStore;
import com.syvotec.wozhuan3.utils.DbLoginState;
import com.syvotec.wozhuan3.utils.AutoSwitch;
import com.syvotec.wozhuan3.utils.BackgroundExecutor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;

import standin.WebServiceStandIn;

@RunWith(RobolectricTestRunner.class)
public class RulesScreensTest {

    private Application app;

    @Before
    public void setUp() {
        app = installedApp();
    }

    private static Rule smsRule(String desc, String from, String to) {
        Rule r = new Rule();
        r.setDescription(desc);
        r.setEnable(true);
        r.setType(0);
        r.setFrom(from);
        r.setToSms(true);
        r.setTo(to);
        r.setCreateTime(System.currentTimeMillis() - 60 * 1000L);
        return r;
    }

    /** Runs the main looper and the app's background pool until both are quiet. */
    private static void settle() throws Exception {
        for (int i = 0; i < 3; i++) {
            idle();
            BackgroundExecutor.getInstance().submitToSinglePool(new Runnable() {
                @Override
                public void run() {
                }
            }).get();
        }
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The picker the editor started for this request code answers with these numbers. */
    private static void pickNumbers(Activity editor, String onClick, int requestCode, String... numbers) {
        tap(editor, onClick);
        ShadowActivity.IntentForResult started = shadowOf(editor).getNextStartedActivityForResult();
        assertEquals(requestCode, started.requestCode);
        shadowOf(editor).receiveResult(started.intent, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra("numbers", new ArrayList<>(Arrays.asList(numbers))));
    }

    private EditRuleActivity openEditorFromAddMenu(int menuId) {
        RulesActivity rules = Robolectric.buildActivity(RulesActivity.class).setup().get();
        shadowOf(rules).clickMenuItem(menuId);
        Intent intent = shadowOf(rules).getNextStartedActivity();
        return Robolectric.buildActivity(EditRuleActivity.class, intent).setup().get();
    }

    @Test
    public void rulesListShowsTheSavedRulesAndDeletesOneAfterConfirmation() {
        Rule post = smsRule("post", "11185", "13800000002");
        post.setCreateTime(post.getCreateTime() - 1000); // the list shows newer rules first
        RuleManager.saveUserRules(app, new ArrayList<>(Arrays.asList(smsRule("bank", "95588", "13800000001"), post)));

        RulesActivity rules = Robolectric.buildActivity(RulesActivity.class).setup().get();
        ListView list = rules.findViewById(R.id.lvRules);
        assertEquals(2, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("bank", ((TextView) row.findViewById(R.id.tvRuleDesc)).getText().toString());
        assertTrue(((TextView) row.findViewById(R.id.tvRuleFromTo)).getText().toString().contains("13800000001"));

        row.findViewById(R.id.btnDel).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(confirm).getMessage().toString().contains("bank"));
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        List<Rule> saved = RuleManager.getUserRules(app);
        assertEquals(1, saved.size());
        assertEquals("post", saved.get(0).getDescription());
        assertEquals(1, list.getAdapter().getCount());

        Rule old = smsRule("old", "10010", "13800000003");
        old.setCreateTime(old.getCreateTime() - 30L * 24 * 3600 * 1000);
        RuleManager.addRule(app, old, "user.rules");
        assertEquals("old", RuleManager.getUserRules(app).get(1).getDescription());
    }

    @Test
    public void newSenderRuleWithAnSmsTargetIsSavedFromTheAddMenu() {
        EditRuleActivity editor = openEditorFromAddMenu(1);
        pickNumbers(editor, "onChooseFrom", 116, "95588");
        editor.cbFwdBySms.setChecked(true);
        pickNumbers(editor, "onChooseTo", 118, "13800000001");

        tap(editor, "onSaveRule");

        assertTrue(editor.isFinishing());
        List<Rule> saved = RuleManager.getUserRules(app);
        assertEquals(1, saved.size());
        Rule rule = saved.get(0);
        assertEquals(0, rule.getType());
        assertEquals("95588", rule.getFrom());
        assertTrue(rule.isToSms());
        assertEquals("13800000001", rule.getTo());
        assertEquals(app.getString(R.string.addRuleOK), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void newRuleKeepsAnUntickedTelegramTargetOff() {
        EditRuleActivity editor = openEditorFromAddMenu(1);
        pickNumbers(editor, "onChooseFrom", 116, "95588");
        editor.cbFwdBySms.setChecked(true);
        pickNumbers(editor, "onChooseTo", 118, "13800000001");
        editor.etRuleToTelegram.setText("tg_one tg_two");

        tap(editor, "onSaveRule");

        List<Rule> saved = RuleManager.getUserRules(app);
        assertEquals(1, saved.size());
        assertFalse(saved.get(0).isFwdTelegram());
        assertEquals("", saved.get(0).getFwdTelegramTargetUsernames());
    }

    @Test
    public void editingASavedRuleFromTheListReplacesItInsteadOfAddingOne() {
        RuleManager.saveUserRules(app, new ArrayList<>(Arrays.asList(smsRule("bank", "95588", "13800000001"))));
        RulesActivity rules = Robolectric.buildActivity(RulesActivity.class).setup().get();
        ListView list = rules.findViewById(R.id.lvRules);
        list.getAdapter().getView(0, null, list).findViewById(R.id.rdv).performClick();
        Intent edit = shadowOf(rules).getNextStartedActivity();

        EditRuleActivity editor = Robolectric.buildActivity(EditRuleActivity.class, edit).setup().get();
        assertEquals("13800000001", editor.etRuleTo.getText().toString());
        pickNumbers(editor, "onChooseTo", 118, "13900000009");
        tap(editor, "onSaveRule");

        List<Rule> saved = RuleManager.getUserRules(app);
        assertEquals(1, saved.size());
        assertEquals("bank", saved.get(0).getDescription());
        assertEquals("13900000009", saved.get(0).getTo());
        assertEquals(app.getString(R.string.updateRuleOK), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void editorRefusesARuleWithoutSenderOrTarget() {
        EditRuleActivity editor = openEditorFromAddMenu(1);
        editor.cbFwdBySms.setChecked(true);
        pickNumbers(editor, "onChooseTo", 118, "13800000001");
        tap(editor, "onSaveRule");
        assertEquals(app.getString(R.string.BAD_RULE_FROM_NUMBER), ShadowToast.getTextOfLatestToast());

        pickNumbers(editor, "onChooseFrom", 116, "95588");
        editor.cbFwdBySms.setChecked(false);
        tap(editor, "onSaveRule");
        assertEquals(app.getString(R.string.BAD_RULE_MUST_HAVE_TARGET), ShadowToast.getTextOfLatestToast());

        assertFalse(editor.isFinishing());
        assertEquals(0, RuleManager.countUserRules(app));
    }

    @Test
    public void unlicensedAppKeepsOneRuleAndOneSmsTarget() {
        EditRuleActivity editor = openEditorFromAddMenu(1);
        editor.cbFwdBySms.setChecked(true);
        pickNumbers(editor, "onChooseTo", 118, "13800000001", "13800000002");
        assertEquals(app.getString(R.string.exceed_rule_numbers), ShadowToast.getTextOfLatestToast());
        assertEquals("", editor.etRuleTo.getText().toString());

        RuleManager.saveUserRules(app, new ArrayList<>(Arrays.asList(smsRule("bank", "95588", "13800000001"))));
        pickNumbers(editor, "onChooseFrom", 116, "11185");
        pickNumbers(editor, "onChooseTo", 118, "13800000002");
        tap(editor, "onSaveRule");
        assertEquals(app.getString(R.string.exceed_rules), ShadowToast.getTextOfLatestToast());
        assertEquals(1, RuleManager.getUserRules(app).size());
    }

    @Test
    public void ruleTestRunsATypedSmsThroughTheRulesAndForwardsIt() throws Exception {
        RuleManager.saveUserRules(app, new ArrayList<>(Arrays.asList(smsRule("bank", "95588", "13800000001"))));
        AutoSwitch.setAutoSwitch(true, app);
        Robolectric.buildService(LanrenSMSFwdService.class).create();

        EditTestRuleActivity tester = Robolectric.buildActivity(EditTestRuleActivity.class).setup().get();
        ((EditText) tester.findViewById(R.id.etTestFromNumber)).setText("95588");
        ((EditText) tester.findViewById(R.id.etTestFromContent)).setText("your code is 1234");
        tap(tester, "onDoTest");
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();

        ShadowSmsManager.TextMultipartParams sent = shadowOf(SmsManager.getDefault()).getLastSentMultipartTextMessageParams();
        assertEquals("13800000001", sent.getDestinationAddress());
        assertTrue(sent.getParts().get(0), sent.getParts().get(0).contains("your code is 1234"));
    }

    @Test
    public void aNetGroupCreatedOnTheServiceIsPickedSavedIntoTheRuleAndLoadedBack() throws Exception {
        WebServiceStandIn.start();
        try {
            SettingsStore.getInstance(app).setValue(app, "FWD_WEB_USER_NAME", "alice");
            DbLoginState.setLoggedIn(app, true);

            EditFwdByNetGroupTargetsActivity groups = Robolectric.buildActivity(EditFwdByNetGroupTargetsActivity.class).setup().get();
            ((EditText) groups.findViewById(R.id.etInputNewNetGroupName)).setText("family");
            groups.findViewById(R.id.btnCreateNewNetGroup).performClick();
            long until = System.currentTimeMillis() + 10000;
            ListView groupList = groups.findViewById(R.id.lvNetNumbers);
            while (groupList.getAdapter().getCount() == 0 && System.currentTimeMillis() < until) {
                Thread.sleep(50);
                idle();
            }
            assertEquals(1, WebServiceStandIn.groups().size());
            String groupId = WebServiceStandIn.groups().keySet().iterator().next();
            groups.findViewById(R.id.tvSaveNetNumbers).performClick();
            assertTrue(SettingsStore.getInstance(app).getValue(app, "DB_NET_GROUPS").contains(groupId));

            EditRuleActivity editor = openEditorFromAddMenu(5);
            editor.cbFwdByNetGroup.setChecked(true);
            tap(editor, "onChooseNetGroup");
            ShadowActivity.IntentForResult pick = shadowOf(editor).getNextStartedActivityForResult();
            ChooseNetGroupNumbersActivity picker = Robolectric.buildActivity(ChooseNetGroupNumbersActivity.class, pick.intent).setup().get();
            ListView pickList = picker.findViewById(R.id.lvNetNumbers);
            assertEquals(1, pickList.getAdapter().getCount());
            View row = pickList.getAdapter().getView(0, null, pickList);
            row.findViewById(R.id.cbNetNumber01).performClick();
            tap(picker, "onSaveNetSelections");
            shadowOf(editor).receiveResult(pick.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
            tap(editor, "onSaveRule");

            assertEquals(app.getString(R.string.addRuleOK), ShadowToast.getTextOfLatestToast());
            Rule saved = RuleManager.getUserRules(app).get(0);
            assertTrue(saved.isFwdByNetGroup());
            assertTrue(saved.getFwdByNetGroupJson().contains(groupId));
            assertFalse(String.valueOf(saved.getFwdByNetNumberJson()).contains(groupId));

            RulesActivity rules = Robolectric.buildActivity(RulesActivity.class).setup().get();
            rules.editRule(saved);
            EditRuleActivity again = Robolectric.buildActivity(EditRuleActivity.class, shadowOf(rules).getNextStartedActivity()).setup().get();
            assertTrue(again.cbFwdByNetGroup.isChecked());
            assertEquals(saved.getFwdByNetGroupJson(), again.etRuleFwdNetGroup.getText().toString());
        } finally {
            WebServiceStandIn.stop();
        }
    }

    /** Opens the sub-screen the editor starts with this tap, as the system would for a result. */
    private static <T extends Activity> T openFor(Activity editor, String onClick, int requestCode, Class<T> screen) {
        tap(editor, onClick);
        ShadowActivity.IntentForResult started = shadowOf(editor).getNextStartedActivityForResult();
        assertEquals(requestCode, started.requestCode);
        return Robolectric.buildActivity(screen, started.intent).setup().get();
    }

    /** Hands the finished sub-screen's result back to the screen that started it. */
    private static void returnResult(Activity caller, Activity screen) {
        assertTrue(screen.isFinishing());
        shadowOf(caller).receiveResult(screen.getIntent(), shadowOf(screen).getResultCode(),
                shadowOf(screen).getResultIntent());
    }

    @Test
    public void customTemplateIsCheckedTestedAndSavedWithTheRule() {
        EditRuleActivity editor = openEditorFromAddMenu(5);
        editor.cbFwdBySms.setChecked(true);
        pickNumbers(editor, "onChooseTo", 118, "13800000001");
        editor.cbCustomTemplate.setChecked(true);

        EditCustomTemplateActivity template = openFor(editor, "onEditCustomTemplate", 153, EditCustomTemplateActivity.class);
        EditText text = template.findViewById(R.id.etCustomTemplate);
        text.setText("From {phoneNumber}: ");
        tap(template, "onSave");
        assertFalse(template.isFinishing());
        text.setSelection(text.length());
        tap(template, "onClickInputKeyContent");
        assertEquals("From {phoneNumber}: {SMSContent}", text.getText().toString());
        tap(template, "onTestCustomTemplate");
        String tested = ((TextView) template.findViewById(R.id.tvTestResult)).getText().toString();
        assertTrue(tested, tested.contains("12345678") && tested.contains("test content"));
        tap(template, "onSave");
        returnResult(editor, template);

        tap(editor, "onSaveRule");
        Rule saved = RuleManager.getUserRules(app).get(0);
        assertTrue(saved.isCustomTemplate());
        assertTrue(saved.getCustomTemplateContent().contains("From {phoneNumber}: {SMSContent}"));
    }

    @Test
    public void dynamicReplaceRuleIsAddedTestedAndSavedWithTheRule() {
        EditRuleActivity editor = openEditorFromAddMenu(5);
        editor.cbFwdBySms.setChecked(true);
        pickNumbers(editor, "onChooseTo", 118, "13800000001");
        editor.cbReplaceRuleDynamic.setChecked(true);

        EditReplaceRuleDynamicListActivity list = openFor(editor, "onEditReplaceRuleDynamic", 126, EditReplaceRuleDynamicListActivity.class);
        EditReplaceRuleDynamicActivity one = openFor(list, "onInsertReplaceRule", 124, EditReplaceRuleDynamicActivity.class);
        ((EditText) one.findViewById(R.id.etReplacePattern)).setText("(dynamic_content)");
        ((EditText) one.findViewById(R.id.etReplaceTarget)).setText("XXXX");
        tap(one, "onSave");
        assertFalse(one.isFinishing());
        assertEquals(app.getString(R.string.input_not_valid), ShadowToast.getTextOfLatestToast());

        ((EditText) one.findViewById(R.id.etReplacePattern)).setText("your code (dynamic_content) end");
        ((EditText) one.findViewById(R.id.etTestReplaceDynamicContent)).setText("your code 1234 end");
        tap(one, "onTest");
        assertEquals("your code XXXX end", ((TextView) one.findViewById(R.id.tvTestResult)).getText().toString());
        tap(one, "onSave");
        returnResult(list, one);
        assertEquals(1, ((ListView) list.findViewById(R.id.lvRuleReplaceRules)).getAdapter().getCount());
        tap(list, "onSaveRuleReplaceRule");
        returnResult(editor, list);

        tap(editor, "onSaveRule");
        Rule saved = RuleManager.getUserRules(app).get(0);
        assertTrue(saved.getReplaceRuleDynamicJsonString(), saved.getReplaceRuleDynamicJsonString().contains("your code (dynamic_content) end"));
        assertTrue(saved.getReplaceRuleDynamicJsonString().contains("XXXX"));
    }

    @Test
    public void netForwardingSwitchShowsWhatWasSaved() {
        EditFwdByNetActivity settings = Robolectric.buildActivity(EditFwdByNetActivity.class).setup().get();
        CheckBox on = settings.findViewById(R.id.cbFwdByNetSwitch);
        assertTrue(on.isChecked());
        on.setChecked(false);
        tap(settings, "onSaveFwdByNetSettings");
        assertTrue(settings.isFinishing());

        EditFwdByNetActivity again = Robolectric.buildActivity(EditFwdByNetActivity.class).setup().get();
        assertFalse(((CheckBox) again.findViewById(R.id.cbFwdByNetSwitch)).isChecked());
    }
}
