/*
 * Searches as the user types. Each text change runs runQuery, which passes the query to match
 * along with the shared app list from AllAppsFrag and the shared contact list from MainActivity,
 * then shows the result in a mixed list. Contacts are read by an AsyncTask, which replaces the
 * shared list on the main thread and runs the query again. The "global_search" broadcast reloads
 * contacts and searches again, and "search_apps_loaded" just searches again. An empty query hides
 * the results and shows the recent-searches child fragment, and tapping a result launches or dials
 * and records it as recent.
 */
package zennotec.launcher.orbitui.ui.homefrags;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import zennotec.launcher.orbitui.R;
import zennotec.launcher.orbitui.ui.Constants;
import zennotec.launcher.orbitui.ui.MainActivity;
import zennotec.launcher.orbitui.ui.PInfo;
import zennotec.launcher.orbitui.ui.customs.ContactsSingle;
import zennotec.launcher.orbitui.ui.customs.LaunchApp;
import zennotec.launcher.orbitui.ui.customs.RecentSearchFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * The pull-down search panel: filters the installed apps and, when contact search is on and
 * allowed, the phone's contacts. With an empty query the recent searches are shown instead.
 */
public class SearchFragment extends Fragment {

    Context context;
    public static EditText search_edit;
    RecyclerView search_results;
    FrameLayout recent_container;
    ResultsAdapter resultsAdapter;
    /**
     * Holds PInfo and ContactsSingle items together; the adapter tells them apart with instanceof.
     */
    ArrayList<Object> results = new ArrayList<>();

    public SearchFragment() {}

    /**
     * Apps whose name contains the query, then contacts whose name or number contains it. Case
     * and spaces are ignored for contacts. An empty query matches nothing.
     */
    static ArrayList<Object> match(String query, List<PInfo> apps, List<ContactsSingle> contacts, boolean withContacts) {
        ArrayList<Object> found = new ArrayList<>();
        // Trimmed and lower-cased once: " Map " becomes "map" and matches "Google Maps". Apps come
        // first, then contacts, each in list order.
        String q = query.trim().toLowerCase();
        if (q.length() == 0) {
            return found;
        }
        for (int i = 0; i < apps.size(); i++) {
            if (apps.get(i).getAppname().toLowerCase().contains(q)) {
                found.add(apps.get(i));
            }
        }
        if (withContacts) {
            // Spaces are removed from both sides for contacts, so "jo sm" matches "John Smith" and
            // "5550" matches "+1 555 0100".
            String qNoSpace = q.replace(" ", "");
            for (int i = 0; i < contacts.size(); i++) {
                ContactsSingle c = contacts.get(i);
                if (c.getName().replace(" ", "").toLowerCase().contains(qNoSpace)
                        || c.getNumber().replace(" ", "").toLowerCase().contains(qNoSpace)) {
                    found.add(c);
                }
            }
        }
        return found;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fr1_search, container, false);

        search_edit = v.findViewById(R.id.fr1_search_edit);
        search_results = v.findViewById(R.id.fr1_search_results);
        recent_container = v.findViewById(R.id.fr1_recent_container);

        search_edit.setTypeface(Constants.getTypeface(context));
        search_results.setLayoutManager(new LinearLayoutManager(context));
        resultsAdapter = new ResultsAdapter();
        search_results.setAdapter(resultsAdapter);

