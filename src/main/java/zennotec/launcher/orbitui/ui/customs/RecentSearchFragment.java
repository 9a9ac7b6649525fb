/*
 * Keeps two newest-first lists in ArrayHelper storage and shows them as rows of tappable icons.
 * addRecentApp and addRecentContact update a list and broadcast "reload_recent". The fragment's
 * receiver is registered only while its view exists, and on that broadcast it calls loadRecent,
 * which rebuilds both rows and sets their visibility. The layouts sit in static fields so the
 * static visibility methods can be called without an instance; they stay null until the first
 * onCreateView, and the null checks cover that case. App entries are matched against
 * AllAppsFrag.allAppsList, so that list must already be filled for app icons to appear.
 */
package zennotec.launcher.orbitui.ui.customs;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import zennotec.launcher.orbitui.R;
import zennotec.launcher.orbitui.ui.Constants;
import zennotec.launcher.orbitui.ui.PInfo;
import zennotec.launcher.orbitui.ui.homefrags.AllAppsFrag;

import java.util.ArrayList;

/**
 * Recently searched apps and contacts, shown under the search box while the query is empty. Each
 * row shows only when its setting is on and it has entries.
 * Entries are "package//launch class" (ArrayHelper key "recent_apps") and "name//number"
 * ("recent_contacts"), newest first.
 */
public class RecentSearchFragment extends Fragment {

    /**
     * Set in onAttach and used for every view built and every receiver registered here.
     */
    Context context;
    /**
     * Screen width in pixels; every item size below is a percentage of it.
     */
    int w;
    /**
     * Root of the most recently inflated view; replaced each time onCreateView runs.
     */
    public static View mainlay;
    static LinearLayout recent_apps_lay, recent_contacts_lay, recent_apps_row, recent_contacts_row;

    /**
     * Most entries kept per list; addRecent drops the oldest ones beyond this.
     */
    static int MAX_RECENT = 8;

    public RecentSearchFragment() {}

    public static void showRecentAppsItems(Context context) {
        if (recent_apps_lay != null) {
            // The setting must be on and the row must be non-empty, so an enabled row whose
            // entries all failed to match stays hidden. This relies on recent_apps_row having been
            // set together with recent_apps_lay in onCreateView.
            boolean show = Constants.isRecentAppSearchEnabled(context) && recent_apps_row.getChildCount() > 0;
            recent_apps_lay.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }

    public static void showHideRecentContacts(Context context) {
        if (recent_contacts_lay != null) {
            boolean show = Constants.isContactRecentSearchEnabled(context) && recent_contacts_row.getChildCount() > 0;
            recent_contacts_lay.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }

    public static void addRecentApp(Context context, String entry) {
        addRecent(context, "recent_apps", entry);
    }

    public static void addRecentContact(Context context, String entry) {
        addRecent(context, "recent_contacts", entry);
    }

    /**
     * A repeated entry moves to the front instead of being stored twice: adding b to [a, b, c]
     * gives [b, a, c]. With eight stored, a new entry makes nine and the last one is trimmed.
     * Matching is exact string equality, so the same package with a different launch class counts
     * as a separate entry.
     */
    private static void addRecent(Context context, String key, String entry) {
        ArrayHelper arrayHelper = new ArrayHelper(context);
        ArrayList<String> list = arrayHelper.getArray(key);
        list.remove(entry);
        list.add(0, entry);
        while (list.size() > MAX_RECENT) {
            list.remove(list.size() - 1);
        }
        arrayHelper.saveArray(key, list);
        // The list is saved first, so the reload this triggers reads the updated list.
        MyBroadcast.reloadRecentFrag(context);
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        this.context = context;
        w = getResources().getDisplayMetrics().widthPixels;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fr1_recent, container, false);

        mainlay = v;
        recent_apps_lay = v.findViewById(R.id.fr1_recent_apps_lay);
        recent_contacts_lay = v.findViewById(R.id.fr1_recent_contacts_lay);
        recent_apps_row = v.findViewById(R.id.fr1_recent_apps_row);
        recent_contacts_row = v.findViewById(R.id.fr1_recent_contacts_row);
        ((TextView) v.findViewById(R.id.fr1_recent_apps_title)).setTypeface(Constants.getTypeface(context));
        ((TextView) v.findViewById(R.id.fr1_recent_contacts_title)).setTypeface(Constants.getTypeface(context));

        loadRecent();

        // Registered here and unregistered in onDestroyView, so reloads only run while the row
        // views exist.
        LocalBroadcastManager.getInstance(context).registerReceiver(reloadRecent, new IntentFilter("reload_recent"));
        return v;
    }

    @Override
    public void onDestroyView() {
        LocalBroadcastManager.getInstance(context).unregisterReceiver(reloadRecent);
        super.onDestroyView();
    }

    private BroadcastReceiver reloadRecent = new BroadcastReceiver() {
        @Override
        public void onReceive(Context c, Intent intent) {
            loadRecent();
        }
    };

    void loadRecent() {
        ArrayHelper arrayHelper = new ArrayHelper(context);

        // Apps no longer in the app list (uninstalled or hidden) are left out.
        recent_apps_row.removeAllViews();
        // An entry that doesn't split into at least two parts, or that matches no listed app on
        // both package and launch class, is skipped without notice. Icons follow the stored order,
        // newest first.
        ArrayList<String> apps = arrayHelper.getArray("recent_apps");
        for (int i = 0; i < apps.size(); i++) {
            String[] parts = apps.get(i).split("//");
            for (int j = 0; j < AllAppsFrag.allAppsList.size(); j++) {
                PInfo p = AllAppsFrag.allAppsList.get(j);
                if (parts.length > 1 && p.getPname().equals(parts[0]) && p.getLaunchName().equals(parts[1])) {
                    recent_apps_row.addView(recentItem(p.getIcon(), p.getAppname(), new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            LaunchApp.launcheActivity(context, p.getPname(), p.getLaunchName(), null, view);
                        }
                    }));
                    // Stops at the first match, so each entry adds at most one icon.
                    break;
                }
            }
        }

