/*
 * Connects the views of an EditRuleActivity layout to that activity's fields and sends the
 * checked-state changes of twenty-four check boxes to the activity's handler methods, following
 * ButterKnife's Unbinder contract. The constructor finds each view in the given source view by
 * resource id and casts it to the declared type. It stores the view in the matching activity
 * field, and for those twenty-four boxes it also keeps a private reference and installs an
 * OnCheckedChangeListener that passes on only the new checked flag. unbind() undoes this in a
 * fixed order: first the activity reference, then every activity view field, then each listener
 * through the private references. It may succeed only once per binding.
 */
package com.syvotec.wozhuan3.ui.rule;

import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lanrensms.app.R;

  /**
   * Binds the views of {@link EditRuleActivity} and wires its
   * {@code onCheckChangedXxx(boolean)} handlers to the corresponding check boxes.
   */
  public class EditRuleActivity_ViewBinding implements Unbinder {
    /**
     * Holds the bound activity until unbind() runs and is null afterwards. That null is how a
     * second unbind() call is detected and rejected.
     */
    private EditRuleActivity activity;
    /**
     * Private copies of each check box that receives a listener, one per listener and twenty-four
     * in all. unbind() nulls the activity's own fields before it removes listeners, so at that
     * point these copies are the only remaining way to reach the buttons. Each one is paired with
     * a setOnCheckedChangeListener(null) call in unbind().
     */
    private View cbExcludeNumbersView;
    private View cbExcludeKeywordsView;
    private View cbFwdToTelegramView;
    private View cbFwdToEmailAddressesView;
    private View cbFwdToDingdingView;
    private View cbFwdToFeishuView;
    private View cbTimeRangeView;
    private View cbReplaceRuleView;
    private View cbReplaceRuleDynamicView;
    private View cbFwdByNetView;
    /**
     * The view fields follow the order in which the constructor wires the listeners, and unbind()
     * clears them in that same order.
     */
    private View cbFwdByNetGroupView;
    private View cbFwdBySmsView;
    private View cbFwdToWebView;
    private View cbOnlyFwdContactsView;
    private View cbOnlyFwdContactGroupsView;
    private View cbOnlyFwdUnReadView;
    private View cbCheckUnFwdHistoryView;
    private View cbFwdWxView;
    private View cbCustomTemplateView;
    private View cbFwdContentSettingsView;
    private View cbFwdBySimCardView;
    private View cbApplySimCardView;
    private View cbOnlyFwdPrefixLengthView;
    /**
     * The last of the private copies. Adding a new handled check box means adding a field here, an
     * assignment in the constructor and a clearing pair at the end of unbind().
     */
    private View cbOnlyFwdSuffixLengthView;

    /**
     * Must run on the main thread because it installs listeners on live views. Lookups run top to
     * bottom. If an id is missing from source or its view is not of the requested class,
     * ButterKnife's Utils throws IllegalStateException with the quoted description in its message.
     * Every assignment and listener set before that point stays in place, and no Unbinder is
     * returned to undo them.
     */
    @UiThread
    public EditRuleActivity_ViewBinding(final EditRuleActivity activity, View source) {
      // Kept so unbind() can reach the activity later. The listeners below capture the final
      // parameter instead, so clearing this field does not detach them.
      this.activity = activity;

      // findRequiredViewAsType does the lookup and the cast in one call. The class argument
      // decides the cast, so the layout must declare this id as that type or a subclass, or
      // construction stops here.
      activity.tvRuleFrom = Utils.findRequiredViewAsType(source, R.id.tvRuleFrom, "field 'tvRuleFrom'", TextView.class);
      activity.tvRuleFromContent = Utils.findRequiredViewAsType(source, R.id.tvRuleFromContent, "field 'tvRuleFromContent'", TextView.class);
      activity.tvFromDesc = Utils.findRequiredViewAsType(source, R.id.tvFromDesc, "field 'tvFromDesc'", TextView.class);
      activity.tvRuleDesc = Utils.findRequiredViewAsType(source, R.id.tvRuleDesc, "field 'tvRuleDesc'", TextView.class);
      // Check boxes that also get a handler use findRequiredView and then castView as two separate
      // steps. Their description names both the field and the handler method, so a failure message
      // points at both.
      activity.cbExcludeNumbers = Utils.castView(Utils.findRequiredView(source, R.id.cbExcludeNumbers,
              "field 'cbExcludeNumbers' and method 'onCheckChangedOfExcludeNumbers'"),
          R.id.cbExcludeNumbers, "field 'cbExcludeNumbers'", CheckBox.class);
      // Saved before the listener is attached, so unbind() can still reach this button after it
      // nulls activity.cbExcludeNumbers.
      cbExcludeNumbersView = activity.cbExcludeNumbers;
      ((CompoundButton) activity.cbExcludeNumbers).setOnCheckedChangeListener(
          new CompoundButton.OnCheckedChangeListener() {
            // Passes on only isChecked and drops the button argument, so this wiring alone ties
            // each handler to one box. The callback also fires on programmatic setChecked calls
            // that change the state. For example, setting the box from false to true while
            // restoring a stored rule calls onCheckChangedOfExcludeNumbers(true), exactly as a tap
            // would. Setting it to a value it already has calls nothing.
            @Override public void onCheckedChanged(CompoundButton v, boolean isChecked) { activity.onCheckChangedOfExcludeNumbers(isChecked); }
          });
      // Same pattern as above. This handler name has no "Of" while the previous one does, so the
      // description string and the listener call must each be kept matched to the activity by
      // hand.
      activity.cbExcludeKeywords = Utils.castView(Utils.findRequiredView(source, R.id.cbExcludeKeywords,
              "field 'cbExcludeKeywords' and method 'onCheckChangedExcludeKeywords'"),
          R.id.cbExcludeKeywords, "field 'cbExcludeKeywords'", CheckBox.class);
      // A button holds only one OnCheckedChangeListener. If the activity later sets its own
      // listener on this box, it replaces the forwarding one, and unbind() would then remove the
      // activity's listener instead.
      cbExcludeKeywordsView = activity.cbExcludeKeywords;
      ((CompoundButton) activity.cbExcludeKeywords).setOnCheckedChangeListener(
          new CompoundButton.OnCheckedChangeListener() {
            // Runs on the main thread with the box's new state. It calls only the activity's
            // method and does nothing itself.
            @Override public void onCheckedChanged(CompoundButton v, boolean isChecked) { activity.onCheckChangedExcludeKeywords(isChecked); }
          });
      // Found by the id et_rule_from_content while the field is named etRuleFromContent. The id,
      // not the field name, is what has to exist in the layout, and the same applies to
      // et_rule_from and et_rule_to below.
      activity.etRuleFromContent = Utils.findRequiredViewAsType(source, R.id.et_rule_from_content, "field 'etRuleFromContent'", EditText.class);
      activity.etRuleFrom = Utils.findRequiredViewAsType(source, R.id.et_rule_from, "field 'etRuleFrom'", TextView.class);
      activity.etRuleTo = Utils.findRequiredViewAsType(source, R.id.et_rule_to, "field 'etRuleTo'", TextView.class);
      // Spinners get no listener here. Their selection reaches the activity only when it reads
      // these fields.
      activity.spFromNumberMatch = Utils.findRequiredViewAsType(source, R.id.spFromNumberMatch, "field 'spFromNumberMatch'", Spinner.class);
      activity.spFromContentMatch = Utils.findRequiredViewAsType(source, R.id.spFromContentMatch, "field 'spFromContentMatch'", Spinner.class);
      activity.llFrom = Utils.findRequiredViewAsType(source, R.id.llFrom, "field 'llFrom'", LinearLayout.class);
      // Declared as RelativeLayout by its fully qualified name, as are several containers below.
      // The layout element with this id must be a RelativeLayout or a subclass of it.
      activity.llFromContent = Utils.findRequiredViewAsType(source, R.id.llFromContent, "field 'llFromContent'", android.widget.RelativeLayout.class);
      // Bound without a listener, so a state change calls no handler and the activity has to read
      // this field's isChecked() itself.
      activity.cbFromContentCaseOption = Utils.findRequiredViewAsType(source, R.id.cbFromContentCaseOption, "field 'cbFromContentCaseOption'", CheckBox.class);
      activity.tvExcludeNumbersDesc = Utils.findRequiredViewAsType(source, R.id.tvExcludeNumbersDesc, "field 'tvExcludeNumbersDesc'", TextView.class);
      activity.llExcludeNumbers = Utils.findRequiredViewAsType(source, R.id.llExcludeNumbers, "field 'llExcludeNumbers'", LinearLayout.class);
      activity.tvExcludeKeywordsDesc = Utils.findRequiredViewAsType(source, R.id.tvExcludeKeywordsDesc, "field 'tvExcludeKeywordsDesc'", TextView.class);
      activity.etExcludeKeywords = Utils.findRequiredViewAsType(source, R.id.etExcludeKeywords, "field 'etExcludeKeywords'", EditText.class);
      // Bound as a TextView, so any EditText in the layout with this id also passes the cast.
      activity.etExcludeNumbers = Utils.findRequiredViewAsType(source, R.id.etExcludeNumbers, "field 'etExcludeNumbers'", TextView.class);
      // Most handled check boxes are followed by a container and a text field. This class never
      // changes their visibility or contents; it only calls the handler.
      activity.cbFwdToTelegram = Utils.castView(Utils.findRequiredView(source, R.id.cbFwdToTelegram,
              "field 'cbFwdToTelegram' and method 'onCheckChangedFwdToTelegram'"),
          R.id.cbFwdToTelegram, "field 'cbFwdToTelegram'", CheckBox.class);
      cbFwdToTelegramView = activity.cbFwdToTelegram;
      ((CompoundButton) activity.cbFwdToTelegram).setOnCheckedChangeListener(
          new CompoundButton.OnCheckedChangeListener() {
            // Passes the new state straight to onCheckChangedFwdToTelegram. The box reaches no
            // other handler from here.
            @Override public void onCheckedChanged(CompoundButton v, boolean isChecked) { activity.onCheckChangedFwdToTelegram(isChecked); }
          });
      activity.llToTelegram = Utils.findRequiredViewAsType(source, R.id.llToTelegram, "field 'llToTelegram'", android.widget.RelativeLayout.class);
      activity.etRuleToTelegram = Utils.findRequiredViewAsType(source, R.id.etRuleToTelegram, "field 'etRuleToTelegram'", TextView.class);
      // Its description string names onCheckChangedFwdToEmailAddresses, which is the method the
      // listener below calls. A rename has to change both.
      activity.cbFwdToEmailAddresses = Utils.castView(Utils.findRequiredView(source, R.id.cbFwdToEmailAddresses,
              "field 'cbFwdToEmailAddresses' and method 'onCheckChangedFwdToEmailAddresses'"),
          R.id.cbFwdToEmailAddresses, "field 'cbFwdToEmailAddresses'", CheckBox.class);
      cbFwdToEmailAddressesView = activity.cbFwdToEmailAddresses;
      ((CompoundButton) activity.cbFwdToEmailAddresses).setOnCheckedChangeListener(
          new CompoundButton.OnCheckedChangeListener() {
            @Override public void onCheckedChanged(CompoundButton v, boolean isChecked) { activity.onCheckChangedFwdToEmailAddresses(isChecked); }
          });
      activity.llToEmailAddresses = Utils.findRequiredViewAsType(source, R.id.llToEmailAddresses, "field 'llToEmailAddresses'", android.widget.RelativeLayout.class);
      activity.etRuleToEmailAddresses = Utils.findRequiredViewAsType(source, R.id.etRuleToEmailAddresses, "field 'etRuleToEmailAddresses'", TextView.class);
      // Its containers llToDingding and etRuleToDingding are bound right after it. No handler can
      // run during this constructor, so the order would not matter even if they came later.
      activity.cbFwdToDingding = Utils.castView(Utils.findRequiredView(source, R.id.cbFwdToDingding,
              "field 'cbFwdToDingding' and method 'onCheckChangedFwdToDingding'"),
          R.id.cbFwdToDingding, "field 'cbFwdToDingding'", CheckBox.class);
      cbFwdToDingdingView = activity.cbFwdToDingding;
      ((CompoundButton) activity.cbFwdToDingding).setOnCheckedChangeListener(
          new CompoundButton.OnCheckedChangeListener() {
            @Override public void onCheckedChanged(CompoundButton v, boolean isChecked) { activity.onCheckChangedFwdToDingding(isChecked); }
          });
      activity.llToDingding = Utils.findRequiredViewAsType(source, R.id.llToDingding, "field 'llToDingding'", android.widget.RelativeLayout.class);
      // Bound as EditText. That is a narrower type than the TextView used for etRuleToTelegram and
      // etRuleToEmailAddresses, so this layout element must really be an EditText.
      activity.etRuleToDingding = Utils.findRequiredViewAsType(source, R.id.etRuleToDingding, "field 'etRuleToDingding'", EditText.class);
      activity.cbFwdToFeishu = Utils.castView(Utils.findRequiredView(source, R.id.cbFwdToFeishu,
              "field 'cbFwdToFeishu' and method 'onCheckChangedFwdToFeishu'"),
          R.id.cbFwdToFeishu, "field 'cbFwdToFeishu'", CheckBox.class);
      cbFwdToFeishuView = activity.cbFwdToFeishu;
      ((CompoundButton) activity.cbFwdToFeishu).setOnCheckedChangeListener(
          new CompoundButton.OnCheckedChangeListener() {
            @Override public void onCheckedChanged(CompoundButton v, boolean isChecked) { activity.onCheckChangedFwdToFeishu(isChecked); }
          });
      activity.llToFeishu = Utils.findRequiredViewAsType(source, R.id.llToFeishu, "field 'llToFeishu'", android.widget.RelativeLayout.class);
      activity.etRuleToFeishu = Utils.findRequiredViewAsType(source, R.id.etRuleToFeishu, "field 'etRuleToFeishu'", EditText.class);
      // Its container llTimeRange is bound much further down. Nothing in this constructor changes
      // a checked state, so no handler can run before binding ends, and handlers may rely on
      // fields bound later.
      activity.cbTimeRange = Utils.castView(Utils.findRequiredView(source, R.id.cbTimeRange,
              "field 'cbTimeRange' and method 'onCheckChangedTimeRange'"),
          R.id.cbTimeRange, "field 'cbTimeRange'", CheckBox.class);
      cbTimeRangeView = activity.cbTimeRange;
      ((CompoundButton) activity.cbTimeRange).setOnCheckedChangeListener(
          new CompoundButton.OnCheckedChangeListener() {
            @Override public void onCheckedChanged(CompoundButton v, boolean isChecked) { activity.onCheckChangedTimeRange(isChecked); }
          });
      // Paired with cbReplaceRuleDynamic below. Each has its own listener and its own handler, and
      // neither call touches the other box.
      activity.cbReplaceRule = Utils.castView(Utils.findRequiredView(source, R.id.cbReplaceRule,
              "field 'cbReplaceRule' and method 'onCheckChangedReplaceRule'"),
          R.id.cbReplaceRule, "field 'cbReplaceRule'", CheckBox.class);
      cbReplaceRuleView = activity.cbReplaceRule;
      ((CompoundButton) activity.cbReplaceRule).setOnCheckedChangeListener(
          new CompoundButton.OnCheckedChangeListener() {
            @Override public void onCheckedChanged(CompoundButton v, boolean isChecked) { activity.onCheckChangedReplaceRule(isChecked); }
          });
      activity.cbReplaceRuleDynamic = Utils.castView(Utils.findRequiredView(source, R.id.cbReplaceRuleDynamic,
              "field 'cbReplaceRuleDynamic' and method 'onCheckChangedReplaceRuleDynamic'"),
          R.id.cbReplaceRuleDynamic, "field 'cbReplaceRuleDynamic'", CheckBox.class);
      cbReplaceRuleDynamicView = activity.cbReplaceRuleDynamic;
      ((CompoundButton) activity.cbReplaceRuleDynamic).setOnCheckedChangeListener(
          new CompoundButton.OnCheckedChangeListener() {
            @Override public void onCheckedChanged(CompoundButton v, boolean isChecked) { activity.onCheckChangedReplaceRuleDynamic(isChecked); }
          });
      // Together with cbFwdByNetOld further down, these three check boxes get no listener. They
      // are also not kept in private copies, since unbind() has nothing to detach from them.
      activity.cbDeleteOrigin = Utils.findRequiredViewAsType(source, R.id.cbDeleteOrigin, "field 'cbDeleteOrigin'", CheckBox.class);
      activity.cbReadAfterFwd = Utils.findRequiredViewAsType(source, R.id.cbReadAfterFwd, "field 'cbReadAfterFwd'", CheckBox.class);
      activity.cbDisableWhenRoaming = Utils.findRequiredViewAsType(source, R.id.cbDisableWhenRoaming, "field 'cbDisableWhenRoaming'", CheckBox.class);
      // cbFwdByNet, cbFwdByNetGroup and cbFwdBySms are wired one after another, and each change
      // calls only its own handler. Any rule that links their states would have to live in the
      // handlers.
      activity.cbFwdByNet = Utils.castView(Utils.findRequiredView(source, R.id.cbFwdByNet,
              "field 'cbFwdByNet' and method 'onCheckChangedFwdByNet'"),
          R.id.cbFwdByNet, "field 'cbFwdByNet'", CheckBox.class);
      cbFwdByNetView = activity.cbFwdByNet;
      ((CompoundButton) activity.cbFwdByNet).setOnCheckedChangeListener(
          new CompoundButton.OnCheckedChangeListener() {
            @Override public void onCheckedChanged(CompoundButton v, boolean isChecked) { activity.onCheckChangedFwdByNet(isChecked); }
          });
      activity.cbFwdByNetGroup = Utils.castView(Utils.findRequiredView(source, R.id.cbFwdByNetGroup,
              "field 'cbFwdByNetGroup' and method 'onCheckChangedFwdByNetGroup'"),
          R.id.cbFwdByNetGroup, "field 'cbFwdByNetGroup'", CheckBox.class);
      cbFwdByNetGroupView = activity.cbFwdByNetGroup;
      ((CompoundButton) activity.cbFwdByNetGroup).setOnCheckedChangeListener(
          new CompoundButton.OnCheckedChangeListener() {
            @Override public void onCheckedChanged(CompoundButton v, boolean isChecked) { activity.onCheckChangedFwdByNetGroup(isChecked); }
          });
      // The layout id is cbFwdBySMS in upper case while the field is cbFwdBySms. Renaming either
      // side must keep this pairing.
      activity.cbFwdBySms = Utils.castView(Utils.findRequiredView(source, R.id.cbFwdBySMS,
              "field 'cbFwdBySms' and method 'onCheckChangedFwdBySms'"),
          R.id.cbFwdBySMS, "field 'cbFwdBySms'", CheckBox.class);
      cbFwdBySmsView = activity.cbFwdBySms;
      ((CompoundButton) activity.cbFwdBySms).setOnCheckedChangeListener(
          new CompoundButton.OnCheckedChangeListener() {
            @Override public void onCheckedChanged(CompoundButton v, boolean isChecked) { activity.onCheckChangedFwdBySms(isChecked); }
          });
      // Containers and text fields for the boxes wired above. They are bound after the boxes,
      // which is safe for the reason given at cbTimeRange.
      activity.llTo = Utils.findRequiredViewAsType(source, R.id.llTo, "field 'llTo'", android.widget.RelativeLayout.class);
      activity.etRuleFwdNet = Utils.findRequiredViewAsType(source, R.id.etRuleFwdNet, "field 'etRuleFwdNet'", EditText.class);
      activity.etRuleFwdNetGroup = Utils.findRequiredViewAsType(source, R.id.etRuleFwdNetGroup, "field 'etRuleFwdNetGroup'", EditText.class);
      // Bound with no listener, like cbDeleteOrigin. Its state is read only through the field.
      activity.cbFwdByNetOld = Utils.findRequiredViewAsType(source, R.id.cbFwdByNetOld, "field 'cbFwdByNetOld'", CheckBox.class);
      activity.cbFwdToWeb = Utils.castView(Utils.findRequiredView(source, R.id.cbFwdToWeb,
              "field 'cbFwdToWeb' and method 'onCheckChangedFwdToWeb'"),
          R.id.cbFwdToWeb, "field 'cbFwdToWeb'", CheckBox.class);
      cbFwdToWebView = activity.cbFwdToWeb;
      ((CompoundButton) activity.cbFwdToWeb).setOnCheckedChangeListener(
          new CompoundButton.OnCheckedChangeListener() {
            @Override public void onCheckedChanged(CompoundButton v, boolean isChecked) { activity.onCheckChangedFwdToWeb(isChecked); }
          });
      activity.rlFwdToWeb = Utils.findRequiredViewAsType(source, R.id.rlFwdToWeb, "field 'rlFwdToWeb'", android.widget.RelativeLayout.class);
      // cbOnlyFwdContacts and cbOnlyFwdContactGroups each get a handler, while their input fields
      // are bound further down.
      activity.cbOnlyFwdContacts = Utils.castView(Utils.findRequiredView(source, R.id.cbOnlyFwdContacts,
              "field 'cbOnlyFwdContacts' and method 'onCheckChangedOnlyFwdContacts'"),
          R.id.cbOnlyFwdContacts, "field 'cbOnlyFwdContacts'", CheckBox.class);
      cbOnlyFwdContactsView = activity.cbOnlyFwdContacts;
      ((CompoundButton) activity.cbOnlyFwdContacts).setOnCheckedChangeListener(
          new CompoundButton.OnCheckedChangeListener() {
            @Override public void onCheckedChanged(CompoundButton v, boolean isChecked) { activity.onCheckChangedOnlyFwdContacts(isChecked); }
          });
      activity.cbOnlyFwdContactGroups = Utils.castView(Utils.findRequiredView(source, R.id.cbOnlyFwdContactGroups,
              "field 'cbOnlyFwdContactGroups' and method 'onCheckChangedOnlyFwdContactGroups'"),
          R.id.cbOnlyFwdContactGroups, "field 'cbOnlyFwdContactGroups'", CheckBox.class);
      cbOnlyFwdContactGroupsView = activity.cbOnlyFwdContactGroups;
      ((CompoundButton) activity.cbOnlyFwdContactGroups).setOnCheckedChangeListener(
          new CompoundButton.OnCheckedChangeListener() {
            @Override public void onCheckedChanged(CompoundButton v, boolean isChecked) { activity.onCheckChangedOnlyFwdContactGroups(isChecked); }
          });
      activity.cbOnlyFwdUnRead = Utils.castView(Utils.findRequiredView(source, R.id.cbOnlyFwdUnRead,
              "field 'cbOnlyFwdUnRead' and method 'onCheckChangedOnlyFwdUnRead'"),
          R.id.cbOnlyFwdUnRead, "field 'cbOnlyFwdUnRead'", CheckBox.class);
      cbOnlyFwdUnReadView = activity.cbOnlyFwdUnRead;
      ((CompoundButton) activity.cbOnlyFwdUnRead).setOnCheckedChangeListener(
          new CompoundButton.OnCheckedChangeListener() {
            @Override public void onCheckedChanged(CompoundButton v, boolean isChecked) { activity.onCheckChangedOnlyFwdUnRead(isChecked); }
          });
      // Container and input for the time limit that goes with cbOnlyFwdUnRead. Neither has a
      // listener.
      activity.llEtRuleFwdUnRead = Utils.findRequiredViewAsType(source, R.id.llEtRuleFwdUnRead, "field 'llEtRuleFwdUnRead'", LinearLayout.class);
      activity.etRuleOnlyFwdUnReadTimeLimit = Utils.findRequiredViewAsType(source, R.id.etRuleOnlyFwdUnReadTimeLimit, "field 'etRuleOnlyFwdUnReadTimeLimit'", EditText.class);
      activity.llEtRuleOnlyInContactGroup = Utils.findRequiredViewAsType(source, R.id.llEtRuleOnlyInContactGroup, "field 'llEtRuleOnlyInContactGroup'", LinearLayout.class);
      activity.etRuleOnlyInContactGroup = Utils.findRequiredViewAsType(source, R.id.etRuleOnlyInContactGroup, "field 'etRuleOnlyInContactGroup'", EditText.class);
      // A second, separate EditText under its own id. The activity gets two distinct fields, and
      // unbind() clears both.
      activity.etRuleOnlyInContactGroup2 = Utils.findRequiredViewAsType(source, R.id.etRuleOnlyInContactGroup2, "field 'etRuleOnlyInContactGroup2'", EditText.class);
      activity.llTimeRange = Utils.findRequiredViewAsType(source, R.id.llTimeRange, "field 'llTimeRange'", LinearLayout.class);
      activity.llReplaceRule = Utils.findRequiredViewAsType(source, R.id.llReplaceRule, "field 'llReplaceRule'", LinearLayout.class);
      activity.llReplaceRuleDynamic = Utils.findRequiredViewAsType(source, R.id.llReplaceRuleDynamic, "field 'llReplaceRuleDynamic'", LinearLayout.class);
      activity.tvTimeRangeDesc = Utils.findRequiredViewAsType(source, R.id.tvTimeRangeDesc, "field 'tvTimeRangeDesc'", TextView.class);
      activity.tvReplaceRuleDesc = Utils.findRequiredViewAsType(source, R.id.tvReplaceRuleDesc, "field 'tvReplaceRuleDesc'", TextView.class);
      activity.tvReplaceRuleDynamicDesc = Utils.findRequiredViewAsType(source, R.id.tvReplaceRuleDynamicDesc, "field 'tvReplaceRuleDynamicDesc'", TextView.class);
      // Its description text tvCheckUnFwdHistoryDesc is bound right after it with no listener.
      activity.cbCheckUnFwdHistory = Utils.castView(Utils.findRequiredView(source, R.id.cbCheckUnFwdHistory,
              "field 'cbCheckUnFwdHistory' and method 'onCheckChangedCheckUnFwdHistory'"),
          R.id.cbCheckUnFwdHistory, "field 'cbCheckUnFwdHistory'", CheckBox.class);
      cbCheckUnFwdHistoryView = activity.cbCheckUnFwdHistory;
      ((CompoundButton) activity.cbCheckUnFwdHistory).setOnCheckedChangeListener(
          new CompoundButton.OnCheckedChangeListener() {
            @Override public void onCheckedChanged(CompoundButton v, boolean isChecked) { activity.onCheckChangedCheckUnFwdHistory(isChecked); }
          });
      activity.tvCheckUnFwdHistoryDesc = Utils.findRequiredViewAsType(source, R.id.tvCheckUnFwdHistoryDesc, "field 'tvCheckUnFwdHistoryDesc'", TextView.class);
      // The handler name onCheckChangedcbFwdWx keeps the lower-case "cb" from the field name.
      // Renaming it in the activity must be mirrored in both the description and the call below.
      activity.cbFwdWx = Utils.castView(Utils.findRequiredView(source, R.id.cbFwdWx,
              "field 'cbFwdWx' and method 'onCheckChangedcbFwdWx'"),
          R.id.cbFwdWx, "field 'cbFwdWx'", CheckBox.class);
      cbFwdWxView = activity.cbFwdWx;
      ((CompoundButton) activity.cbFwdWx).setOnCheckedChangeListener(
          new CompoundButton.OnCheckedChangeListener() {
            @Override public void onCheckedChanged(CompoundButton v, boolean isChecked) { activity.onCheckChangedcbFwdWx(isChecked); }
          });
      // The input and container for the box above. llFwdNet and llFwdNetGroup, which follow,
      // belong to the earlier cbFwdByNet and cbFwdByNetGroup boxes.
      activity.etRuleFwdWx = Utils.findRequiredViewAsType(source, R.id.etRuleFwdWx, "field 'etRuleFwdWx'", EditText.class);
      activity.llFwdWx = Utils.findRequiredViewAsType(source, R.id.llFwdWx, "field 'llFwdWx'", android.widget.RelativeLayout.class);
      activity.llFwdNet = Utils.findRequiredViewAsType(source, R.id.llFwdNet, "field 'llFwdNet'", android.widget.RelativeLayout.class);
      activity.llFwdNetGroup = Utils.findRequiredViewAsType(source, R.id.llFwdNetGroup, "field 'llFwdNetGroup'", android.widget.RelativeLayout.class);
      // cbCustomTemplate and cbFwdContentSettings follow the same pattern of box, handler,
      // container and text view.
      activity.cbCustomTemplate = Utils.castView(Utils.findRequiredView(source, R.id.cbCustomTemplate,
              "field 'cbCustomTemplate' and method 'onCheckChangedCustomTemplate'"),
          R.id.cbCustomTemplate, "field 'cbCustomTemplate'", CheckBox.class);
      cbCustomTemplateView = activity.cbCustomTemplate;
      ((CompoundButton) activity.cbCustomTemplate).setOnCheckedChangeListener(
          new CompoundButton.OnCheckedChangeListener() {
            @Override public void onCheckedChanged(CompoundButton v, boolean isChecked) { activity.onCheckChangedCustomTemplate(isChecked); }
          });
      activity.llCustomTemplate = Utils.findRequiredViewAsType(source, R.id.llCustomTemplate, "field 'llCustomTemplate'", LinearLayout.class);
      activity.tvCustomTemplate = Utils.findRequiredViewAsType(source, R.id.tvCustomTemplate, "field 'tvCustomTemplate'", TextView.class);
      activity.cbFwdContentSettings = Utils.castView(Utils.findRequiredView(source, R.id.cbFwdContentSettings,
              "field 'cbFwdContentSettings' and method 'onCheckChangedFwdContentSettings'"),
          R.id.cbFwdContentSettings, "field 'cbFwdContentSettings'", CheckBox.class);
      cbFwdContentSettingsView = activity.cbFwdContentSettings;
      ((CompoundButton) activity.cbFwdContentSettings).setOnCheckedChangeListener(
          new CompoundButton.OnCheckedChangeListener() {
            @Override public void onCheckedChanged(CompoundButton v, boolean isChecked) { activity.onCheckChangedFwdContentSettings(isChecked); }
          });
      activity.llFwdContentSettings = Utils.findRequiredViewAsType(source, R.id.llFwdContentSettings, "field 'llFwdContentSettings'", LinearLayout.class);
      activity.tvFwdContentSettings = Utils.findRequiredViewAsType(source, R.id.tvFwdContentSettings, "field 'tvFwdContentSettings'", TextView.class);
      // Typed as TextView, and no click listener is attached here.
      activity.btnSetCustomWebUrl = Utils.findRequiredViewAsType(source, R.id.btnSetCustomWebUrl, "field 'btnSetCustomWebUrl'", TextView.class);
      // Its handler is onCheckChangedSimCard, a name not taken from the field, so the
      // field-to-handler mapping cannot be worked out from names alone.
      activity.cbFwdBySimCard = Utils.castView(Utils.findRequiredView(source, R.id.cbFwdBySimCard,
              "field 'cbFwdBySimCard' and method 'onCheckChangedSimCard'"),
          R.id.cbFwdBySimCard, "field 'cbFwdBySimCard'", CheckBox.class);
      cbFwdBySimCardView = activity.cbFwdBySimCard;
      ((CompoundButton) activity.cbFwdBySimCard).setOnCheckedChangeListener(
          new CompoundButton.OnCheckedChangeListener() {
            @Override public void onCheckedChanged(CompoundButton v, boolean isChecked) { activity.onCheckChangedSimCard(isChecked); }
          });
      // Paired with cbFwdBySimCard above. Each has its own handler, and its fields etApplySimCard
      // and etApplySimCardRealValue are bound separately below.
      activity.cbApplySimCard = Utils.castView(Utils.findRequiredView(source, R.id.cbApplySimCard,
              "field 'cbApplySimCard' and method 'onCheckChangedApplySimCard'"),
          R.id.cbApplySimCard, "field 'cbApplySimCard'", CheckBox.class);
      cbApplySimCardView = activity.cbApplySimCard;
      ((CompoundButton) activity.cbApplySimCard).setOnCheckedChangeListener(
          new CompoundButton.OnCheckedChangeListener() {
            @Override public void onCheckedChanged(CompoundButton v, boolean isChecked) { activity.onCheckChangedApplySimCard(isChecked); }
          });
      // Two different EditText ids serve this box: etApplySimCardRealValue and etApplySimCard. The
      // activity receives both as separate fields.
      activity.etApplySimCardRealValue = Utils.findRequiredViewAsType(source, R.id.etApplySimCardRealValue, "field 'etApplySimCardRealValue'", EditText.class);
      activity.rlApplySimCard = Utils.findRequiredViewAsType(source, R.id.rlApplySimCard, "field 'rlApplySimCard'", android.widget.RelativeLayout.class);
      activity.rlFwdBySimCard = Utils.findRequiredViewAsType(source, R.id.rlFwdBySimCard, "field 'rlFwdBySimCard'", android.widget.RelativeLayout.class);
      activity.etFwdBySimCard = Utils.findRequiredViewAsType(source, R.id.etFwdBySimCard, "field 'etFwdBySimCard'", EditText.class);
      activity.etApplySimCard = Utils.findRequiredViewAsType(source, R.id.etApplySimCard, "field 'etApplySimCard'", EditText.class);
      // The container is bound before its check box here, the reverse of the order used elsewhere.
      // That is harmless because no handler runs during construction.
      activity.rlOnlyFwdPrefixLength = Utils.findRequiredViewAsType(source, R.id.rlOnlyFwdPrefixLength, "field 'rlOnlyFwdPrefixLength'", android.widget.RelativeLayout.class);
      activity.cbOnlyFwdPrefixLength = Utils.castView(Utils.findRequiredView(source, R.id.cbOnlyFwdPrefixLength,
              "field 'cbOnlyFwdPrefixLength' and method 'onCheckChangedOnlyFwdPrefixLength'"),
          R.id.cbOnlyFwdPrefixLength, "field 'cbOnlyFwdPrefixLength'", CheckBox.class);
      cbOnlyFwdPrefixLengthView = activity.cbOnlyFwdPrefixLength;
      ((CompoundButton) activity.cbOnlyFwdPrefixLength).setOnCheckedChangeListener(
          new CompoundButton.OnCheckedChangeListener() {
            @Override public void onCheckedChanged(CompoundButton v, boolean isChecked) { activity.onCheckChangedOnlyFwdPrefixLength(isChecked); }
          });
      activity.etOnlyFwdPrefixLength = Utils.findRequiredViewAsType(source, R.id.etOnlyFwdPrefixLength, "field 'etOnlyFwdPrefixLength'", EditText.class);
      activity.tvOnlyFwdPrefixLengthDesc = Utils.findRequiredViewAsType(source, R.id.tvOnlyFwdPrefixLengthDesc, "field 'tvOnlyFwdPrefixLengthDesc'", TextView.class);
      // The suffix description is bound before the suffix container and box, while the prefix
      // group above comes container first. Lookups do not depend on each other, so this order has
      // no effect.
      activity.tvOnlyFwdSuffixLengthDesc = Utils.findRequiredViewAsType(source, R.id.tvOnlyFwdSuffixLengthDesc, "field 'tvOnlyFwdSuffixLengthDesc'", TextView.class);
      activity.rlOnlyFwdSuffixLength = Utils.findRequiredViewAsType(source, R.id.rlOnlyFwdSuffixLength, "field 'rlOnlyFwdSuffixLength'", android.widget.RelativeLayout.class);
      activity.cbOnlyFwdSuffixLength = Utils.castView(Utils.findRequiredView(source, R.id.cbOnlyFwdSuffixLength,
              "field 'cbOnlyFwdSuffixLength' and method 'onCheckChangedOnlyFwdSuffixLength'"),
          R.id.cbOnlyFwdSuffixLength, "field 'cbOnlyFwdSuffixLength'", CheckBox.class);
      cbOnlyFwdSuffixLengthView = activity.cbOnlyFwdSuffixLength;
      ((CompoundButton) activity.cbOnlyFwdSuffixLength).setOnCheckedChangeListener(
          new CompoundButton.OnCheckedChangeListener() {
            @Override public void onCheckedChanged(CompoundButton v, boolean isChecked) { activity.onCheckChangedOnlyFwdSuffixLength(isChecked); }
          });
      // The last lookup. Once it succeeds, every activity field that unbind() clears has been
      // assigned, and every listener is in place.
      activity.etOnlyFwdSuffixLength = Utils.findRequiredViewAsType(source, R.id.etOnlyFwdSuffixLength, "field 'etOnlyFwdSuffixLength'", EditText.class);
    }

    @Override
    @CallSuper
    public void unbind() {
      // A local copy, so the method can keep working on the activity after the field is cleared.
      EditRuleActivity a = activity;
      // A second call finds null here and throws before it touches any view.
      if (a == null) throw new IllegalStateException("Bindings already cleared.");
      // Cleared before the view fields, so the binding counts as released even if a later step
      // throws.
      activity = null;

      // Dropping these references means the activity no longer keeps the views reachable through
      // its fields. Any activity code that reads one of them afterwards gets null. This list
      // covers every field the constructor assigned, including spinners and boxes that have no
      // listener.
      a.tvRuleFrom = null;
      a.tvRuleFromContent = null;
      a.tvFromDesc = null;
      a.tvRuleDesc = null;
      // The box fields are nulled here while their listeners are still installed. The listeners
      // are removed further down through the private copies, which is why those copies exist.
      a.cbExcludeNumbers = null;
      a.cbExcludeKeywords = null;
      a.etRuleFromContent = null;
      a.etRuleFrom = null;
      a.etRuleTo = null;
      a.spFromNumberMatch = null;
      a.spFromContentMatch = null;
      a.llFrom = null;
      a.llFromContent = null;
      a.cbFromContentCaseOption = null;
      a.tvExcludeNumbersDesc = null;
      a.llExcludeNumbers = null;
      a.tvExcludeKeywordsDesc = null;
      a.etExcludeKeywords = null;
      a.etExcludeNumbers = null;
      a.cbFwdToTelegram = null;
      a.llToTelegram = null;
      a.etRuleToTelegram = null;
      a.cbFwdToEmailAddresses = null;
      a.llToEmailAddresses = null;
      a.etRuleToEmailAddresses = null;
      a.cbFwdToDingding = null;
      a.llToDingding = null;
      a.etRuleToDingding = null;
      a.cbFwdToFeishu = null;
      a.llToFeishu = null;
      a.etRuleToFeishu = null;
      a.cbTimeRange = null;
      a.cbReplaceRule = null;
      a.cbReplaceRuleDynamic = null;
      a.cbDeleteOrigin = null;
      a.cbReadAfterFwd = null;
      a.cbDisableWhenRoaming = null;
      a.cbFwdByNet = null;
      a.cbFwdByNetGroup = null;
      a.cbFwdBySms = null;
      a.llTo = null;
      a.etRuleFwdNet = null;
      a.etRuleFwdNetGroup = null;
      a.cbFwdByNetOld = null;
      a.cbFwdToWeb = null;
      a.rlFwdToWeb = null;
      a.cbOnlyFwdContacts = null;
      a.cbOnlyFwdContactGroups = null;
      a.cbOnlyFwdUnRead = null;
      a.llEtRuleFwdUnRead = null;
      a.etRuleOnlyFwdUnReadTimeLimit = null;
      a.llEtRuleOnlyInContactGroup = null;
      a.etRuleOnlyInContactGroup = null;
      a.etRuleOnlyInContactGroup2 = null;
      a.llTimeRange = null;
      a.llReplaceRule = null;
      a.llReplaceRuleDynamic = null;
      a.tvTimeRangeDesc = null;
      a.tvReplaceRuleDesc = null;
      a.tvReplaceRuleDynamicDesc = null;
      a.cbCheckUnFwdHistory = null;
      a.tvCheckUnFwdHistoryDesc = null;
      a.cbFwdWx = null;
      a.etRuleFwdWx = null;
      a.llFwdWx = null;
      a.llFwdNet = null;
      a.llFwdNetGroup = null;
      a.cbCustomTemplate = null;
      a.llCustomTemplate = null;
      a.tvCustomTemplate = null;
      a.cbFwdContentSettings = null;
      a.llFwdContentSettings = null;
      a.tvFwdContentSettings = null;
      a.btnSetCustomWebUrl = null;
      a.cbFwdBySimCard = null;
      a.cbApplySimCard = null;
      a.etApplySimCardRealValue = null;
      a.rlApplySimCard = null;
      a.rlFwdBySimCard = null;
      a.etFwdBySimCard = null;
      a.etApplySimCard = null;
      a.rlOnlyFwdPrefixLength = null;
      a.cbOnlyFwdPrefixLength = null;
      a.etOnlyFwdPrefixLength = null;
      a.tvOnlyFwdPrefixLengthDesc = null;
      a.tvOnlyFwdSuffixLengthDesc = null;
      a.rlOnlyFwdSuffixLength = null;
      a.cbOnlyFwdSuffixLength = null;
      // The last activity field. From here on, the buttons can be reached only through the private
      // copies.
      a.etOnlyFwdSuffixLength = null;

      ((CompoundButton) cbExcludeNumbersView).setOnCheckedChangeListener(null);
      // Detaches the forwarding listener and then drops the copy. The anonymous listener captured
      // the activity, so removing it cuts the button's path back to the activity.
      cbExcludeNumbersView = null;
      ((CompoundButton) cbExcludeKeywordsView).setOnCheckedChangeListener(null);
      cbExcludeKeywordsView = null;
      ((CompoundButton) cbFwdToTelegramView).setOnCheckedChangeListener(null);
      cbFwdToTelegramView = null;
      ((CompoundButton) cbFwdToEmailAddressesView).setOnCheckedChangeListener(null);
      cbFwdToEmailAddressesView = null;
      ((CompoundButton) cbFwdToDingdingView).setOnCheckedChangeListener(null);
      cbFwdToDingdingView = null;
      ((CompoundButton) cbFwdToFeishuView).setOnCheckedChangeListener(null);
      cbFwdToFeishuView = null;
      ((CompoundButton) cbTimeRangeView).setOnCheckedChangeListener(null);
      cbTimeRangeView = null;
      ((CompoundButton) cbReplaceRuleView).setOnCheckedChangeListener(null);
      cbReplaceRuleView = null;
      ((CompoundButton) cbReplaceRuleDynamicView).setOnCheckedChangeListener(null);
      cbReplaceRuleDynamicView = null;
      ((CompoundButton) cbFwdByNetView).setOnCheckedChangeListener(null);
      cbFwdByNetView = null;
      ((CompoundButton) cbFwdByNetGroupView).setOnCheckedChangeListener(null);
      cbFwdByNetGroupView = null;
      ((CompoundButton) cbFwdBySmsView).setOnCheckedChangeListener(null);
      // The copy of the button found under the id cbFwdBySMS. It is cleared like the others,
      // whatever the field name's capitalization.
      cbFwdBySmsView = null;
      ((CompoundButton) cbFwdToWebView).setOnCheckedChangeListener(null);
      cbFwdToWebView = null;
      ((CompoundButton) cbOnlyFwdContactsView).setOnCheckedChangeListener(null);
      cbOnlyFwdContactsView = null;
      ((CompoundButton) cbOnlyFwdContactGroupsView).setOnCheckedChangeListener(null);
      cbOnlyFwdContactGroupsView = null;
      ((CompoundButton) cbOnlyFwdUnReadView).setOnCheckedChangeListener(null);
      cbOnlyFwdUnReadView = null;
      ((CompoundButton) cbCheckUnFwdHistoryView).setOnCheckedChangeListener(null);
      cbCheckUnFwdHistoryView = null;
      ((CompoundButton) cbFwdWxView).setOnCheckedChangeListener(null);
      // Removes the listener that called onCheckChangedcbFwdWx, so later state changes on this box
      // call nothing.
      cbFwdWxView = null;
      ((CompoundButton) cbCustomTemplateView).setOnCheckedChangeListener(null);
      cbCustomTemplateView = null;
      ((CompoundButton) cbFwdContentSettingsView).setOnCheckedChangeListener(null);
      cbFwdContentSettingsView = null;
      ((CompoundButton) cbFwdBySimCardView).setOnCheckedChangeListener(null);
      cbFwdBySimCardView = null;
      ((CompoundButton) cbApplySimCardView).setOnCheckedChangeListener(null);
      cbApplySimCardView = null;
      ((CompoundButton) cbOnlyFwdPrefixLengthView).setOnCheckedChangeListener(null);
      cbOnlyFwdPrefixLengthView = null;
      ((CompoundButton) cbOnlyFwdSuffixLengthView).setOnCheckedChangeListener(null);
      // After this last pair, every private copy is null and none of the twenty-four buttons has a
      // listener left from this binding.
      cbOnlyFwdSuffixLengthView = null;
    }
  }
