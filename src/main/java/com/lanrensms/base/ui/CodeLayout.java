package com.lanrensms.base.ui;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.appcompat.widget.Toolbar;

/**
 * Views of the base screens, built in code so that the screens bring no layout resources.
 */
final class CodeLayout {

    private CodeLayout() {
    }

    static int dp(Context context, int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics());
    }

    /** A vertical column filling the screen. */
    static LinearLayout column(Context context) {
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        return layout;
    }

    /** A Toolbar with a generated id, placed first in the column. */
    static Toolbar addToolbar(LinearLayout column) {
        Context context = column.getContext();
        Toolbar toolbar = new Toolbar(context);
        toolbar.setId(View.generateViewId());
        TypedValue value = new TypedValue();
        int height = dp(context, 56);
        if (context.getTheme().resolveAttribute(android.R.attr.actionBarSize, value, true)) {
            height = TypedValue.complexToDimensionPixelSize(value.data, context.getResources().getDisplayMetrics());
        }
        column.addView(toolbar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
        return toolbar;
    }

    /** A row of equal-width buttons at the bottom of the column. */
    static LinearLayout addButtonRow(LinearLayout column, Button... buttons) {
        Context context = column.getContext();
        LinearLayout row = new LinearLayout(context);
        row.setOrientation(LinearLayout.HORIZONTAL);
        int pad = dp(context, 8);
        row.setPadding(pad, pad, pad, pad);
        for (Button button : buttons) {
            row.addView(button, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        }
        column.addView(row, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        return row;
    }

    static Button button(Context context, int textRes, View.OnClickListener listener) {
        Button button = new Button(context);
        button.setText(textRes);
        button.setOnClickListener(listener);
        return button;
    }

    /** Layout params that let a view take the remaining height of a column. */
    static LinearLayout.LayoutParams fill() {
        return new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f);
    }
}
