/*
 * Runs in one of two modes, chosen in onCreate by whether both launch extras are present. In
 * launch mode no layout is set. On a secure lock screen it asks for the device credential and
 * onActivityResult starts the app; otherwise it starts the app at once, and either way it then
 * finishes. In list mode it builds the screen, asks for the credential the same way, then fills
 * list_lay with one row per locked package. Unlocking a row sets somethingChanged, which the
 * finish override turns into a MyBroadcast.loadHomeIcon call.
 */
package zennotec.launcher.orbitui.ui.customs;

import android.app.KeyguardManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import zennotec.launcher.orbitui.R;
import zennotec.launcher.orbitui.ui.Constants;

import java.util.ArrayList;

/**
 * With the extras "launch_pkg"/"launch_class": asks the device credential, then starts that
 * locked app. Without them: the list of locked apps, each with an unlock button.
 */
public class LockedAppsActivity extends AppCompatActivity {

    Context context;
    LinearLayout list_lay;
    TextView textView, emptyText;
    ImageView back_arrow;
    Typeface typeface;
    int screenWidth;
    String launchPkg, launchClass;
    /**
     * Request code that ties the credential result back to this activity in onActivityResult.
     */
    private int INTENT_AUTHENTICATE = 122;
    /**
     * Set when any app is unlocked here, and read only in finish.
     */
    boolean somethingChanged = false;

    void launchLockedApp() {
        try {
            startActivity(LaunchApp.getLaunchIntent(launchPkg, launchClass));
        } catch (ActivityNotFoundException | SecurityException e) {
            Toast.makeText(context, "Package not found", Toast.LENGTH_SHORT).show();
        }
        // The activity finishes whether or not the start succeeded.
        finish();
    }

    void loadLockedAppsList() {
        // Rows are rebuilt from scratch on each call, and removing the old views first keeps an
        // unlock from leaving stale rows behind.
        ArrayList<String> lockedList = new ArrayList<>(Constants.getLockedList(context));
        list_lay.removeAllViews();
        emptyText.setVisibility(lockedList.size() == 0 ? View.VISIBLE : View.GONE);
        PackageManager packageManager = getPackageManager();
        for (final String pName : lockedList) {
            RelativeLayout relativeLayout = new RelativeLayout(context);
            relativeLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            relativeLayout.setGravity(Gravity.CENTER_VERTICAL);
            relativeLayout.setPadding(screenWidth * 2 / 100, screenWidth * 2 / 100, screenWidth * 2 / 100, screenWidth * 2 / 100);

            ImageView icon = new ImageView(context);
            icon.setLayoutParams(new RelativeLayout.LayoutParams(screenWidth * 15 / 100, screenWidth * 15 / 100));
            ApplicationInfo appInfo;
            try {
                appInfo = packageManager.getApplicationInfo(pName, 0);
                icon.setImageDrawable(packageManager.getApplicationIcon(appInfo));
            } catch (PackageManager.NameNotFoundException e) {
                // A package that is no longer installed still gets a row, with no icon and the
                // label (unknown), so it can still be unlocked.
                appInfo = null;
            }

            TextView label = new TextView(context);
            label.setTextColor(Color.WHITE);
            label.setTypeface(typeface);
            RelativeLayout.LayoutParams labelParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            labelParams.addRule(RelativeLayout.CENTER_VERTICAL);
            labelParams.setMargins(screenWidth * 20 / 100, 0, 0, 0);
            label.setLayoutParams(labelParams);
            label.setText(appInfo != null ? packageManager.getApplicationLabel(appInfo) : "(unknown)");

            ImageView unlock = new ImageView(context);
            RelativeLayout.LayoutParams unlockParams = new RelativeLayout.LayoutParams(screenWidth * 10 / 100, screenWidth * 10 / 100);
            // The unlock button sits at the end of the row: 10% of the width square, with a 3% end
            // margin. The label starts at 20%, past the 15% icon.
            unlockParams.addRule(RelativeLayout.ALIGN_PARENT_END);
            unlockParams.addRule(RelativeLayout.CENTER_VERTICAL);
            unlockParams.setMargins(0, 0, screenWidth * 3 / 100, 0);
            unlock.setLayoutParams(unlockParams);
            unlock.setPadding(screenWidth * 2 / 100, screenWidth * 2 / 100, screenWidth * 2 / 100, screenWidth * 2 / 100);
            unlock.setImageResource(R.drawable.acts_unlock_icon);
            unlock.setOnClickListener(v -> {
                Constants.unlockApp(context, pName);
                somethingChanged = true;
                // The list is rebuilt, so the unlocked app's row disappears and the empty text
                // shows once none remain.
                loadLockedAppsList();
            });

            relativeLayout.addView(icon);
            relativeLayout.addView(label);
            relativeLayout.addView(unlock);
            list_lay.addView(relativeLayout);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        launchPkg = getIntent().getStringExtra("launch_pkg");
        launchClass = getIntent().getStringExtra("launch_class");
        KeyguardManager myKM = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
        boolean secure = myKM.isKeyguardSecure();

        // Launch mode needs both extras; with only one of them, list mode runs.
        if (launchPkg != null && launchClass != null) {
            if (secure) {
                // The outcome comes back to onActivityResult under INTENT_AUTHENTICATE.
                startActivityForResult(myKM.createConfirmDeviceCredentialIntent("", ""), INTENT_AUTHENTICATE);
            } else {
                // Without a secure lock screen there is nothing to confirm, so the app starts at
                // once.
                launchLockedApp();
            }
            return;
        }

        if (getSupportActionBar() != null) getSupportActionBar().hide();
        getWindow().setStatusBarColor(Color.BLACK);
        getWindow().setNavigationBarColor(Color.BLACK);
        screenWidth = getResources().getDisplayMetrics().widthPixels;
        setContentView(R.layout.acts_locked_apps);
        typeface = Constants.getTypeface(context);
        list_lay = findViewById(R.id.acts_list);
        textView = findViewById(R.id.acts_title);
        emptyText = findViewById(R.id.acts_empty_text);
        textView.setTypeface(typeface);
        emptyText.setTypeface(typeface);
        back_arrow = findViewById(R.id.acts_back_arrow);
        back_arrow.setOnClickListener(v -> finish());
        // The list stays empty until the credential is confirmed.
        if (secure) {
            startActivityForResult(myKM.createConfirmDeviceCredentialIntent("", ""), INTENT_AUTHENTICATE);
        } else {
            loadLockedAppsList();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == INTENT_AUTHENTICATE) {
            // A cancelled or failed confirmation closes the activity in both modes; the launch
            // extras decide what success does.
            if (resultCode != RESULT_OK) {
                finish();
            } else if (launchPkg != null && launchClass != null) {
                launchLockedApp();
            } else {
                loadLockedAppsList();
            }
        }
    }

    @Override
    public void finish() {
        // Every exit passes through here, including the back arrow and a failed confirmation, so
        // loadHomeIcon is sent once if any app was unlocked.
        if (somethingChanged) MyBroadcast.loadHomeIcon(context);
        super.finish();
    }
}