        recent_contacts_row.removeAllViews();
        ArrayList<String> contacts = arrayHelper.getArray("recent_contacts");
        for (int i = 0; i < contacts.size(); i++) {
            String[] parts = contacts.get(i).split("//");
            if (parts.length > 1) {
                // Contacts get the system call icon; parts[0] is the shown name and parts[1] the
                // number.
                recent_contacts_row.addView(recentItem(context.getDrawable(android.R.drawable.sym_action_call), parts[0], new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // ACTION_DIAL only opens the dialer with the number filled in. Uri.encode
                        // keeps characters such as # intact inside the tel: URI.
                        context.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + Uri.encode(parts[1]))));
                    }
                }));
            }
        }

        // Visibility is checked again after every rebuild because the row child counts have just
        // changed.
        showRecentAppsItems(context);
        showHideRecentContacts(context);
    }

    private LinearLayout recentItem(Drawable icon, String label, View.OnClickListener listener) {
        LinearLayout item = new LinearLayout(context);
        item.setOrientation(LinearLayout.VERTICAL);
        item.setGravity(Gravity.CENTER_HORIZONTAL);
        // With w = 1080, each item is 194 px wide, its icon is 118 px square, and its top and
        // bottom padding are 10 px each.
        item.setLayoutParams(new LinearLayout.LayoutParams(w * 18 / 100, ViewGroup.LayoutParams.WRAP_CONTENT));
        item.setPadding(0, w / 100, 0, w / 100);

        ImageView imageView = new ImageView(context);
        imageView.setLayoutParams(new LinearLayout.LayoutParams(w * 11 / 100, w * 11 / 100));
        imageView.setImageDrawable(icon);
        item.addView(imageView);

        TextView textView = new TextView(context);
        // Long labels are cut to one line with an ellipsis, so every item keeps the same height.
        textView.setMaxLines(1);
        textView.setEllipsize(TextUtils.TruncateAt.END);
        textView.setGravity(Gravity.CENTER);
        textView.setTextColor(Color.WHITE);
        textView.setTypeface(Constants.getTypeface(context));
        textView.setText(label);
        item.addView(textView);

        item.setOnClickListener(listener);
        return item;
    }
}
