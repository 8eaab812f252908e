/*
 * A ListView for incoming messages that always carries a load-more footer; clicking the footer
 * label asks the current adapter for older messages. Each of the three constructors inflates the
 * footer, binds its label and progress bar, attaches it, and registers the view as its own scroll
 * listener with empty callbacks. setAdapter keeps a typed adapter reference so the footer click
 * can reach loadOlder.
 */
package com.syvotec.wozhuan3.ui.main.logs;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.lanrensms.app.R;

public class SMSInListView extends ListView implements AbsListView.OnScrollListener {

    private SmsFlowAdapter adapter;
    private boolean initialized = false;
    @BindView(R.id.load_more_lab_view)
    TextView mLabLoadMore;
    @BindView(R.id.load_more_progressBar)
    ProgressBar mProgressBarLoadMore;

    public SMSInListView(Context context) {
        super(context);
        setupFooter(context);
    }

    private void setupFooter(Context context) {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Inflated with this list as parent for its layout params but not attached; addFooterView
        // attaches it.
        RelativeLayout footer = (RelativeLayout) inflater.inflate(R.layout.message_list_footer,
                this, false);
        ButterKnife.bind(this, footer);
        mLabLoadMore.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                try {
                    // Any exception is ignored, including the one raised when setAdapter has not
                    // been called yet and adapter is still null.
                    adapter.loadOlder(true);
                } catch (Exception e) {
                    // ignore
                }
            }
        });
        addFooterView(footer);
        super.setOnScrollListener(this);
    }

    public View getLoadMoreButton() {
        return mLabLoadMore;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // An adapter that is not a SmsFlowAdapter throws ClassCastException here, before ListView
        // receives it.
        this.adapter = (SmsFlowAdapter) adapter;
        super.setAdapter(adapter);
    }

    public SMSInListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupFooter(context);
    }

    public SMSInListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setupFooter(context);
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
            int totalItemCount) {
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }
}
