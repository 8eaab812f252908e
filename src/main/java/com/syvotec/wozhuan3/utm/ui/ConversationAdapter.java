/*
 * Binds a list of SMS objects to chat-style rows in a RecyclerView. onCreateViewHolder inflates
 * the row layout and caches its three views in a holder, and onBindViewHolder fills in the body
 * and the reformatted date, then styles each row by message type. The adapter keeps the caller's
 * list reference, so a caller that changes that list must notify the adapter itself.
 */
package com.syvotec.wozhuan3.utm.ui;

import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.lanrensms.app.R;
import com.syvotec.wozhuan3.ApiUrls;
import com.syvotec.wozhuan3.domain.SMS;
import com.syvotec.wozhuan3.utils.TimeUtil;

import java.util.List;

public class ConversationAdapter extends RecyclerView.Adapter<ConversationAdapter.ConversationViewHolder> {
	private List<SMS> smsList;

	public ConversationAdapter(List<SMS> smsList) {
		this.smsList = smsList;
	}

	@Override
	public void onBindViewHolder(ConversationAdapter.ConversationViewHolder holder, int position) {
		SMS sms = smsList.get(position);
		holder.bodyView.setText(sms.get_msg_body());
		holder.dateView.setText(TimeUtil.reformatDateTime(sms.get_datetime()));
		// Messages whose type equals ApiUrls.oneValueAlt get the received colour and align to the
		// start edge. Any other type gets the sent colour and aligns to the end. Both colour and
		// gravity are set on every bind, which matters because recycled holders keep the style of
		// the row they last showed.
		if (sms.get_type() == ApiUrls.oneValueAlt) {
			holder.bodyView.setBackgroundColor(ContextCompat.getColor(holder.bodyView.getContext(), R.color.recieved_msg));
			holder.rootLayout.setGravity(Gravity.START);
		} else {
			holder.bodyView.setBackgroundColor(ContextCompat.getColor(holder.bodyView.getContext(), R.color.sent_msg));
			holder.rootLayout.setGravity(Gravity.END);
		}
	}

	@Override
	public ConversationAdapter.ConversationViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View convItem = LayoutInflater.from(parent.getContext())
				.inflate(R.layout.conversation_list_item, parent, false);
		return new ConversationAdapter.ConversationViewHolder(convItem);
	}

	@Override
	public int getItemCount() {
		return smsList.size();
	}

	class ConversationViewHolder extends RecyclerView.ViewHolder {
		TextView bodyView;
		TextView dateView;
		LinearLayout rootLayout;

		public ConversationViewHolder(View itemView) {
			super(itemView);
			bodyView = (TextView) itemView.findViewById(R.id.tv_li_conversation_body);
			dateView = (TextView) itemView.findViewById(R.id.tv_li_conversation_date);
			rootLayout = (LinearLayout) itemView.findViewById(R.id.ll_conversation_item_root);
		}
	}
}
