/*
 * A compound view that inflates the rule_detail layout into itself and exposes its description,
 * from-to text, image text, title image, and manage and delete buttons through getters. Callers
 * fill the texts and set the image with setIvTitleImageResId, which also records the resource id.
 * On save, the resource id and the three texts are packed into DetailSavedState, and on restore
 * they are written back. Child views do not save their own state.
 */
package com.syvotec.wozhuan3.ui.rule;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanrensms.app.R;

/**
 * Rule Detail显示
 */

public class RuleDetailView extends LinearLayout {

    TextView manageButton;
    TextView deleteButton;


    TextView descView;
    TextView imageTextView;
    TextView fromToView;
    ImageView titleImage;
    /**
     * Last id given to setIvTitleImageResId, kept so it can be saved; an ImageView cannot report
     * the resource id it was given.
     */
    private int titleImageResId;

    public RuleDetailView(Context context) {
        super(context);
        this.initViews(context);
    }

    public RuleDetailView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public RuleDetailView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews(context);
    }

    private void initViews(Context context) {
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);

        // With attachToRoot set to true, the layout's views become children of this LinearLayout,
        // so findViewById on this view finds them.
        layoutInflater.inflate(R.layout.rule_detail, this, true);

        descView = (TextView) this.findViewById(R.id.tvRuleDesc);
        fromToView = (TextView) this.findViewById(R.id.tvRuleFromTo);
        imageTextView = (TextView) this.findViewById(R.id.tvRuleImageText);
        titleImage = (ImageView) this.findViewById(R.id.ivTitleImage);

        manageButton = (TextView) this.findViewById(R.id.btnManage);
        deleteButton = (TextView) this.findViewById(R.id.btnDel);

        initExtra();
    }

    private void initExtra() {

    }

    public TextView getBtnDel() {
        return deleteButton;
    }

    public TextView getBtnManage() {
        return manageButton;
    }

    public ImageView getIvTitleImage() {
        return titleImage;
    }

    public TextView getTvRuleDesc() {
        return descView;
    }

    public TextView getTvRuleFromTo() {
        return fromToView;
    }

    public TextView getTvRuleImageText() {
        return imageTextView;
    }

    @Override
    protected void dispatchRestoreInstanceState(SparseArray<Parcelable> container) {
        // Only this view's own state is restored, and children are skipped. Their state is stored
        // in a container keyed by view id, so several of these views in one hierarchy would
        // otherwise overwrite one another's entries.
        super.dispatchThawSelfOnly(container);
    }

    @Override
    protected void dispatchSaveInstanceState(SparseArray<Parcelable> container) {
        // Freezes only this view. The child texts and image are saved through DetailSavedState
        // instead.
        super.dispatchFreezeSelfOnly(container);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        // The cast requires the state to come from onSaveInstanceState. The parent's state goes to
        // super first, then the image and texts are written back.
        DetailSavedState detailSavedState = (DetailSavedState) state;
        super.onRestoreInstanceState(detailSavedState.getSuperState());
        setIvTitleImageResId(detailSavedState.getTitleImageResId());
        descView.setText(detailSavedState.getDesc());
        imageTextView.setText(detailSavedState.getImageText());
        fromToView.setText(detailSavedState.getFromTo());
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        Parcelable superState = super.onSaveInstanceState();
        // Texts are stored as Strings, so any spans or styling on the TextViews are not kept.
        return new DetailSavedState(superState, titleImageResId,
                descView.getText().toString(),
                imageTextView.getText().toString(),
                fromToView.getText().toString());
    }

    public void setBtnDel(TextView btnDel) {
        // Replaces only the field reference. The inflated button stays in the layout, and later
        // calls to getBtnDel return the new view.
        this.deleteButton = btnDel;
    }

    public void setBtnManage(TextView btnManage) {
        this.manageButton = btnManage;
    }

    public void setIvTitleImageResId(int resId) {
        this.titleImageResId = resId;
        titleImage.setImageResource(resId);
    }

    /**
     * Parcelable state holding the title image id and the three texts, chained to the parent's
     * saved state.
     */
    protected static class DetailSavedState extends View.BaseSavedState {
        private final String desc;
        private final int titleImageResId;
        private final String imageText;
        private final String fromTo;

        public int getTitleImageResId() {
            return titleImageResId;
        }

        public String getDesc() {
            return desc;
        }

        public String getFromTo() {
            return fromTo;
        }

        public String getImageText() {
            return imageText;
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            // The field order written here (int, desc, imageText, fromTo) must match the read
            // order in the Parcel constructor, or the values come back shifted.
            super.writeToParcel(out, flags);
            out.writeInt(titleImageResId);
            out.writeString(desc);
            out.writeString(imageText);
            out.writeString(fromTo);
        }

        private DetailSavedState(Parcelable parcel, int titleImageResId, String desc, String imageText, String fromTo) {
            super(parcel);
            this.titleImageResId = titleImageResId;
            this.desc = desc;
            this.imageText = imageText;
            this.fromTo = fromTo;
        }

        private DetailSavedState(Parcel in) {
            super(in);
            this.titleImageResId = in.readInt();
            this.desc = in.readString();
            this.imageText = in.readString();
            this.fromTo = in.readString();
        }

        /**
         * Used by the framework to rebuild the state from a Parcel through the private Parcel
         * constructor.
         */
        public static final Parcelable.Creator<DetailSavedState> CREATOR = new Parcelable.Creator<DetailSavedState>() {
            @Override
            public DetailSavedState createFromParcel(Parcel in) {
                return new DetailSavedState(in);
            }

            @Override
            public DetailSavedState[] newArray(int size) {
                return new DetailSavedState[size];
            }
        };
    }
}
