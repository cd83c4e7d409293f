/*
 * Builds a bottom-anchored, full-width dialog whose body is a vertical list of tappable text rows,
 * along with a builder that creates those rows. The constructor fixes the window's position before
 * anything is shown. onCreate then inflates the container layout and stores its list view, and
 * every add call writes into that view, so rows can only be added from onCreate onward (Dialog
 * runs onCreate on the first show or create call). Subclasses override onCreate, call super first,
 * and then append rows in display order through makeTextView, addView or addTextView. makeTextView
 * drives TextViewBuilder with fixed one-line, centred, ellipsized settings.
 */
package com.welbefen.kit.internal.common.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.ColorInt;
import android.support.annotation.ColorRes;
import android.support.annotation.DimenRes;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welbefen.kit.R;
import com.welbefen.kit.ui.widget.MXVariableTextView;

/**
 * Base for action-sheet style dialogs: subclasses only decide which rows to append and what each
 * row does when tapped.
 */
public class ContentVerticalBaseBottomDialog extends Dialog {

    /**
     * Container that holds the rows; it stays null until onCreate has run, so addView before that
     * point has nothing to add to.
     */
    private ViewGroup mRootView;

    public ContentVerticalBaseBottomDialog(@NonNull Context context) {
        super(context, R.style.ActionSheetDialogStyle);

        // Both the back key and a tap outside the sheet close the dialog.
        setCancelable(true);
        setCanceledOnTouchOutside(true);
        Window win = this.getWindow();
        if (win != null) {
            // Clearing the decor view padding and widening the window to MATCH_PARENT lets the
            // sheet reach both screen edges, while gravity BOTTOM with y 0 pins it flush to the
            // bottom.
            View parent = win.getDecorView();
            parent.setPadding(0, 0, 0, 0);
            WindowManager.LayoutParams lp = win.getAttributes();
            lp.gravity = Gravity.BOTTOM;
            lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
            lp.y = 0;
            win.setAttributes(lp);
        }
    }

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mx_popup_window_container);
        // Must follow setContentView, because the id is looked up in the layout that call just
        // inflated.
        mRootView = (ViewGroup) findViewById(R.id.ll_container);
    }

    public ViewGroup getRootView() {
        return mRootView;
    }

    public void addView(View view) {
        // Rows appear in the order of these calls, from top to bottom.
        mRootView.addView(view);
    }

    public TextView makeTextView() {
        // getDimension returns pixels as a float and the cast drops the fraction, so 12.75 becomes
        // 12; the same value is used on all four sides.
        int padding = (int) getContext().getResources().getDimension(R.dimen.mx_bottom_popup_window_item_padding);
        // The text size stays at the builder default of 16 sp, and no text or listener is set
        // here, so callers supply those.
        return new TextViewBuilder(getContext()).setMaxLines(1)
                .setGravity(Gravity.CENTER)
                .setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT))
                .setEllipsize(TextUtils.TruncateAt.END)
                .setBackgroundResource(R.drawable.mx_list_item_selector)
                .setPadding(padding)
                .build();
    }

    protected void addTextView(String title, @ColorInt int textColor, View.OnClickListener click) {
        TextView item = makeTextView();
        item.setText(title);
        // A color of 0, which as a color int would be fully transparent, is replaced by opaque
        // black, so callers pass 0x0 to mean the default color.
        item.setTextColor(textColor == 0 ? Color.BLACK : textColor);
        item.setOnClickListener(click);
        addView(item);
    }

    protected void addTextView(@StringRes int title, @ColorInt int textColor, View.OnClickListener click) {
        // Resolves the string resource and delegates, so both overloads produce identical rows.
        String titleString = getContext().getResources().getString(title);
        addTextView(titleString, textColor, click);
    }

    protected void addCancelTextView() {
        // Always appended as its own row; tapping it only dismisses the dialog and triggers no
        // other callback.
        addTextView(getContext().getResources().getString(R.string.cancel), 0x0, new View.OnClickListener() {
            @Override public void onClick(View v) {
                dismiss();
            }
        });
    }

    /**
     * Collects TextView settings and applies them in build, with every setter returning the
     * builder so calls can be chained. Settings that are never given keep their defaults: 16 sp,
     * opaque black, centred, no padding.
     */
    public static class TextViewBuilder {

        private static int DEFAULT_TEXT_SIZE = 16;

        private Context mContext;
        private String mText;

        /**
         * Interpreted in mTypedValueUnit, and both values are handed to the text view constructor
         * together.
         */
        private float mTextSize;
        @ColorInt
        private int mTextColor;

        private int mTopPadding;
        private int mLeftPadding;
        private int mRightPadding;
        private int mBottomPadding;
        private int mGravity;

        private ViewGroup.LayoutParams mLayoutParams;
        private View.OnClickListener mOnClickListener;
        /**
         * 0 means no limit, because build only applies values above zero.
         */
        private int maxLines = 0;
        private TextUtils.TruncateAt mEllipsize;
        /**
         * 0 means no background, because build skips a zero resource id.
         */
        @DrawableRes
        private int mBackgroundResource;
        private int mTypedValueUnit;

        public TextViewBuilder(Context context) {
            mContext = context;
            mTextSize = DEFAULT_TEXT_SIZE;
            mTypedValueUnit = TypedValue.COMPLEX_UNIT_SP;
            mTextColor = 0xff000000;
            mGravity = Gravity.CENTER;
        }

        public TextViewBuilder setOnClickListener(View.OnClickListener onClickListener) {
            mOnClickListener = onClickListener;
            return this;
        }

        public TextViewBuilder setText(@StringRes int res) {
            // Resolved immediately, so a later setText call of either kind replaces it.
            mText = mContext.getResources().getString(res);
            return this;
        }

        public TextViewBuilder setText(String text) {
            mText = text;
            return this;
        }

        public TextViewBuilder setLayoutParams(ViewGroup.LayoutParams layoutParams) {
            mLayoutParams = layoutParams;
            return this;
        }

        public TextViewBuilder setMaxLines(int maxLines) {
            this.maxLines = maxLines;
            return this;
        }

        public TextViewBuilder setEllipsize(TextUtils.TruncateAt ellipsize) {
            mEllipsize = ellipsize;
            return this;
        }

        public TextViewBuilder setBackgroundResource(@DrawableRes int backgroundResource) {
            mBackgroundResource = backgroundResource;
            return this;
        }

        public TextViewBuilder setGravity(int gravity) {
            mGravity = gravity;
            return this;
        }

        public TextViewBuilder setPadding(int leftPadding, int topPadding,
                                          int rightPadding, int bottomPadding) {
            mLeftPadding = leftPadding;
            mTopPadding = topPadding;
            mRightPadding = rightPadding;
            mBottomPadding = bottomPadding;
            return this;
        }

        public TextViewBuilder setPadding(int padding) {
            mLeftPadding = padding;
            mTopPadding = padding;
            mRightPadding = padding;
            mBottomPadding = padding;
            return this;
        }

        public TextViewBuilder setTextColorInt(@ColorInt int textColor) {
            mTextColor = textColor;
            return this;
        }

        public TextViewBuilder setTextColorRes(@ColorRes int textColorRes) {
            // Resolved to a color int right away, so whichever of setTextColorRes and
            // setTextColorInt runs last wins.
            int textColor = ContextCompat.getColor(mContext, textColorRes);
            mTextColor = textColor;
            return this;
        }

        public TextViewBuilder setTextSize(float textSize) {
            mTextSize = textSize;
            return this;
        }

        /**
         * An int argument binds to this overload rather than the float one, so setTextSize(16) is
         * read as a resource id; pass 16f for a plain size. The unit switches to pixels because
         * getDimension already returns scaled pixels, and a later setTextSize(float) keeps the
         * pixel unit unless setTypedValueUnit is also called.
         */
        public TextViewBuilder setTextSize(@DimenRes int textSizeRes) {
            mTypedValueUnit = TypedValue.COMPLEX_UNIT_PX;
            float textSize = mContext.getResources().getDimension(textSizeRes);
            mTextSize = textSize;
            return this;
        }

        public TextViewBuilder setTypedValueUnit(int typedValueUnit) {
            mTypedValueUnit = typedValueUnit;
            return this;
        }

        public TextView build() {

            // The size and unit go into the constructor instead of a later setTextSize call.
            TextView textView = new MXVariableTextView(mContext, mTypedValueUnit, mTextSize);
            textView.setTextColor(mTextColor);
            textView.setPadding(mLeftPadding, mTopPadding, mRightPadding, mBottomPadding);
            textView.setGravity(mGravity);
            // Each optional setting is applied only when it was set, so an unset field leaves the
            // TextView's own default in place.
            if(mBackgroundResource != 0) {
                textView.setBackgroundResource(mBackgroundResource);
            }

            if(mEllipsize != null) {
                textView.setEllipsize(mEllipsize);
            }

            if (maxLines > 0) {
                textView.setMaxLines(maxLines);
            }

            if (mLayoutParams != null) {
                textView.setLayoutParams(mLayoutParams);
            }

            if (mOnClickListener != null) {
                textView.setOnClickListener(mOnClickListener);
            }

            // mText is null when neither setText overload was called.
            textView.setText(mText);

            return textView;
        }
    }
}
