/*
 * Shows one help page chosen by the caller: the title text and a string resource id arrive as
 * intent extras, and the resource is rendered as HTML with tappable links. When the caller flags
 * that the page has an image, TelegramBotImageGetter supplies the one drawable it knows for img
 * tags.
 */
package com.syvotec.wozhuan3.ui.misc;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.widget.TextView;

import com.lanrensms.app.R;
import com.lanrensms.base.BaseSubActivity;
import com.lanrensms.base.utils.TextUtils;

public class EditHelpActivity extends BaseSubActivity {
    class TelegramBotImageGetter implements Html.ImageGetter {

        @Override
        public Drawable getDrawable(String source) {
            // Only the source name "telegram_bot" is resolved, and any other img source gets null.
            // Bounds are set to the drawable's own size, because Html lays images out by their
            // bounds and empty bounds take no space.
            if (source.equals("telegram_bot")) {
                Drawable drawable = getResources().getDrawable(R.drawable.telegram_bot);
                drawable.setBounds(0, 0, drawable.getIntrinsicWidth(),
                        drawable.getIntrinsicHeight());
                return drawable;
            }
            return null;
        }
    }

    private TextView titleView;
    private TextView contentView;

    private void loadHelpContent() {
        titleView = (TextView) findViewById(R.id.tvHelpTitle);
        contentView = (TextView) findViewById(R.id.tvHelpContent);
        // Without extras, the title and content stay as the layout defines them.
        if (getIntent() != null && getIntent().getExtras() != null && getIntent().getExtras().size() > 0) {
            String target = getIntent().getStringExtra("helpTitle");
            String hasImage = getIntent().getStringExtra("hasImage");
            // -1 marks a missing resource id, so the content is replaced only for ids of 0 or
            // more.
            int contentId = getIntent().getIntExtra("helpContentResId", -1);
            if (TextUtils.isNotEmpty(target)) {
                titleView.setText(target);
            }
            if (contentId >= 0) {
                // Only the exact string "yes" enables images; anything else, including null,
                // renders without the image getter.
                if (!TextUtils.isEmpty(hasImage) && hasImage.equals("yes")) {
                    contentView.setText(Html.fromHtml(String.format(getString(contentId)), new TelegramBotImageGetter(), null));
                } else
                    contentView.setText(Html.fromHtml(String.format(getString(contentId))));
                contentView.setMovementMethod(LinkMovementMethod.getInstance());
            }
        }

    }


    @Override
    protected boolean needsActivityCheck() {
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_edit_help);
        super.onCreate(savedInstanceState);


        loadHelpContent();
        setTitle(getString(R.string.navHelp));
    }

    @Override
    protected int getToolbarId() {
        return R.id.toolbar;
    }

}
