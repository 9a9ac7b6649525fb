/*
 * Lets the user turn badges on or off, pick their size with a seek bar and pick their look with
 * radio buttons, each written straight to Constants. Every change goes through applyChange, which
 * redraws the preview and calls MyBroadcast.loadHomeIcon. The preview is a square whose side is
 * the stored share of the screen width, dimmed when badges are off. onResume shows a link to the
 * system's notification-listener settings only while this app lacks listener access.
 */
package zennotec.launcher.orbitui.ui.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.NotificationManagerCompat;

import zennotec.launcher.orbitui.R;
import zennotec.launcher.orbitui.ui.Constants;
import zennotec.launcher.orbitui.ui.customs.MyBroadcast;

/** Settings of the unread-notification badges: on/off, size (2-10 % of width) and look. */
public class UnreadNotificationBadge extends AppCompatActivity {

    /**
     * The seek bar's progress is the size minus this value, so progress 0 means 2% and a stored
     * size of 5 shows as progress 3.
     */
    static final int MIN_SIZE = 2;
    /**
     * The stored look is an index into this array, so array position decides which radio button
     * matches which stored value.
     */
    static final int[] LOOK_IDS = {R.id.acts_look_1, R.id.acts_look_2, R.id.acts_look_3};

    Context context;
    ImageView back_arrow, preview;
    TextView title, access_text, size_text, look_text;
    Switch badge_switch;
    SeekBar size_seek;
    RadioGroup look_group;
    Typeface typeface;
    int screenWidth;

    void updatePreview() {
        int size = Constants.getNotificationSize(context);
        size_text.setText(getString(R.string.acts_badge_size) + " " + size + "%");
        // At a width of 1080 px and a size of 5, the preview is 54 px square.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(screenWidth * size / 100, screenWidth * size / 100);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        preview.setLayoutParams(params);
        preview.setImageDrawable(Constants.getNotificationIcon(context));
        // When badges are off the preview stays visible but faint, at 30% opacity.
        preview.setAlpha(Constants.isNotification(context).equalsIgnoreCase("on") ? 1f : 0.3f);
    }

    void applyChange() {
        updatePreview();
        MyBroadcast.loadHomeIcon(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getSupportActionBar() != null) getSupportActionBar().hide();
        getWindow().setStatusBarColor(Color.BLACK);
        getWindow().setNavigationBarColor(Color.BLACK);
        context = this;
        screenWidth = getResources().getDisplayMetrics().widthPixels;
        setContentView(R.layout.acts_notification_badge);
        typeface = Constants.getTypeface(context);
        back_arrow = findViewById(R.id.acts_back_arrow);
        preview = findViewById(R.id.acts_preview);
        title = findViewById(R.id.acts_title);
        access_text = findViewById(R.id.acts_access_text);
        size_text = findViewById(R.id.acts_size_text);
        look_text = findViewById(R.id.acts_look_text);
        badge_switch = findViewById(R.id.acts_badge_switch);
        size_seek = findViewById(R.id.acts_size_seek);
        look_group = findViewById(R.id.acts_look_group);
        title.setTypeface(typeface);
        access_text.setTypeface(typeface);
        size_text.setTypeface(typeface);
        look_text.setTypeface(typeface);
        badge_switch.setTypeface(typeface);

        back_arrow.setOnClickListener(v -> finish());
        access_text.setOnClickListener(v -> startActivity(new Intent(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS)));

        // Each control gets its stored value before its listener is attached, so the initial
        // setting writes nothing and sends no broadcast.
        badge_switch.setChecked(Constants.isNotification(context).equalsIgnoreCase("on"));
        badge_switch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            Constants.setNotification(context, isChecked ? "on" : "off");
            applyChange();
        });

        size_seek.setProgress(Constants.getNotificationSize(context) - MIN_SIZE);
        size_seek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Changes made in code, such as the initial setProgress, are ignored; only moves
                // by the user are stored.
                if (!fromUser) return;
                Constants.setNotificationSize(context, progress + MIN_SIZE);
                applyChange();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        look_group.check(LOOK_IDS[Constants.getNotificationIconType(context)]);
        look_group.setOnCheckedChangeListener((group, checkedId) -> {
            // Maps the checked button id back to its index. An id that is not in the array stores
            // nothing, but the preview is still refreshed.
            for (int i = 0; i < LOOK_IDS.length; i++) {
                if (LOOK_IDS[i] == checkedId) Constants.setNotificationIconType(context, i);
            }
            applyChange();
        });
        updatePreview();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Checked on every resume, so coming back from the listener settings after granting access
        // hides the link at once.
        boolean hasAccess = NotificationManagerCompat.getEnabledListenerPackages(context).contains(getPackageName());
        access_text.setVisibility(hasAccess ? View.GONE : View.VISIBLE);
    }
}
