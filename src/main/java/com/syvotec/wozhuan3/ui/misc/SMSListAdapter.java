/*
 * Binds SMS messages to list rows showing the contact or number, a relative time and a shortened
 * body, with a checkbox per row while selection mode is on. A tap on a row opens
 * NewMessageDetailActivity, and a long press opens a themed dialog menu whose one entry deletes
 * the message after confirmation. Check states are kept in a map keyed by message id, so they
 * survive row recycling and toggleSelectAll can flip them all at once. setActivity must be called
 * before rows are tapped or pressed, since the dialogs and the detail screen are started from that
 * activity.
 */
package com.syvotec.wozhuan3.ui.misc;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lanrensms.app.R;
import com.lanrensms.base.util.ChoiceDialog;
import com.lanrensms.base.utils.ContactUtils;
import com.syvotec.wozhuan3.domain.ISMS;
import com.syvotec.wozhuan3.domain.TagedMessage;
import com.syvotec.wozhuan3.dialog.ThemedDialog;
import com.syvotec.wozhuan3.utils.SmsForwarder;
import com.syvotec.wozhuan3.utils.TimeUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SMSListAdapter extends BaseAdapter {

    private Context context;

    /**
     * Static and replaced by each new adapter, so getView inflates with the inflater of the most
     * recently built one.
     */
    private static LayoutInflater inflater = null;

    private SMSListActivity activity;

    static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    private List<ISMS> messages = null;
    private boolean selectionMode = false;
    private boolean allSelected = false;
    /**
     * Static and filled only on the first construction, so the menu text comes from the first
     * context's resources.
     */
    private static List<String> contextMenuItems;
    /**
     * Message id to checked flag; ids missing from the map show as unchecked.
     */
    private Map<String, Boolean> checkedStates = new HashMap<>();

    public SMSListAdapter(Context context) {
        this.context = context;
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        checkedStates.clear();

        if (contextMenuItems == null) {
            contextMenuItems = new ArrayList<>();
            contextMenuItems.add(context.getString(R.string.smslist_contextmenu_delete));
        }
    }

    /**
     * Removes the message from the list the adapter shows and redraws; with no list it does
     * nothing.
     */
    private void removeMessage(ISMS message) {
        if (messages != null) {
            messages.remove(message);
            notifyDataSetChanged();
        }
    }

    /**
     * On choice 0, a plain SMS is deleted by id, while a TagedMessage instead goes to
     * SmsForwarder.sendFwdBroadcastByAddress with its id; either way a toast reports the result
     * and the row leaves the list.
     */
    private void confirmDelete(final ISMS sms) {
        ChoiceDialog.showChoice(activity, null, activity.getString(R.string.confirm_delete_sms), new ChoiceDialog.ChoiceListener() {
            @Override
            public void onChoice(int i) {
                if (i == 0) {
                    if (!(sms instanceof TagedMessage)) {
                        SmsForwarder.deleteSmsById(activity, sms.getMessageId());
                        Toast.makeText(activity, R.string.deleteSMSInOk, Toast.LENGTH_LONG).show();
                    } else {
                        SmsForwarder.sendFwdBroadcastByAddress(activity, sms.getMessageId());
                        Toast.makeText(activity, R.string.deleteTaggedSMSOk, Toast.LENGTH_LONG).show();
                    }
                    removeMessage(sms);
                }
            }
        });
    }

    ListView contextMenuList;
    Dialog contextMenuDialog;
    private ArrayAdapter<String> contextMenuAdapter;

    /**
     * A new dialog and menu adapter are built on every long press, so no state carries over
     * between menus.
     */
    private void initContextMenu() {
        contextMenuDialog = new ThemedDialog(activity);
        contextMenuDialog.setContentView(R.layout.smsflow_context_dialog);
        contextMenuList = contextMenuDialog.findViewById(R.id.lvSMSFlowContextMenu);
        contextMenuAdapter = new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1, android.R.id.text1);
        contextMenuList.setAdapter(contextMenuAdapter);
        contextMenuDialog.setCancelable(true);
        contextMenuDialog.setTitle(R.string.smslist_contextmenu_header);
    }

    /**
     * Opens the detail screen with the message under the smsIn extra; a failure to start is
     * swallowed, so the tap then does nothing.
     */
    private void openMessageDetail(ISMS sms) {
        Intent intent = new Intent(context, NewMessageDetailActivity.class);
        intent.putExtra("smsIn", sms);
        try {
            activity.startActivity(intent);
        } catch (Exception e) {
            // ignored
        }
    }

    /**
     * Maps a menu index to an action: only index 0, delete, exists, and a null message is ignored.
     */
    public void onContextMenuAction(ISMS sms, int position) {
        if (sms == null) {
            return;
        }
        if (position == 0) {
            confirmDelete(sms);
        }
    }
    /**
     * Fills the fresh menu from contextMenuItems; picking an entry runs its action and closes the
     * dialog.
     */
    private void showContextMenu(final ISMS sms) {
        initContextMenu();
        contextMenuAdapter.clear();
        for (String item: contextMenuItems) {
            contextMenuAdapter.add(item);
        }

        contextMenuList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int i, long l) {
                onContextMenuAction(sms, i);
                contextMenuDialog.dismiss();
            }
        });
        contextMenuDialog.show();
    }

    @Override
    public int getCount() {
        if (messages == null) {
            return 0;
        }
        return messages.size();
    }

    /**
     * Returns the position itself; the message for a row comes from getMessage.
     */
    @Override
    public Object getItem(int i) {
        return i;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    class ViewHolder {
        TextView addressView;
        TextView timeView;
        TextView contentView;
        RelativeLayout itemLayout;
        CheckBox checkBox;
    }

    /**
     * Reuses a recycled row through its ViewHolder tag, then fills it from the message at that
     * position; all listeners are set again on each call so a recycled row acts on its new
     * message.
     */
    @Override
    public View getView(int position, View v, ViewGroup parent) {
        ViewHolder holder;
        if (v == null) {
            v = inflater.inflate(R.layout.sms_list_item, null);
            holder = new ViewHolder();
            holder.addressView = v.findViewById(R.id.tvSMSAddress);
            holder.timeView = v.findViewById(R.id.tvSMSTime);
            holder.contentView = v.findViewById(R.id.tvSMSContent);
            holder.itemLayout = v.findViewById(R.id.rlSMSList);
            holder.checkBox = v.findViewById(R.id.cbSMSListItem);

            v.setTag(holder);
        } else {
            holder = (ViewHolder) v.getTag();
        }
        TextView addressView = holder.addressView;
        TextView timeView = holder.timeView;
        TextView contentView = holder.contentView;
        RelativeLayout itemLayout = holder.itemLayout;

        final ISMS sms = getMessage(position);
        if (sms != null) {
            // type 0: incoming
            if (sms.getType() == 0) {
                // A contact name replaces the number when one is found, then the from label is put
                // in front: number 555 with no contact shows the TITLE_FROM text, a space, then
                // 555.
                String contactName = ContactUtils.getContactName(context, sms.getFromAddress());
                if (contactName != null && contactName.trim().length() != 0) {
                    addressView.setText(contactName);
                } else {
                    addressView.setText(sms.getFromAddress());
                }
                addressView.setText(parent.getContext().getString(R.string.TITLE_FROM) + " " + addressView.getText());
            }

            // type 1: outgoing
            if (sms.getType() == 1) {
                String contactName = com.lanrensms.base.utils.ContactUtils.getContactName(context, sms.getToAddress());
                if (contactName != null && contactName.trim().length() != 0) {
                    addressView.setText(contactName);
                } else {
                    addressView.setText(sms.getToAddress());
                }
                addressView.setText(parent.getContext().getString(R.string.TITLE_TO) + " " + addressView.getText());
            }

            if (sms.getOccurTime() != 0) {
                timeView.setText(com.syvotec.wozhuan3.utils.TimeUtil.describeTimeAgo(context, sms.getOccurTime()));
            }
            String content = sms.getBody();
            // Bodies longer than 70 characters are cut to their first 70 plus three dots, so a
            // 100-character body shows 73 characters; a null body is passed through unchanged.
            if (content != null && content.length() > 70) {
                content = content.substring(0, 70) + "...";
            }
            contentView.setText(content);

            if (itemLayout != null) {
                itemLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        openMessageDetail(sms);
                    }
                });

                itemLayout.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View view) {
                        showContextMenu(sms);

                        return true;
                    }
                });
            }

            if (selectionMode) {
                holder.checkBox.setVisibility(View.VISIBLE);
                // The listener is replaced before setChecked, so restoring the saved state writes
                // the same value back under this message's id rather than under the id the
                // recycled row had before.
                holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton checkBox, boolean checked) {
                        checkedStates.put(sms.getMessageId(), checked);
                    }
                });

                boolean checked = false;
                // The null check avoids unboxing a missing entry, which stays unchecked.
                if (checkedStates.get(sms.getMessageId()) != null) {
                    checked = checkedStates.get(sms.getMessageId());
                }
                holder.checkBox.setChecked(checked);
            } else {
                holder.checkBox.setVisibility(View.GONE);
            }
        }

        return v;
    }

    /**
     * Rows report as disabled, so the ListView's own item clicks are off and clicks come only from
     * the listeners set on each row's layout.
     */
    @Override
    public boolean isEnabled(int position) {
        return false;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    public void setMessages(List<ISMS> messages) {
        this.messages = messages;
        notifyDataSetChanged();
    }

    public ISMS getMessage(int position) {
        if (messages == null) {
            return null;
        }
        return messages.get(position);
    }

    /**
     * Sets every listed message to the opposite of allSelected and then flips the flag, so the
     * first call checks all and the next unchecks all, whatever the user checked in between.
     */
    public void toggleSelectAll() {
        if (messages == null) {
            return;
        }

        for (ISMS message: messages) {
            checkedStates.put(message.getMessageId(), !allSelected);
        }
        allSelected = !allSelected;
        notifyDataSetChanged();
    }

    public void setActivity(SMSListActivity activity) {
        this.activity = activity;
    }

    /**
     * Redraws so getView shows or hides the checkboxes; saved check states are kept.
     */
    public void setSelectionMode(boolean mode) {
        selectionMode = mode;
        notifyDataSetChanged();
    }
}
