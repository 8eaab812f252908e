package com.lanrensms.base.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.util.Linkify;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.lanrensms.base.BaseSubActivity;

/**
 * Shows one image of the app's drawables, named by the extra "imageName", with the text of
 * "imageDesc" below it. An http(s) "downloadUrl" is shown as a link and opened by a tap on the
 * image; "#" or no url shows none.
 */
public class ShowImageActivity extends BaseSubActivity {

    private int toolbarId;

    @Override
    protected int getToolbarId() {
        return toolbarId;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        String imageName = intent.getStringExtra("imageName");
        String imageDesc = intent.getStringExtra("imageDesc");
        final String downloadUrl = intent.getStringExtra("downloadUrl");

        LinearLayout root = CodeLayout.column(this);
        toolbarId = CodeLayout.addToolbar(root).getId();

        ScrollView scrollView = new ScrollView(this);
        LinearLayout content = new LinearLayout(this);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setGravity(Gravity.CENTER_HORIZONTAL);
        int pad = CodeLayout.dp(this, 16);
        content.setPadding(pad, pad, pad, pad);
        scrollView.addView(content, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        root.addView(scrollView, CodeLayout.fill());

        final boolean hasUrl = downloadUrl != null
                && (downloadUrl.startsWith("http://") || downloadUrl.startsWith("https://"));

        int imageRes = findImage(imageName);
        if (imageRes != 0) {
            ImageView imageView = new ImageView(this);
            imageView.setAdjustViewBounds(true);
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            imageView.setImageResource(imageRes);
            if (hasUrl) {
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openUrl(downloadUrl);
                    }
                });
            }
            content.addView(imageView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        }

        if (imageDesc != null && imageDesc.length() > 0) {
            TextView descView = new TextView(this);
            descView.setText(imageDesc);
            descView.setTextIsSelectable(true);
            descView.setPadding(0, pad, 0, 0);
            content.addView(descView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        }

        if (hasUrl) {
            TextView linkView = new TextView(this);
            linkView.setText(downloadUrl);
            linkView.setAutoLinkMask(Linkify.WEB_URLS);
            linkView.setLinksClickable(true);
            Linkify.addLinks(linkView, Linkify.WEB_URLS);
            linkView.setPadding(0, pad, 0, 0);
            content.addView(linkView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        }

        setContentView(root);
    }

    /** The drawable (or mipmap) of that name in the app's resources; 0 when there is none. */
    private int findImage(String imageName) {
        if (imageName == null || imageName.length() == 0) {
            return 0;
        }
        int res = getResources().getIdentifier(imageName, "drawable", getPackageName());
        if (res == 0) {
            res = getResources().getIdentifier(imageName, "mipmap", getPackageName());
        }
        return res;
    }

    private void openUrl(String url) {
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (RuntimeException ignore) {
            // no browser
        }
    }
}
