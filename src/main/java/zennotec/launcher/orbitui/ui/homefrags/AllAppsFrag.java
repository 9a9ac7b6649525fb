/*
 * Shows the app drawer: a row of category chips above a fast-scroll list of the installed apps.
 * The list and its adapter are static, so other classes can fill, sort or refresh them without a
 * reference to this fragment. Three local broadcasts drive updates: "reload_category" rebuilds the
 * chips, "reload_all_apps" or "redo_pinfo" starts a new PInfo load, and "rearrange_list" re-sorts
 * the list in place and refreshes the adapter. Tapping a chip puts a CategoryContainer child
 * fragment over the list, and showAllAppsHideCategory swaps back. The receivers are registered in
 * onCreateView and removed in onDestroyView, so they only act while the view exists.
 */
package zennotec.launcher.orbitui.ui.homefrags;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.imageview.ShapeableImageView;

import in.myinnos.alphabetsindexfastscrollrecycler.IndexFastScrollRecyclerView;

import zennotec.launcher.orbitui.R;
import zennotec.launcher.orbitui.ui.Constants;
import zennotec.launcher.orbitui.ui.PInfo;
import zennotec.launcher.orbitui.ui.customs.ArrayHelper;
import zennotec.launcher.orbitui.ui.customs.LaunchApp;
import zennotec.launcher.orbitui.ui.customs.MyPopUpWindow;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Page 2 of the home pager: the app drawer with a row of category chips above it. A tapped chip
 * shows that category's CategoryContainer on top of the list.
 */
public class AllAppsFrag extends Fragment {

    /**
     * Set in onAttach and used for preferences, broadcasts and the views this fragment builds.
     */
    Context context;
    /**
     * Screen size in pixels, read in onAttach; loadCategories sizes the chips as percentages of w.
     */
    int w, h;
    Typeface typeface;
    LinearLayout category_chips;
    /**
     * Static so showAllAppsHideCategory can reach it; it points at the view from the latest
     * onCreateView.
     */
    static IndexFastScrollRecyclerView recycler_view;

    /**
     * The adapter stores this same list object, so filling or sorting it in place followed by a
     * notify is enough to show the change. Assigning a new list to this field would leave the
     * adapter showing the old one.
     */
    public static ArrayList<PInfo> allAppsList = new ArrayList<>();
    public static AllAppsAdapter adapter;
    public static ImageView chakka;
    public static FrameLayout cat_container;
    public static View util_apps_showcase, category_icons_layout, editAllAppsPage;

    public AllAppsFrag() {}

