package com.lanrensms.base.ui;

import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lanrensms.base.BaseSubActivity;
import com.lanrensms.base.domain.TimeRange;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Edits the time ranges of a rule. Takes the JSON list in the extra "timeRangeListJsonString"
 * (absent for none) and returns the edited list with RESULT_OK under the same extra, always as a
 * JSON array ("[]" when every range was removed).
 */
public class EditTimeRangeActivity extends BaseSubActivity {

    private static final String EXTRA_JSON = "timeRangeListJsonString";
    private static final Type LIST_TYPE = new TypeToken<ArrayList<TimeRange>>() {
    }.getType();

    private final Gson gson = new Gson();
    private final List<TimeRange> ranges = new ArrayList<>();
    private RangeAdapter adapter;
    private int toolbarId;

    @Override
    protected int getToolbarId() {
        return toolbarId;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String json = savedInstanceState != null
                ? savedInstanceState.getString(EXTRA_JSON)
                : getIntent().getStringExtra(EXTRA_JSON);
        ranges.addAll(parse(json));

        LinearLayout root = CodeLayout.column(this);
        toolbarId = CodeLayout.addToolbar(root).getId();

        ListView listView = new ListView(this);
        adapter = new RangeAdapter();
        listView.setAdapter(adapter);
        root.addView(listView, CodeLayout.fill());

        ImageButton addButton = new ImageButton(this);
        addButton.setImageResource(android.R.drawable.ic_input_add);
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editRange(-1);
            }
        });
        LinearLayout.LayoutParams addParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        addParams.gravity = Gravity.END;
        int margin = CodeLayout.dp(this, 8);
        addParams.setMargins(margin, margin, margin, 0);
        root.addView(addButton, addParams);

        CodeLayout.addButtonRow(root,
                CodeLayout.button(this, android.R.string.cancel, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        setResult(RESULT_CANCELED);
                        finish();
                    }
                }),
                CodeLayout.button(this, android.R.string.ok, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent data = new Intent();
                        data.putExtra(EXTRA_JSON, toJson());
                        setResult(RESULT_OK, data);
                        finish();
                    }
                }));
        setContentView(root);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(EXTRA_JSON, toJson());
    }

    private List<TimeRange> parse(String json) {
        List<TimeRange> list = new ArrayList<>();
        if (json == null || json.trim().length() == 0) {
            return list;
        }
        try {
            List<TimeRange> parsed = gson.fromJson(json, LIST_TYPE);
            if (parsed != null) {
                for (TimeRange range : parsed) {
                    if (range != null) {
                        list.add(range);
                    }
                }
            }
        } catch (RuntimeException e) {
            // unreadable input: start from an empty list
        }
        return list;
    }

    private String toJson() {
        return gson.toJson(new ArrayList<>(ranges), LIST_TYPE);
    }

    /** Opens the editor of the range at that position, or of a new range for -1. */
    private void editRange(final int position) {
        final TimeRange source = position >= 0 ? ranges.get(position) : newDefaultRange();
        final TimeRange edited = copy(source);

        ScrollView scrollView = new ScrollView(this);
        LinearLayout content = new LinearLayout(this);
        content.setOrientation(LinearLayout.VERTICAL);
        int pad = CodeLayout.dp(this, 16);
        content.setPadding(pad, pad, pad, 0);
        scrollView.addView(content);

        final List<CheckBox> dayBoxes = new ArrayList<>();
        List<Integer> days = edited.getWeekDays() == null ? new ArrayList<Integer>() : edited.getWeekDays();
        for (int day = 1; day <= 7; day++) {
            CheckBox box = new CheckBox(this);
            box.setText(TimeRange.weekDayName(this, day));
            box.setChecked(days.contains(day));
            dayBoxes.add(box);
            content.addView(box);
        }

        LinearLayout timeRow = new LinearLayout(this);
        timeRow.setOrientation(LinearLayout.HORIZONTAL);
        timeRow.setGravity(Gravity.CENTER_VERTICAL);
        final Button fromButton = new Button(this);
        final Button toButton = new Button(this);
        TextView dash = new TextView(this);
        dash.setText(" - ");
        timeRow.addView(fromButton, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        timeRow.addView(dash);
        timeRow.addView(toButton, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        content.addView(timeRow);
        fromButton.setText(timeText(edited.getTimeFromHour(), edited.getTimeFromMin()));
        toButton.setText(timeText(edited.getTimeToHour(), edited.getTimeToMin()));

        fromButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new TimePickerDialog(EditTimeRangeActivity.this, new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                        edited.setTimeFromHour(hourOfDay);
                        edited.setTimeFromMin(minute);
                        fromButton.setText(timeText(hourOfDay, minute));
                    }
                }, edited.getTimeFromHour(), edited.getTimeFromMin(), DateFormat.is24HourFormat(EditTimeRangeActivity.this)).show();
            }
        });
        toButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new TimePickerDialog(EditTimeRangeActivity.this, new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                        edited.setTimeToHour(hourOfDay);
                        edited.setTimeToMin(minute);
                        toButton.setText(timeText(hourOfDay, minute));
                    }
                }, edited.getTimeToHour(), edited.getTimeToMin(), DateFormat.is24HourFormat(EditTimeRangeActivity.this)).show();
            }
        });

        final AlertDialog dialog = new AlertDialog.Builder(this)
                .setView(scrollView)
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        List<Integer> chosen = new ArrayList<>();
                        for (int i = 0; i < dayBoxes.size(); i++) {
                            if (dayBoxes.get(i).isChecked()) {
                                chosen.add(i + 1);
                            }
                        }
                        edited.setWeekDays(chosen);
                        if (position >= 0) {
                            ranges.set(position, edited);
                        } else {
                            ranges.add(edited);
                        }
                        adapter.notifyDataSetChanged();
                    }
                })
                .create();
        // A range without week days never matches, so OK needs at least one day.
        final CompoundButton.OnCheckedChangeListener dayListener = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                updateOkButton(dialog, dayBoxes);
            }
        };
        for (CheckBox box : dayBoxes) {
            box.setOnCheckedChangeListener(dayListener);
        }
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface d) {
                updateOkButton(dialog, dayBoxes);
            }
        });
        dialog.show();
    }

    private static void updateOkButton(AlertDialog dialog, List<CheckBox> dayBoxes) {
        Button ok = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        if (ok == null) {
            return;
        }
        boolean any = false;
        for (CheckBox box : dayBoxes) {
            any |= box.isChecked();
        }
        ok.setEnabled(any);
    }

    /** Monday to Friday, 09:00 to 18:00. */
    private static TimeRange newDefaultRange() {
        TimeRange range = new TimeRange();
        List<Integer> days = new ArrayList<>();
        for (int day = 1; day <= 5; day++) {
            days.add(day);
        }
        range.setWeekDays(days);
        range.setTimeFromHour(9);
        range.setTimeFromMin(0);
        range.setTimeToHour(18);
        range.setTimeToMin(0);
        return range;
    }

    private static TimeRange copy(TimeRange source) {
        TimeRange range = new TimeRange();
        range.setWeekDays(source.getWeekDays() == null ? new ArrayList<Integer>() : new ArrayList<>(source.getWeekDays()));
        range.setTimeFromHour(source.getTimeFromHour());
        range.setTimeFromMin(source.getTimeFromMin());
        range.setTimeToHour(source.getTimeToHour());
        range.setTimeToMin(source.getTimeToMin());
        return range;
    }

    private static String timeText(int hour, int minute) {
        return String.format(Locale.US, "%02d:%02d", hour, minute);
    }

    private class RangeAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return ranges.size();
        }

        @Override
        public Object getItem(int position) {
            return ranges.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            LinearLayout row = new LinearLayout(EditTimeRangeActivity.this);
            row.setOrientation(LinearLayout.HORIZONTAL);
            row.setGravity(Gravity.CENTER_VERTICAL);
            int pad = CodeLayout.dp(EditTimeRangeActivity.this, 12);
            row.setPadding(pad, pad, pad, pad);

            TextView text = new TextView(EditTimeRangeActivity.this);
            text.setText(TimeRange.toString(EditTimeRangeActivity.this, ranges.get(position)));
            row.addView(text, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    editRange(position);
                }
            });

            ImageButton delete = new ImageButton(EditTimeRangeActivity.this);
            delete.setImageResource(android.R.drawable.ic_menu_delete);
            delete.setFocusable(false);
            delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ranges.remove(position);
                    notifyDataSetChanged();
                }
            });
            row.addView(delete);
            return row;
        }
    }
}
