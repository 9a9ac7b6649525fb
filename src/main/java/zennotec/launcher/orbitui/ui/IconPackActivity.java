/*
 * Lists icon packs as tappable rows and stores the one the user picks. getIconPackPackages asks
 * the PackageManager which activities answer four launcher theme intents and collects their
 * packages without repeats. onCreate adds a fixed first row with an empty pack string, then one
 * row for each package found. addRow builds each row and highlights the row whose pack string
 * equals the stored one. Tapping a row stores its string, sends the two MyBroadcast calls and
 * closes the screen. All sizes are percentages of the screen width, which onCreate reads before it
 * builds any row.
 */
package zennotec.launcher.orbitui.ui;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import zennotec.launcher.orbitui.R;
import zennotec.launcher.orbitui.ui.customs.MyBroadcast;

import java.util.ArrayList;

/** Choice of the icon pack: "Default" plus every installed pack. */
public class IconPackActivity extends AppCompatActivity {

    Context context;
    LinearLayout list_lay;
    TextView textView;
    ImageView back_arrow;
    Typeface typeface;
    /**
     * Display width in pixels. Every margin, padding and icon size in the rows is a share of it,
     * so it must be set before addRow runs.
     */
    int screenWidth;

    /** Packages of the installed icon packs (the theme intents that icon packs answer). */
    public static ArrayList<String> getIconPackPackages(Context context) {
        PackageManager packageManager = context.getPackageManager();
        ArrayList<Intent> intents = new ArrayList<>();
        intents.add(new Intent("org.adw.launcher.THEMES"));
        intents.add(new Intent("com.gau.go.launcherex.theme"));
        intents.add(new Intent("com.novalauncher.THEME"));
        intents.add(new Intent(Intent.ACTION_MAIN).addCategory("com.anddoes.launcher.THEME"));
        ArrayList<String> packs = new ArrayList<>();
        // Packages are gathered intent by intent in query order. A pack that answers several
        // intents keeps the spot of its first match: a pack found by both the first and the third
        // intent is listed once, at its first position.
        for (Intent intent : intents) {
            for (ResolveInfo info : packageManager.queryIntentActivities(intent, 0)) {
                String pkg = info.activityInfo.packageName;
                if (!packs.contains(pkg)) packs.add(pkg);
            }
        }
        return packs;
    }

    void addRow(String label, Drawable icon, final String pack) {
        RelativeLayout relativeLayout = new RelativeLayout(context);
        LinearLayout.LayoutParams rowParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // At a width of 1080 px the row gets 21 px side margins and 10 px top and bottom margins,
        // because the integer products are truncated.
        rowParams.setMargins(screenWidth * 2 / 100, screenWidth / 100, screenWidth * 2 / 100, screenWidth / 100);
        relativeLayout.setLayoutParams(rowParams);
        relativeLayout.setGravity(Gravity.CENTER_VERTICAL);
        relativeLayout.setPadding(screenWidth * 2 / 100, screenWidth * 2 / 100, screenWidth * 2 / 100, screenWidth * 2 / 100);
        // The default row carries an empty string, so it is the highlighted row when the stored
        // pack string is empty.
        if (pack.equals(Constants.getIconPackStr(context))) {
            relativeLayout.setBackgroundResource(R.drawable.acts_row_back);
        }

        ImageView imageView = new ImageView(context);
        imageView.setLayoutParams(new RelativeLayout.LayoutParams(screenWidth * 12 / 100, screenWidth * 12 / 100));
        imageView.setImageDrawable(icon);

        TextView textView = new TextView(context);
        textView.setTextColor(Color.WHITE);
        textView.setTypeface(typeface);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        // The label starts at 17% of the width, past the 12% icon, leaving a 5% gap. At 1080 px
        // that is 183 px minus 129 px, or 54 px.
        layoutParams.setMargins(screenWidth * 17 / 100, 0, 0, 0);
        textView.setLayoutParams(layoutParams);
        textView.setText(label);

        relativeLayout.addView(imageView);
        relativeLayout.addView(textView);
        relativeLayout.setOnClickListener(v -> {
            // The choice is stored before the broadcasts go out, so anything that reacts to them
            // and reads the stored string already sees the new pack.
            Constants.setIconPackStr(context, pack);
            MyBroadcast.loadHomeIcon(context);
            MyBroadcast.redoPinfo(context);
            finish();
        });
        list_lay.addView(relativeLayout);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getSupportActionBar() != null) getSupportActionBar().hide();
        getWindow().setStatusBarColor(Color.BLACK);
        getWindow().setNavigationBarColor(Color.BLACK);
        context = this;
        screenWidth = getResources().getDisplayMetrics().widthPixels;
        setContentView(R.layout.acts_icon_pack);
        typeface = Constants.getTypeface(context);
        list_lay = findViewById(R.id.acts_list);
        textView = findViewById(R.id.acts_title);
        textView.setTypeface(typeface);
        back_arrow = findViewById(R.id.acts_back_arrow);
        back_arrow.setOnClickListener(v -> finish());

        PackageManager packageManager = getPackageManager();
        // This app's own launcher icon stands for the default choice.
        addRow(getString(R.string.acts_default_icons), getApplicationInfo().loadIcon(packageManager), "");
        for (String pack : getIconPackPackages(context)) {
            try {
                ApplicationInfo appInfo = packageManager.getApplicationInfo(pack, 0);
                addRow(packageManager.getApplicationLabel(appInfo).toString(), packageManager.getApplicationIcon(appInfo), pack);
            } catch (PackageManager.NameNotFoundException e) {
                // A package that can no longer be found, for example one removed after the query,
                // gets no row, and the rest of the list still builds.
                e.printStackTrace();
            }
        }
    }
}
