/*
 * Fills one message-log row with badges showing where an incoming message was forwarded, reading
 * them from the message's state map. The constructor takes its views from a MessageLogViews holder
 * and records a cutoff time; updateFwdStates must then be called to show each badge whose state is
 * set and hide a badge whose state is absent, so it can be rerun on a recycled row. When nothing
 * was forwarded and the message arrived after the cutoff, it shows a setup-help link and a debug
 * link instead. isWssSuccess checks a settings map to mark single-destination forwards that went
 * over the network.
 */
package com.syvotec.wozhuan3.ui.misc;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lanrensms.app.R;
import com.syvotec.wozhuan3.domain.MessageIn;
import com.syvotec.wozhuan3.storage.SettingsStore;
import com.syvotec.wozhuan3.ui.main.logs.MessageLogViews;
import com.syvotec.wozhuan3.utils.SmsAppHelper;

import java.util.Collections;
import java.util.Map;

public class FwdStatusBinder {
    private final TextView fwdView;
    private final TextView fwdWxView;
    private final TextView fwdNetView;
    private final TextView fwdWebView;

    private final TextView fwdFeishuView;
    private final TextView fwdDingdingView;

    private final TextView setupHelpView;
    private final TextView helpView;

    private final TextView fwdEmailView;
    private final TextView fwdWzbotView;
    private final ImageView favView;
    private final RelativeLayout tagsLayout;

    /**
     * Set to true once a non-blank fwdToWzbot state is seen, and counted as a forward when
     * deciding whether the help links show.
     */
    private boolean wzbotForwarded;

    private final Context context;
    private MessageLogViews views;
    private MessageIn message;

    private View.OnClickListener helpClickListener;