    /**
     * Does nothing until onCreateView has set cat_container, and recycler_view is set in that same
     * pass.
     */
    public static void showAllAppsHideCategory() {
        if (cat_container != null) {
            cat_container.setVisibility(View.GONE);
            recycler_view.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        this.context = context;
        w = getResources().getDisplayMetrics().widthPixels;
        h = getResources().getDisplayMetrics().heightPixels;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fr1_all_apps, container, false);

        typeface = Constants.getTypeface(context);
        chakka = v.findViewById(R.id.fr1_chakka);
        cat_container = v.findViewById(R.id.fr1_cat_container);
        category_icons_layout = v.findViewById(R.id.fr1_category_icons_layout);
        category_chips = v.findViewById(R.id.fr1_category_chips);
        util_apps_showcase = v.findViewById(R.id.fr1_util_apps_showcase);
        editAllAppsPage = v.findViewById(R.id.fr1_edit_all_apps_page);
        recycler_view = v.findViewById(R.id.fr1_recycler_view);

        // MULTIPLY blends the accent colour into the existing background drawable instead of
        // replacing it.
        chakka.getBackground().setColorFilter(Constants.accentColor(context), PorterDuff.Mode.MULTIPLY);

        util_apps_showcase.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Anchors the popup at the view's bottom-left corner on screen; for a view at
                // y=300 that is 48 px tall, the popup opens at y=348.
                int[] loc = new int[2];
                view.getLocationOnScreen(loc);
                MyPopUpWindow.showAllAppsPopUp(getActivity(), view, loc[0], loc[1] + view.getHeight());
            }
        });

        editAllAppsPage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int[] loc = new int[2];
                view.getLocationOnScreen(loc);
                MyPopUpWindow.showAllAppsFilterList(getActivity(), view, loc[0], loc[1] + view.getHeight());
            }
        });

        recycler_view.setLayoutManager(new LinearLayoutManager(context));
        // The adapter keeps the shared allAppsList itself, not a copy.
        adapter = new AllAppsAdapter(allAppsList);
        recycler_view.setAdapter(adapter);

        // Needs w from onAttach and typeface from above, so it must run after both are set.
        loadCategories();

        LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(context);
        lbm.registerReceiver(reloadCategory, new IntentFilter("reload_category"));
        // A single filter holds both actions, so either broadcast starts a full reload.
        IntentFilter reloadFilter = new IntentFilter("reload_all_apps");
        reloadFilter.addAction("redo_pinfo");
        lbm.registerReceiver(reloadApps, reloadFilter);
        lbm.registerReceiver(rearrangeList, new IntentFilter("rearrange_list"));

        // PInfo publishes into allAppsList only once the adapter exists, so the first load starts
        // after it is set.
        if (allAppsList.isEmpty()) {
            // If the static list is still filled when the view is rebuilt, nothing is reloaded and
            // the new adapter shows the kept entries.
            new PInfo().getPackages(context);
        }

        return v;
    }

    @Override
    public void onDestroyView() {
        LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(context);
        // Removes exactly the receiver objects registered in onCreateView; a receiver left
        // registered would keep running loadCategories on a dead view.
        lbm.unregisterReceiver(reloadCategory);
        lbm.unregisterReceiver(reloadApps);
        lbm.unregisterReceiver(rearrangeList);
        super.onDestroyView();
    }

    /**
     * One chip per saved category, in the order they were added.
     */
    private void loadCategories() {
        // Clears the old chips first so a "reload_category" broadcast does not add a second set.
        category_chips.removeAllViews();
        ArrayList<String> categories = new ArrayHelper(context).getArray("categories_list");
        for (int i = 0; i < categories.size(); i++) {
            String name = categories.get(i);

            TextView chip = new TextView(context);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // With w = 1080 each chip gets 10 px side margins, 43 px side padding, 21 px top and
            // bottom padding and a 54 px corner radius, because integer division drops the
            // fraction.
            params.setMargins(w / 100, 0, w / 100, 0);
            chip.setLayoutParams(params);
            chip.setPadding(w * 4 / 100, w * 2 / 100, w * 4 / 100, w * 2 / 100);
            chip.setText(name);
            chip.setMaxLines(1);
            chip.setTextColor(Color.WHITE);
            chip.setTypeface(typeface);

            GradientDrawable back = new GradientDrawable();
            back.setColor(Color.parseColor("#242B35"));
            back.setCornerRadius(w * 5 / 100);
            chip.setBackground(back);

            chip.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // name is a fresh final local on each pass, so every chip opens its own
                    // category.
                    showCategory(name);
                }
            });
            category_chips.addView(chip);
        }
    }

    private void showCategory(String name) {
        MyPopUpWindow.hidePopUpView();
        CategoryContainer categoryContainer = new CategoryContainer();
        Bundle bundle = new Bundle();
        // The category name goes to the child fragment under the key "param".
        bundle.putString("param", name);
        categoryContainer.setArguments(bundle);
        // replace removes the previous category fragment, so only one is shown at a time.
        // commitAllowingStateLoss lets the change go through even after state is saved, but such a
        // change can be missing after a restore.
        getChildFragmentManager().beginTransaction()
                .replace(R.id.fr1_cat_container, categoryContainer, "CATEGORY_CONTAINER")
                .commitAllowingStateLoss();
        // The category view takes the list's place; showAllAppsHideCategory undoes these two
        // lines.
        cat_container.setVisibility(View.VISIBLE);
        recycler_view.setVisibility(View.GONE);
    }

    private BroadcastReceiver reloadCategory = new BroadcastReceiver() {
        @Override
        public void onReceive(Context c, Intent intent) {
            loadCategories();
        }
    };

    private BroadcastReceiver reloadApps = new BroadcastReceiver() {
        @Override
        public void onReceive(Context c, Intent intent) {
            // Uses the fragment's own context field, not the broadcast's c.
            new PInfo().getPackages(context);
        }
    };

    /**
     * Same order as PInfo uses after a load: A to Z ignoring case, or newest install first.
     */
    private BroadcastReceiver rearrangeList = new BroadcastReceiver() {
        @Override
        public void onReceive(Context c, Intent intent) {
            // true sorts A to Z; false sorts by install date, where swapping o2 and o1 gives
            // descending order.
            if (Constants.isAlphaOrDate(context)) {
                Collections.sort(allAppsList, new Comparator<PInfo>() {
                    @Override
                    public int compare(PInfo o1, PInfo o2) {
                        return o1.getAppname().compareToIgnoreCase(o2.getAppname());
                    }
                });
            } else {
                Collections.sort(allAppsList, new Comparator<PInfo>() {
                    @Override
                    public int compare(PInfo o1, PInfo o2) {
                        return o2.getInstallDate().compareTo(o1.getInstallDate());
                    }
                });
            }
            // The sort works on the list the adapter holds, so only a refresh is needed.
            adapter.notifyDataSetChanged();
        }
    };

    /** Section letter of a label: its first letter upper-cased, '#' for anything else. */
    static String sectionOf(String appName) {
        // "chrome" gives "C", "7-Zip" and "" give "#". Character.isLetter also accepts non-Latin
        // letters, so "Élan" gives "É"; toUpperCase uses the default locale.
        if (appName.length() > 0 && Character.isLetter(appName.charAt(0))) {
            return String.valueOf(appName.charAt(0)).toUpperCase();
        }
        return "#";
    }

    /**
     * Also a SectionIndexer, which the fast-scroll bar uses to map letters to list positions.
     */
    public class AllAppsAdapter extends RecyclerView.Adapter<AllAppsAdapter.MyViewHolder> implements SectionIndexer {

        private List<PInfo> appsInfos;
        /**
         * Parallel lists: mSections.get(i) first appears at position mSectionPositions.get(i).
         */
        private ArrayList<String> mSections = new ArrayList<>();
        private ArrayList<Integer> mSectionPositions = new ArrayList<>();
        /**
         * Raw screen coordinates of the last touch-down on any row; the long-press popup is placed
         * there.
         */
        float touchX, touchY;

        public AllAppsAdapter(List<PInfo> appsInfos) {
            this.appsInfos = appsInfos;
        }

        public class MyViewHolder extends RecyclerView.ViewHolder {

            public ShapeableImageView app_icon;
            public TextView app_name;
            public LinearLayout single_list;

            public MyViewHolder(View view) {
                super(view);
                app_icon = view.findViewById(R.id.fr1_app_icon);
                app_name = view.findViewById(R.id.fr1_app_name);
                single_list = view.findViewById(R.id.fr1_single_list);
                // Typeface and icon shape are set once per holder, not on every bind.
                app_name.setTypeface(typeface);
                Constants.setAdaptiveShape(context, app_icon);
            }
        }

        @Override
        public Object[] getSections() {
            // Rebuilt from the current order on each call. Sections follow first appearance, so
            // ["Camera", "calc", "9gag", "Maps"] gives C, #, M at 0, 2, 3; after a date sort the
            // letters follow that order too.
            mSections.clear();
            mSectionPositions.clear();
            for (int i = 0; i < appsInfos.size(); i++) {
                String section = sectionOf(appsInfos.get(i).getAppname());
                if (!mSections.contains(section)) {
                    mSections.add(section);
                    mSectionPositions.add(i);
                }
            }
            return mSections.toArray(new String[0]);
        }

        @Override
        public int getPositionForSection(int sectionIndex) {
            // sectionIndex must be below the section count from the latest getSections call.
            return mSectionPositions.get(sectionIndex);
        }

        @Override
        public int getSectionForPosition(int position) {
            // indexOf gives -1 when the section is not in mSections (for example before
            // getSections has run), and that is clamped to 0.
            return Math.max(0, mSections.indexOf(sectionOf(appsInfos.get(position).getAppname())));
        }

        @Override
        public int getItemCount() {
            return appsInfos.size();
        }

        @Override
        public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
            final PInfo p = appsInfos.get(position);

            holder.app_icon.setImageDrawable(p.getIcon());
            holder.app_name.setText(p.getAppname());

            holder.single_list.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    // Only records the position; returning false lets the click and long-click
                    // listeners still fire.
                    if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                        touchX = motionEvent.getRawX();
                        touchY = motionEvent.getRawY();
                    }
                    return false;
                }
            });
            holder.single_list.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    LaunchApp.launcheActivity(context, p.getPname(), p.getLaunchName(), null, view);
                }
            });
            holder.single_list.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    // getActivity is null once the fragment is detached, so a late long press
                    // opens nothing.
                    if (getActivity() != null) {
                        MyPopUpWindow.showPopApp(getActivity(), view, holder.getAdapterPosition(), touchX, touchY,
                                p.getPname(), p.getLaunchName(), false, false, false);
                    }
                    // Returning true consumes the long press, so the click does not also launch
                    // the app.
                    return true;
                }
            });
        }

        @NonNull
        @Override
        public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.fr1_all_apps_single, parent, false);
            return new MyViewHolder(view);
        }
    }
}
