// Working replacement for the showcase GuideView library: a dark overlay on the activity's decor view that frames
// the target view and shows a title and text next to it; with DismissType.anywhere a click on it closes it.
package smartdevelop.ir.eram.showcaseviewlib;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import smartdevelop.ir.eram.showcaseviewlib.config.DismissType;
import smartdevelop.ir.eram.showcaseviewlib.listener.GuideListener;

public class GuideView extends FrameLayout {

    private final Builder builder;

    private GuideView(Builder builder) {
        super(builder.context);
        this.builder = builder;
        setBackgroundColor(0xB3000000);
    }

    public void show() {
        final ViewGroup decor = (ViewGroup) ((Activity) getContext()).getWindow().getDecorView();
        int pad = dp(8);
        int[] target = new int[2];
        int[] origin = new int[2];
        builder.targetView.getLocationOnScreen(target);
        decor.getLocationOnScreen(origin);
        int x = target[0] - origin[0];
        int y = target[1] - origin[1];

        // Highlight box at the target's rectangle.
        View highlight = new View(getContext());
        GradientDrawable box = new GradientDrawable();
        box.setColor(0x33FFFFFF);
        box.setStroke(dp(2), Color.WHITE);
        box.setCornerRadius(pad);
        highlight.setBackground(box);
        LayoutParams boxParams = new LayoutParams(builder.targetView.getWidth() + 2 * pad, builder.targetView.getHeight() + 2 * pad);
        boxParams.leftMargin = x - pad;
        boxParams.topMargin = y - pad;
        addView(highlight, boxParams);

        // Message box below the target, or above it when the target is in the lower half.
        LinearLayout message = new LinearLayout(getContext());
        message.setOrientation(LinearLayout.VERTICAL);
        message.setPadding(2 * pad, 2 * pad, 2 * pad, 2 * pad);
        GradientDrawable back = new GradientDrawable();
        back.setColor(Color.WHITE);
        back.setCornerRadius(pad);
        message.setBackground(back);
        message.addView(text(builder.title, builder.titleTextSize, Typeface.BOLD));
        if (builder.contentText != null) {
            message.addView(text(builder.contentText, builder.contentTextSize, Typeface.NORMAL));
        }
        LayoutParams messageParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        messageParams.leftMargin = messageParams.rightMargin = 4 * pad;
        if (y + builder.targetView.getHeight() / 2 < decor.getHeight() / 2) {
            messageParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
            messageParams.topMargin = y + builder.targetView.getHeight() + 3 * pad;
        } else {
            messageParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
            messageParams.bottomMargin = decor.getHeight() - y + 3 * pad;
        }
        addView(message, messageParams);

        setOnClickListener(v -> {
            // Only DismissType.anywhere closes the overlay; with any other type a click does
            // nothing, unlike the library, which also dismisses for its other types, such as a
            // click outside the message or on the target view.
            if (builder.dismissType == DismissType.anywhere) {
                decor.removeView(this);
                builder.guideListener.onDismiss(builder.targetView);
            }
        });
        decor.addView(this, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    private TextView text(String value, int sizeSp, int style) {
        TextView textView = new TextView(getContext());
        textView.setText(value);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeSp);
        textView.setTypeface(Typeface.DEFAULT, style);
        textView.setTextColor(Color.BLACK);
        return textView;
    }

    private int dp(int value) {
        return (int) (value * getResources().getDisplayMetrics().density);
    }

    public static class Builder {
        private final Context context;
        private String title;
        private String contentText;
        private View targetView;
        private int titleTextSize = 20;
        private int contentTextSize = 14;
        private GuideListener guideListener;
        private DismissType dismissType;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setContentText(String contentText) {
            this.contentText = contentText;
            return this;
        }

        public Builder setTargetView(View targetView) {
            this.targetView = targetView;
            return this;
        }

        public Builder setContentTextSize(int size) {
            this.contentTextSize = size;
            return this;
        }

        public Builder setTitleTextSize(int size) {
            this.titleTextSize = size;
            return this;
        }

        public Builder setGuideListener(GuideListener guideListener) {
            this.guideListener = guideListener;
            return this;
        }

        public Builder setDismissType(DismissType dismissType) {
            this.dismissType = dismissType;
            return this;
        }

        public GuideView build() {
            return new GuideView(this);
        }
    }
}