    /**
     * Opens the help page in whatever app handles ACTION_VIEW, switching to the setup-help variant
     * when SmsAppHelper.hasChannelPrefixB is true; if no activity can be started, a toast reports
     * the failure instead of the exception reaching the list.
     */
    private void openHelpPage(Context context) {
        Uri uri = Uri.parse("http://www.app-site.example" +
                "?t=help"); // NON-NLS
        if (SmsAppHelper.hasChannelPrefixB(context)) {
            uri = Uri.parse("https://www.app-site.example/en/" +
                    "?t=help_setup"); // NON-NLS
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            Toast.makeText(context, R.string.openweb_failed, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Starts DebugFwdActivity for one message, passing its id under the debugMsgId extra.
     */
    private void openDebugActivity(Context context, String msgId) {
        Intent intent = new Intent(context, DebugFwdActivity.class);
        intent.putExtra("debugMsgId", msgId);
        this.context.startActivity(intent);
    }

    /**
     * Looks up a per-message, per-destination flag in the WSS_SUCC settings map, keyed as message
     * key, comma, destination: message key 42 and destination 555 give the entry 42,555. Only the
     * text true, in any case, counts; a missing entry gives false.
     */
    public boolean isWssSuccess(String dest) {
        String value = SettingsStore.getInstance(context).getMapValue(context,
                "WSS_SUCC", message.getKey() + "," + dest); // NON-NLS

        if (value != null && Boolean.parseBoolean(value)) {
            return true;
        } else {
            return false;
        }
    }

    public void updateFwdStates() {
        Map<String, Object> states = message.getStates();
        // No states are treated as an empty map, so every view is still reset for a recycled row.
        if (states == null) states = Collections.emptyMap();
        // The plain, Wx and Net forwards store their destination as a String, and a non-blank
        // value makes the matching badge show.
        String fwdToAddr = (String) states.get("fwd"); // NON-NLS
        String fwdToWxAddr = (String) states.get("fwdWx"); // NON-NLS

        final String fwdToNetAddr = (String) states.get("fwdNet"); // NON-NLS

        final String msgId = this.message.getMessageId();

        // fav is stored as text, and parseBoolean turns a missing entry (null) into false, which
        // hides the icon.
        boolean fav = Boolean.parseBoolean((String) states.get("fav")); // NON-NLS
        boolean fwdToWeb = false;
        boolean fwdToFeishu = false;
        boolean fwdToDingding = false;
        boolean fwdToEmail = false;
        String fwdToWzbot;
        // These flags are stored as Boolean objects, and unboxing a missing entry throws; the
        // first failing cast ends the block, so it and the flags after it in the block stay false.
        try {
            fwdToWeb = (boolean) states.get("fwdToWeb");
            fwdToFeishu = (boolean) states.get("fwdWebhookFeishu");
            fwdToDingding = (boolean) states.get("fwdWebhookDingding");
        } catch (Exception e) { }


        if (fwdToAddr != null && fwdToAddr.trim().length() > 0) {
            fwdView.setVisibility(View.VISIBLE);
            String fwdToTips = context.getString(R.string.fwded);
            // The resource string takes the address as its format argument, and
            // Html.fromHtml(...).toString() strips any markup so the view gets plain text.
            fwdToTips = Html.fromHtml(String.format(fwdToTips, fwdToAddr)).toString();
            // The network prefix is added only for a single destination, because isWssSuccess keys
            // its lookup by one address; a comma-separated list never gets it.
            if (fwdToAddr.indexOf(",") == -1 && isWssSuccess(fwdToAddr)) { // NON-NLS
                fwdToTips = context.getString(R.string.by_network) + fwdToTips;
            }
            fwdView.setText(fwdToTips);
        } else {
            fwdView.setVisibility(View.GONE);
        }

        boolean hasWx = false;
        if (fwdToWxAddr != null && fwdToWxAddr.trim().length() > 0) {
            hasWx = true;

            fwdWxView.setVisibility(View.VISIBLE);
            String fwdToTips = context.getString(R.string.fwdedWx);
            fwdToTips = Html.fromHtml(String.format(fwdToTips, fwdToWxAddr)).toString();
            fwdWxView.setText(fwdToTips);
        } else {
            fwdWxView.setVisibility(View.GONE);
        }

        boolean hasNet = false;
        if (fwdToNetAddr != null && fwdToNetAddr.trim().length() > 0) {
            hasNet = true;
            fwdNetView.setVisibility(View.VISIBLE);
            String fwdToTips = context.getString(R.string.fwdedNetPush);
            fwdToTips = Html.fromHtml(String.format(fwdToTips, fwdToNetAddr)).toString();
            fwdNetView.setText(fwdToTips);
        } else {
            fwdNetView.setVisibility(View.GONE);
        }

        if (fwdToWeb) {
            fwdWebView.setVisibility(View.VISIBLE);
            String fwdToTips = context.getString(R.string.fwdedWeb);
            // Formatting with no arguments only resolves escapes such as %% in the resource text.
            fwdToTips = Html.fromHtml(String.format(fwdToTips)).toString();
            fwdWebView.setText(fwdToTips);
        } else {
            fwdWebView.setVisibility(View.GONE);
        }

        if (fwdToFeishu) {
            fwdFeishuView.setVisibility(View.VISIBLE);
            String fwdToTips = context.getString(R.string.fwdedFeishu);
            fwdToTips = Html.fromHtml(String.format(fwdToTips)).toString();
            fwdFeishuView.setText(fwdToTips);
        } else {
            fwdFeishuView.setVisibility(View.GONE);
        }

        if (fwdToDingding) {
            fwdDingdingView.setVisibility(View.VISIBLE);
            String fwdToTips = context.getString(R.string.fwdedDingding);
            fwdToTips = Html.fromHtml(String.format(fwdToTips)).toString();
            fwdDingdingView.setText(fwdToTips);
        } else {
            fwdDingdingView.setVisibility(View.GONE);
        }

        // Read in its own try, so a missing fwdToEmail leaves the flags read above untouched.
        try {
            fwdToEmail = (boolean) states.get("fwdToEmail");
        } catch (Exception e) { }

        if (fwdToEmail) {
            fwdEmailView.setVisibility(View.VISIBLE);
            String fwdToTips = context.getString(R.string.fwdedEmail);
            fwdToTips = Html.fromHtml(String.format(fwdToTips, fwdToWxAddr)).toString();
            fwdEmailView.setText(fwdToTips);
        } else {
            fwdEmailView.setVisibility(View.GONE);
        }

        // A non-String fwdToWzbot value throws ClassCastException, which is swallowed, and the
        // badge keeps whatever visibility it had.
        try {
            fwdToWzbot = (String) states.get("fwdToWzbot");
            if (fwdToWzbot != null && fwdToWzbot.trim().length() > 0) {
                wzbotForwarded = true;
                fwdWzbotView.setVisibility(View.VISIBLE);
                String fwdToTips = context.getString(R.string.fwdedWzbot);
                fwdToTips = Html.fromHtml(String.format(fwdToTips, fwdToWzbot)).toString();
                fwdWzbotView.setText(fwdToTips);
            } else {
                fwdWzbotView.setVisibility(View.GONE);
            }
        } catch (Exception e) { }

        if (fav) {
            favView.setVisibility(View.VISIBLE);
        } else {
            favView.setVisibility(View.GONE);
        }

        // change startup help advice according to forwarding states
            if (((fwdToAddr != null && fwdToAddr.trim().length() != 0) || fwdToEmail || fwdToWeb || hasWx || wzbotForwarded) ||
                    hasNet || fwdToDingding || fwdToFeishu || this.message.getRecvDate() <= cutoffTime) {
                // Any shown forward, or a receive date at or before cutoffTime, hides both help
                // links, so only newer messages that went nowhere get the setup hints.
                if (setupHelpView != null) {
                    setupHelpView.setVisibility(View.GONE);
                }
                if (helpView != null) {
                    helpView.setVisibility(View.GONE);
                }
            } else {
                // The setup link opens the help page and the debug link opens DebugFwdActivity for
                // this message id; the listeners are set again on every update, so a recycled row
                // acts on its current message.
                setupHelpView.setVisibility(View.VISIBLE);
                helpView.setVisibility(View.VISIBLE);
                setupHelpView.setOnClickListener(helpClickListener);
                helpView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openDebugActivity(v.getContext(), msgId);
                    }
                });
            }
        }

        /**
         * Static, so every binder shares the value written by the most recent constructor.
         */
        private static long cutoffTime;

        /**
         * Copies the row's views out of the holder; nothing is shown until updateFwdStates runs.
         */
        public FwdStatusBinder(Context context, MessageLogViews views, MessageIn message) {
        this.message = message;
        this.context = context;
        this.fwdView = views.forwardedView;
        this.fwdWxView = views.forwardedWxView;
        this.fwdNetView = views.netForwardedView;
        this.fwdWebView = views.webForwardedView;
        this.fwdFeishuView = views.feishuForwardedView;
        this.fwdDingdingView = views.dingdingForwardedView;
        this.setupHelpView = views.helpView;
        this.helpView = views.debugView;
        this.fwdEmailView = views.emailForwardedView;
        this.fwdWzbotView = views.wzbotForwardedView;
        this.favView = views.favedIcon;
        this.views = views;
        this.tagsLayout = views.tagsLayout;

        // Refreshed on every construction from SmsAppHelper.getApkLastModified; messages received
        // at or before this time never show the help links.
        cutoffTime = SmsAppHelper.getApkLastModified(context);
        // Built once per binder and reused by each update for the setup-help link.
        helpClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openHelpPage(v.getContext());
            }
        };
    }
}
