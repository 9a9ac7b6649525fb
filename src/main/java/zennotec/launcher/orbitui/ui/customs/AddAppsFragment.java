/*
 * Shows every app in a five-column grid so the user can add it to or remove it from the home grid
 * with a tap. The list comes from AllAppsFrag.allAppsList; the adapter binds each row with its
 * name, a highlight when the app is already in the saved "home_apps_list", and an icon loaded by
 * the setImage task. A tap edits that saved list and sends MyBroadcast.loadHomeIcon so the home
 * screen reloads. onAttach must run first, as it sets the context and width the rest of the
 * fragment uses.
 */
package zennotec.launcher.orbitui.ui.customs;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import zennotec.launcher.orbitui.R;
import zennotec.launcher.orbitui.ui.Constants;
import zennotec.launcher.orbitui.ui.PInfo;
import zennotec.launcher.orbitui.ui.homefrags.AllAppsFrag;

import com.google.android.material.imageview.ShapeableImageView;

import java.util.ArrayList;
import java.util.List;

public class AddAppsFragment extends Fragment {

    RecyclerView recycler_view;
    int w, h;
    Context context;
    Typeface typeface;
    String iconPackStr;
    ProgressBar prBar;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Kept for use in onCreateView, the adapter and the view holders, all of which run after
        // attach.
        this.context = context;
        w = getResources().getDisplayMetrics().widthPixels;
        h = getResources().getDisplayMetrics().heightPixels;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.add_apps_fragment, container, false);

        iconPackStr = Constants.getIconPackStr(context);

        recycler_view = v.findViewById(R.id.recycler_view);
        typeface = Constants.getTypeface(context);
        prBar = v.findViewById(R.id.prBar);

        // If the shared list is null the grid gets no layout manager or adapter, and the progress
        // bar is never hidden.
        if (AllAppsFrag.allAppsList != null) {
            RecyclerView.LayoutManager mLayoutManager = new GridLayoutManager(context, 5);
            recycler_view.setLayoutManager(mLayoutManager);

            AllAppsAdapter allAppsAdapter = new AllAppsAdapter(context, AllAppsFrag.allAppsList);
            recycler_view.setAdapter(allAppsAdapter);

            // The progress bar is hidden after a fixed 1.5 seconds, whether or not the icons have
            // finished loading; the null check covers a bar that was never found.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (prBar != null) {
                        prBar.setVisibility(View.GONE);
                    }
                }
            }, 1500);
        }

        return v;
    }

    public class AllAppsAdapter extends RecyclerView.Adapter<AllAppsAdapter.MyViewHolder> {

        private List<PInfo> appsInfos;
        private Context context;

        public AllAppsAdapter(Context context, ArrayList<PInfo> appsInfos) {
            this.appsInfos = appsInfos;
            this.context = context;
        }

        private ArrayList<Integer> mSectionPositions;

        @Override
        public int getItemCount() {
            return appsInfos.size();
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        /**
         * Each position is its own view type, so a holder is only rebound to the same position and
         * a highlight set on one row cannot show up on another.
         */
        @Override
        public int getItemViewType(int i) {
            return i;
        }

        @Override
        public void onBindViewHolder(final MyViewHolder holder, final int position) {

            final PInfo pInfo = appsInfos.get(position);
            final String pname = pInfo.getPname();
            final String lname = pInfo.getLaunchName();
            String appname = pInfo.getAppname();

            // A new task per bind loads the icon off the main thread and sets it when done; with
            // one holder per position, a late result lands on the right row.
            new setImage(context, pname, lname, iconPackStr, holder.app_icon).execute();


            holder.app_name.setText(appname);
            // A row whose app is already on the home grid starts highlighted, as a tap leaves it.
            if (new ArrayHelper(context).getArray("home_apps_list").contains(Constants.TAG_APP + "//" + pname + "//" + lname)) {
                holder.single_list.setBackgroundColor(context.getResources().getColor(R.color.orbit_settings_header));
            }

            holder.single_list.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Home grid entries use the form TAG_APP//package//launch name, the same
                    // string checked at bind time.
                    String installTag = Constants.TAG_APP + "//" + pname + "//" + lname;

                    ArrayHelper arrayHelper = new ArrayHelper(context);
                    ArrayList<String> items = arrayHelper.getArray("home_apps_list");

                    // Grid indices 0, 4, 5, 15, 20 and 24 are never touched. A tap on an app that
                    // is on the grid clears its first entry; any other tap fills the first empty
                    // slot. If neither exists, the list is saved unchanged and the row highlight
                    // stays as it was.
                    boolean onHome = items.stream().anyMatch(installTag::equalsIgnoreCase);
                    for (int i = 0; i < items.size(); i++) {
                        String val = items.get(i);
                        if (i == 0 || i == 4 || i == 20 || i == 24 || i==5 || i==15) {
                            continue;
                        } else {
                            if (val.equalsIgnoreCase(installTag)) {
                                items.set(i, Constants.TAG_EMPTY);
                                holder.single_list.setBackgroundColor(Color.TRANSPARENT);
                                break;
                            } else if (!onHome && val.equalsIgnoreCase(Constants.TAG_EMPTY)) {
                                items.set(i, Constants.TAG_APP + "//" + pname + "//" + lname);
                                holder.single_list.setBackgroundColor(context.getResources().getColor(R.color.orbit_settings_header));
                                break;
                            }
                        }
                    }
                    // Saved on every tap, even when no slot changed.
                    arrayHelper.saveArray("home_apps_list", items);

                    // Tells the home screen to reload its icons from the saved list.
                    MyBroadcast.loadHomeIcon(context);

                }

            });
        }

        @NonNull
        @Override
        public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int pos) {

            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.add_apps_single, parent, false);


            return new MyViewHolder(itemView);

        }

        /**
         * Typeface and icon shape are set once when the holder is created, not on each bind.
         */
        public class MyViewHolder extends RecyclerView.ViewHolder {
            public ShapeableImageView app_icon;
            public TextView app_name;
            public ConstraintLayout single_list;

            public MyViewHolder(View view) {
                super(view);

                app_icon = view.findViewById(R.id.app_icon);
                app_name = view.findViewById(R.id.app_name);
                single_list = view.findViewById(R.id.single_list);

                app_name.setTypeface(typeface);

                Constants.setAdaptiveShape(context, app_icon);

            }
        }

    }


    /**
     * Loads one icon in doInBackground and applies it in onPostExecute on the main thread; the
     * String result is always null and the icon passes through the icon field.
     */
    private class setImage extends AsyncTask<String, Void, String> {

        Context context;
        String pname;
        String lname;
        Drawable icon;
        String iconPackStr;
        ImageView imageView;

        private setImage(Context context, String pname, String lname, String iconPackStr, ImageView imageView) {

            this.context = context;
            this.pname = pname;
            this.lname = lname;
            this.iconPackStr = iconPackStr;
            this.imageView = imageView;


        }

        @Override
        protected void onProgressUpdate(Void... values) {

        }

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected String doInBackground(String... arg0) {

            icon = Constants.getAppIcon(context, pname, lname, iconPackStr);

            return null;

        }

        @Override
        protected void onPostExecute(String result) {

            imageView.setImageDrawable(icon);

        }
    }
}
