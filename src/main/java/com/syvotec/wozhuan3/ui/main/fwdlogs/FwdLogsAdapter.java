/*
 * Binds FwdLog records into RecyclerView rows of six text fields. Each field is filled by
 * formatting a string-resource template with one log value, and the result is rendered as HTML, so
 * the templates can carry markup around the value. setLogs replaces the whole backing list and
 * refreshes every row. Until setLogs is first called, the adapter reports zero items.
 */
package com.syvotec.wozhuan3.ui.main.fwdlogs;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.lanrensms.app.R;
import com.syvotec.wozhuan3.domain.FwdLog;
import com.syvotec.wozhuan3.utils.TimeUtil;

import java.util.ArrayList;
import java.util.List;

public class FwdLogsAdapter extends RecyclerView.Adapter<FwdLogsAdapter.LogViewHolder> {
    /**
     * A private copy owned by the adapter, and null until setLogs is first called.
     */
    private List<FwdLog> logs;
    private Context context;

    public FwdLogsAdapter(Context context) {
        this.context = context;
    }

    @Override
    public void onBindViewHolder(@NonNull LogViewHolder logViewHolder, int i) {
        // Position i indexes the current copy directly, so it must be below getItemCount.
        FwdLog log = logs.get(i);

        logViewHolder.contentView.setText(Html.fromHtml(
                String.format(context.getString(R.string.fwdlog_content_template),
                        log.getContent())));

        logViewHolder.ruleNameView.setText(Html.fromHtml(
                String.format(context.getString(R.string.fwdlog_rulename_template),
                        log.getRuleName())));

        logViewHolder.messageTypeView.setText(Html.fromHtml(
                String.format(context.getString(R.string.fwdlog_messagetype_template),
                        log.getDestMessageType())));

        logViewHolder.fromView.setText(Html.fromHtml(
                String.format(context.getString(R.string.fwdlog_from_template),
                        log.getFrom())));

        logViewHolder.toView.setText(Html.fromHtml(
                String.format(context.getString(R.string.fwdlog_to_template),
                        log.getFwdTo())));

        logViewHolder.datetimeView.setText(Html.fromHtml(
                String.format(context.getString(R.string.fwdlog_datetime_template),
                        TimeUtil.formatDateTimeMillis(context, log.getDatetime()))));
    }

    @NonNull
    @Override
    public LogViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        // With a null parent, the layout size attributes on the row's root are not applied from
        // XML, and the layout manager gives the row default parameters instead.
        View v = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.fragment_fwdlogs_row, null);
        LogViewHolder logViewHolder = new LogViewHolder(v);
        return logViewHolder;
    }

    public void setLogs(List<FwdLog> logs) {

        // Clearing the old list does not touch any caller's list, because it is the adapter's own
        // copy.
        if (this.logs != null) {
            this.logs.clear();
            this.logs = null;
        }

        // Because the list is copied, later changes to the caller's list do not alter what is
        // shown until setLogs is called again.
        this.logs = new ArrayList<>();
        this.logs.addAll(logs);
        // A full refresh rebinds every visible row; no per-item change events are sent.
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return logs == null ? 0 : logs.size();
    }

    /**
     * Looks up the six text views once when a row is inflated, so binding does not search the view
     * tree each time.
     */
    class LogViewHolder extends RecyclerView.ViewHolder {
        protected TextView messageTypeView;
        protected TextView ruleNameView;
        protected TextView toView;
        protected TextView fromView;
        protected TextView contentView;
        protected TextView datetimeView;

        public LogViewHolder(View view) {
            super(view);
            messageTypeView = (TextView) view.findViewById(R.id.tv_fwdlog_messagetype);
            ruleNameView = (TextView) view.findViewById(R.id.tv_rule_name);
            toView = (TextView) view.findViewById(R.id.tv_fwdlog_to);
            fromView = (TextView) view.findViewById(R.id.tv_fwdlog_from);
            contentView = (TextView) view.findViewById(R.id.tv_fwdlog_content);
            datetimeView = (TextView) view.findViewById(R.id.tv_fwdlog_datetime);
        }
    }
}
