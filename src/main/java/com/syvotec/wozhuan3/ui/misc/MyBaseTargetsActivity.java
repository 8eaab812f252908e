package com.syvotec.wozhuan3.ui.misc;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.lanrensms.base.BaseSubActivity;
import com.syvotec.wozhuan3.domain.IncludeTargetsBean;
import com.syvotec.wozhuan3.utils.JsonConverters;
import com.syvotec.wozhuan3.utils.SmsForwardOptions;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Base of the settings screens that forward an event (low battery, missed call, notification) to
 * a set of targets. The screen's layout holds the targets panel (SMS, web, net, WeChat and email
 * channels with their target fields); {@link #views} binds it, loads and reads it, and this class
 * receives the net-number picker's result (request code 2028).
 */
public abstract class MyBaseTargetsActivity extends BaseSubActivity {

    static final int REQUEST_CHOOSE_NET = 2028;

    protected final TargetsViews views = new TargetsViews();

    /**
     * Runs when the screen's permissions were granted; subclasses start what depends on them.
     */
    protected void refreshState() {
    }

    @Override
    protected void onPermissionsGranted() {
        super.onPermissionsGranted();
        refreshState();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CHOOSE_NET && resultCode == RESULT_OK && data != null) {
            views.setNetNumbers(data.getStringArrayListExtra("selectedNetNumbers"));
        }
    }

    /**
     * The targets panel of the screen, on SmsForwardOptions.
     */
    public static class TargetsViews {
        private final SmsForwardOptions options = new SmsForwardOptions();
        private boolean bound;

        /**
         * Binds the panel found under the view with the given id; must run before the others.
         */
        public void setup(Activity activity, int containerId) {
            options.bindViews(activity, containerId);
            bound = true;
        }

        public void setupTargets(Activity activity, int containerId) {
            setup(activity, containerId);
        }

        public void setTargets(IncludeTargetsBean targets) {
            if (bound && targets != null) {
                options.applyTargets(targets);
            }
        }

        public boolean isValid() {
            return bound && options.isValid();
        }

        /**
         * The panel's targets; WeChat and net targets typed as plain numbers are stored as the
         * JSON list the senders read.
         */
        public IncludeTargetsBean getTargets() {
            IncludeTargetsBean bean = options.buildTargets();
            bean.setFwdToWxTargets(toJsonList(bean.getFwdToWxTargets()));
            bean.setFwdToNetTargets(toJsonList(bean.getFwdToNetTargets()));
            return bean;
        }

        void setNetNumbers(ArrayList<String> numbers) {
            if (!bound) {
                return;
            }
            EditText netEdit = options.getNetTargetEdit();
            if (netEdit != null) {
                netEdit.setText(numbers == null || numbers.isEmpty() ? "" : JsonConverters.stringListToJson(numbers));
            }
        }

        private static String toJsonList(String text) {
            if (text == null) {
                return null;
            }
            String t = text.trim();
            if (t.length() == 0 || t.startsWith("[")) {
                return t;
            }
            List<String> numbers = new ArrayList<String>();
            for (String n : Arrays.asList(t.split("[\\s,;]+"))) {
                if (n.length() > 0 && !numbers.contains(n)) {
                    numbers.add(n);
                }
            }
            return JsonConverters.stringListToJson(numbers);
        }
    }
}