        search_edit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                runQuery();
            }
        });

        // replace rather than add, so rebuilding the view does not stack a second recent-searches
        // fragment.
        getChildFragmentManager().beginTransaction()
                .replace(R.id.fr1_recent_container, new RecentSearchFragment(), "RECENT_FRAGMENT")
                .commitAllowingStateLoss();

        LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(context);
        lbm.registerReceiver(globalSearch, new IntentFilter("global_search"));
        lbm.registerReceiver(appsLoaded, new IntentFilter("search_apps_loaded"));

        loadContacts();

        return v;
    }

    @Override
    public void onDestroyView() {
        LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(context);
        lbm.unregisterReceiver(globalSearch);
        lbm.unregisterReceiver(appsLoaded);
        super.onDestroyView();
    }

    boolean contactsAllowed() {
        // Both the setting and the permission are checked on every call, so a permission granted
        // later takes effect at the next query.
        return Constants.isContactSearchEnabled(context)
                && context.checkSelfPermission(Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED;
    }

    void runQuery() {
        String query = search_edit.getText().toString();
        // Refilled in place because the adapter reads this same list.
        results.clear();
        results.addAll(match(query, AllAppsFrag.allAppsList, MainActivity.allContactsList, contactsAllowed()));
        resultsAdapter.notifyDataSetChanged();

        // Uses the same trimmed-empty test as match, so the recent list shows exactly when match
        // returns nothing.
        if (query.trim().length() == 0) {
            search_results.setVisibility(View.GONE);
            recent_container.setVisibility(View.VISIBLE);
        } else {
            recent_container.setVisibility(View.GONE);
            search_results.setVisibility(View.VISIBLE);
        }
    }

    void loadContacts() {
        if (contactsAllowed()) {
            new LoadContacts(context.getApplicationContext()).execute();
        }
    }

    private BroadcastReceiver globalSearch = new BroadcastReceiver() {
        @Override
        public void onReceive(Context c, Intent intent) {
            // The query reruns at once with the current contacts and again when the load finishes.
            loadContacts();
            runQuery();
        }
    };

    private BroadcastReceiver appsLoaded = new BroadcastReceiver() {
        @Override
        public void onReceive(Context c, Intent intent) {
            runQuery();
        }
    };

    /**
     * Reads every phone number with its contact name off the main thread; the shared list is
     * replaced on the main thread.
     */
    private class LoadContacts extends AsyncTask<String, Void, String> {

        Context context;
        ArrayList<ContactsSingle> loaded = new ArrayList<>();

        private LoadContacts(Context context) {
            this.context = context;
        }

        @Override
        protected String doInBackground(String... params) {
            // Columns are read by index: 0 is the display name and 1 is the number. Rows come back
            // sorted by name.
            Cursor cursor = context.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                    new String[]{ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.NUMBER},
                    null, null, ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME + " ASC");
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    String name = cursor.getString(0);
                    String number = cursor.getString(1);
                    // Rows with no number are skipped, and a missing name falls back to the
                    // number.
                    if (number != null) {
                        loaded.add(new ContactsSingle(name != null ? name : number, number));
                    }
                }
                cursor.close();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            // Runs on the main thread; clear and addAll keep the same shared list object.
            MainActivity.allContactsList.clear();
            MainActivity.allContactsList.addAll(loaded);
            // getView is null after the view is destroyed; runQuery touches views, so it is
            // skipped then.
            if (getView() != null) {
                runQuery();
            }
        }
    }

    public class ResultsAdapter extends RecyclerView.Adapter<ResultsAdapter.MyViewHolder> {

        public class MyViewHolder extends RecyclerView.ViewHolder {

            public ImageView result_icon;
            public TextView result_name;
            public LinearLayout result_lay;

            public MyViewHolder(View view) {
                super(view);
                result_icon = view.findViewById(R.id.fr1_result_icon);
                result_name = view.findViewById(R.id.fr1_result_name);
                result_lay = view.findViewById(R.id.fr1_result_lay);
                result_name.setTypeface(Constants.getTypeface(context));
            }
        }

        @Override
        public int getItemCount() {
            return results.size();
        }

        @Override
        public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
            Object item = results.get(position);
            if (item instanceof PInfo) {
                PInfo p = (PInfo) item;
                holder.result_icon.setImageDrawable(p.getIcon());
                holder.result_name.setText(p.getAppname());
                holder.result_lay.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        LaunchApp.launcheActivity(context, p.getPname(), p.getLaunchName(), null, view);
                        // Stored as package and launch name joined with "//".
                        RecentSearchFragment.addRecentApp(context, p.getPname() + "//" + p.getLaunchName());
                    }
                });
            } else {
                // Every item that is not a PInfo is treated as a contact.
                ContactsSingle c = (ContactsSingle) item;
                holder.result_icon.setImageResource(android.R.drawable.sym_action_call);
                holder.result_name.setText(c.getName() + "\n" + c.getNumber());
                holder.result_lay.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Uri.encode percent-encodes characters such as '#' in the number;
                        // ACTION_DIAL opens the dialer with the number filled in but does not
                        // place the call.
                        context.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + Uri.encode(c.getNumber()))));
                        RecentSearchFragment.addRecentContact(context, c.getName() + "//" + c.getNumber());
                    }
                });
            }
        }

        @NonNull
        @Override
        public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.fr1_search_single, parent, false);
            return new MyViewHolder(view);
        }
    }
}
