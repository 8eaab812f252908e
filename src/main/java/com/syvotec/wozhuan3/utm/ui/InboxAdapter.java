/*
 * Drives the inbox list by holding a list of SMS rows that grows page by page. Each entry is bound
 * as an address, body and date row, or as a load-more spinner row when the entry is null. The
 * fragment passes pages in through updateSmsList and reads the last loaded message through
 * getLastSms to page further back. Tapping a row sets its read state in memory, refreshes that row
 * and opens ConversationActivity for its thread.
 */
package com.syvotec.wozhuan3.utm.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lanrensms.app.R;
import com.lanrensms.base.utils.ContactUtils;
import com.lanrensms.base.utils.TextUtils;
import com.syvotec.wozhuan3.ApiUrls;
import com.syvotec.wozhuan3.domain.SMS;
import com.syvotec.wozhuan3.utils.TimeUtil;

import java.util.ArrayList;
import java.util.List;

public class InboxAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
	private List<SMS> smsList = new ArrayList<>();
	private final SMSConversationFragment fragment;

	public InboxAdapter(SMSConversationFragment fragment) {
		this.fragment = fragment;
	}


	/**
	 * Removes every '+' and, if only digits remain, returns the contact name from
	 * ContactUtils.lookupName. For example, "+123" is looked up as "123", while a sender
	 * containing letters is returned unchanged. Null or empty input gives "".
	 */
	public String formatAddress(String addr, Context context) {
		if (TextUtils.isEmpty(addr)) {
			return "";
		}
		addr = addr.replace("+", "");
		if (addr.matches("[0-9]+")) {
			String name = ContactUtils.lookupName(context, addr);
			return name;
		} else {
			return addr;
		}
	}

	public static class LoadMoreViewHolder extends RecyclerView.ViewHolder {
		public ProgressBar progressBar;

		public LoadMoreViewHolder(View view) {
			super(view);
			progressBar = (ProgressBar) view.findViewById(R.id.progressBarOfInboxLoadMore);
		}
	}

	public class InboxViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

		public TextView dateView;
		public TextView addressView;
		public TextView bodyView;

		public InboxViewHolder(View view) {

			super(view);
			addressView = (TextView) view.findViewById(R.id.tv_ib_item_addr);
			bodyView = (TextView) view.findViewById(R.id.tv_ib_item_body);
			dateView = (TextView) view.findViewById(R.id.tv_ib_item_date);
			view.setOnClickListener(this);
		}

		@Override
		public void onClick(View view) {
			// RecyclerView reports NO_POSITION while the row is being removed or the data was just
			// reset, so the tap is ignored.
			int pos = getAdapterPosition();
			if (pos == RecyclerView.NO_POSITION) {
				return;
			}
			SMS sms = smsList.get(pos);
			// The same object is removed and put back at its index after its read state is set to
			// 0. The order stays the same while RecyclerView animates and rebinds the row with its
			// new read colour.
			int index = smsList.indexOf(sms);
			smsList.remove(index);
			notifyItemRemoved(pos);
			sms.set_readState(0);
			smsList.add(index, sms);
			notifyItemInserted(pos);

			Context context = view.getContext();
			Intent intent = new Intent(context, ConversationActivity.class);
			SMS sms2 = smsList.get(pos);
			intent.putExtra(context.getString(R.string.intent_conversation_id),
					sms2.get_threadID());
			context.startActivity(intent);
		}

	}

	/**
	 * Expects at least one loaded message; the fragment uses this last element's date as the
	 * cutoff for the next page.
	 */
	public SMS getLastSms() {
		return smsList.get(smsList.size() - 1);
	}

	/**
	 * Without loadmore the list is replaced by a fresh empty one before adding, so a refresh shows
	 * only the new page. With loadmore the page is appended, so 25 rows plus a 25-row page gives
	 * 50.
	 */
	public void updateSmsList(List<SMS> list, boolean loadmore) {
		if (smsList != null && !loadmore) {
			smsList.clear();
			smsList = null;
			smsList = new ArrayList<SMS>();
		}
		smsList.addAll(list);
		notifyDataSetChanged();
	}

	@Override
	public int getItemCount() {

		return (smsList == null) ? 0 : smsList.size();
	}

	@Override
	public int getItemViewType(int position) {
		// A null entry becomes view type 2, the load-more row, and anything else is type 1,
		// matching the two branches of onCreateViewHolder.
		return smsList.get(position) != null
				? 1 : 2;
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		if (holder instanceof InboxViewHolder) {
			InboxViewHolder vh = (InboxViewHolder) holder;
			SMS sms = (SMS) smsList.get(position);
			// Rows whose read state equals ApiUrls.oneValue show black address and body text, and
			// all others show gray.
			if (sms.get_readState() == ApiUrls.oneValue) {
				vh.addressView.setTextColor(Color.BLACK);
				vh.addressView.setText(formatAddress(sms.get_address(), vh.addressView.getContext()));
				vh.bodyView.setTextColor(Color.BLACK);
			} else {
				vh.addressView.setTextColor(Color.GRAY);
				vh.bodyView.setTextColor(Color.GRAY);
				vh.addressView.setText(formatAddress(sms.get_address(), vh.addressView.getContext()));
			}
			vh.bodyView.setText(sms.get_msg_body());
			vh.dateView.setText(TimeUtil.describeRelativeTime(sms.get_datetime()));
		} else {
			LoadMoreViewHolder vh = (LoadMoreViewHolder) holder;
			vh.progressBar.setIndeterminate(true);
		}
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int type) {

		if (type == 1) {
			View itemView = LayoutInflater.from(parent.getContext())
					.inflate(R.layout.inbox_list_item, parent, false);
			return new InboxViewHolder(itemView);
		} else {
			View itemView = LayoutInflater.from(parent.getContext())
					.inflate(R.layout.inbox_list_item_loadmore, parent, false);
			return new LoadMoreViewHolder(itemView);
		}
	}

}
