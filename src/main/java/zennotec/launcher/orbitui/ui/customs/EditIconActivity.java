/*
 * Shows the app's current icon and, once a background load ends, a five-column grid of drawables
 * taken from every installed icon pack. LoadIcons builds its own value and drawable lists off the
 * main thread. onPostExecute then copies them into the activity's lists, which IconAdapter reads.
 * Tapping a cell or reset passes a value to applyIcon, which stores it under compareString, calls
 * MyBroadcast.loadHomeIcon and closes the screen.
 */
package zennotec.launcher.orbitui.ui.customs;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import zennotec.launcher.orbitui.R;
import zennotec.launcher.orbitui.ui.Constants;
import zennotec.launcher.orbitui.ui.IconPackActivity;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Custom icon of one app (extras appname, launchname, packagename, compareString): a grid of the
 * icons of every installed icon pack; a tap stores "pack//drawable" for this app, reset stores "".
 */
public class EditIconActivity extends AppCompatActivity {

    /**
     * Caps the icons across all packs together, not per pack; once the cap is reached, later packs
     * add nothing.
     */
    static final int MAX_ICONS = 200;

    Context context;
    String appName, launchName, packageName, compareString;
    ImageView back_arrow, current_icon;
    TextView title, app_name, reset, empty_text;
    ProgressBar progressBar;
    RecyclerView icon_grid;
    Typeface typeface;
    int screenWidth;
    /**
     * Parallel lists: index i in iconValues is the stored string for the drawable at index i in
     * iconDrawables. They stay empty until the load finishes and are filled only on the main
     * thread.
     */
    final ArrayList<String> iconValues = new ArrayList<>();
    final ArrayList<Drawable> iconDrawables = new ArrayList<>();

    void applyIcon(String value) {
        Constants.setCustomIcon(context, compareString, value);
        MyBroadcast.loadHomeIcon(context);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getSupportActionBar() != null) getSupportActionBar().hide();
        getWindow().setStatusBarColor(Color.BLACK);
        getWindow().setNavigationBarColor(Color.BLACK);
        context = this;
        screenWidth = getResources().getDisplayMetrics().widthPixels;
        setContentView(R.layout.acts_edit_icon);
        appName = getIntent().getStringExtra("appname");
        launchName = getIntent().getStringExtra("launchname");
        packageName = getIntent().getStringExtra("packagename");
        compareString = getIntent().getStringExtra("compareString");

        typeface = Constants.getTypeface(context);
        back_arrow = findViewById(R.id.acts_back_arrow);
        current_icon = findViewById(R.id.acts_current_icon);
        title = findViewById(R.id.acts_title);
        app_name = findViewById(R.id.acts_app_name);
        reset = findViewById(R.id.acts_reset);
        empty_text = findViewById(R.id.acts_empty_text);
        progressBar = findViewById(R.id.acts_progress);
        icon_grid = findViewById(R.id.acts_icon_grid);
        title.setTypeface(typeface);
        app_name.setTypeface(typeface);
        reset.setTypeface(typeface);
        empty_text.setTypeface(typeface);

        app_name.setText(appName);
        // The preview uses the icon pack string chosen for the whole launcher.
        current_icon.setImageDrawable(Constants.getAppIcon(context, packageName, launchName, Constants.getIconPackStr(context)));
        back_arrow.setOnClickListener(v -> finish());
        reset.setOnClickListener(v -> applyIcon(""));

        icon_grid.setLayoutManager(new GridLayoutManager(context, 5));
        icon_grid.setAdapter(new IconAdapter());
        // The grid shows nothing and the progress bar stays up until onPostExecute runs.
        new LoadIcons().execute();
    }

    /** Reads the icons of every installed pack, this app's own mapping of a pack first. */
    private class LoadIcons extends AsyncTask<String, Void, String> {
        /**
         * Filled in doInBackground and handed over only in onPostExecute, so the adapter's lists
         * are never touched from the background thread.
         */
        final ArrayList<String> values = new ArrayList<>();
        final ArrayList<Drawable> drawables = new ArrayList<>();

        /**
         * Builds the value as the pack, two slashes, then the name: pack p and drawable ic_x give
         * p//ic_x. It skips a null name (no entry for the app in that pack's filter), a full cap
         * and a value already added. getIdentifier returns 0 when the pack has no drawable of that
         * name, so that name is skipped too.
         */
        void addIcon(Resources resources, String pack, String name) {
            String value = pack + "//" + name;
            if (name == null || values.size() >= MAX_ICONS || values.contains(value)) return;
            int id = resources.getIdentifier(name, "drawable", pack);
            if (id == 0) return;
            try {
                Drawable drawable = resources.getDrawable(id, null);
                if (drawable == null) return;
                values.add(value);
                drawables.add(drawable);
            } catch (Resources.NotFoundException e) {
                e.printStackTrace();
            }
        }

        @Override
        protected String doInBackground(String... params) {
            PackageManager packageManager = context.getPackageManager();
            for (String pack : IconPackActivity.getIconPackPackages(context)) {
                try {
                    Resources resources = packageManager.getResourcesForApplication(pack);
                    HashMap<String, String> appFilter = Constants.getAppFilter(context, pack);
                    // The pack's own mapping for this app is tried first, so it heads that pack's
                    // block, and the first pack's match becomes the first cell of the grid.
                    addIcon(resources, pack, appFilter.get(compareString));
                    // The app's own entry comes round again here but is dropped by the duplicate
                    // check.
                    for (String name : appFilter.values()) {
                        if (values.size() >= MAX_ICONS) break;
                        addIcon(resources, pack, name);
                    }
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            // The user may have left before the load ended; in that case the views are not
            // touched.
            if (isFinishing() || isDestroyed()) return;
            progressBar.setVisibility(View.GONE);
            iconValues.addAll(values);
            iconDrawables.addAll(drawables);
            empty_text.setVisibility(iconValues.isEmpty() ? View.VISIBLE : View.GONE);
            icon_grid.getAdapter().notifyDataSetChanged();
        }
    }

    class IconAdapter extends RecyclerView.Adapter<IconAdapter.Holder> {

        class Holder extends RecyclerView.ViewHolder {
            ImageView imageView;

            Holder(ImageView imageView) {
                super(imageView);
                this.imageView = imageView;
            }
        }

        @NonNull
        @Override
        public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            ImageView imageView = new ImageView(context);
            // Cells are 18% of the width tall, 194 px at 1080 px, with 2% padding on each side.
            imageView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, screenWidth * 18 / 100));
            imageView.setPadding(screenWidth * 2 / 100, screenWidth * 2 / 100, screenWidth * 2 / 100, screenWidth * 2 / 100);
            return new Holder(imageView);
        }

        @Override
        public void onBindViewHolder(@NonNull Holder holder, int position) {
            holder.imageView.setImageDrawable(iconDrawables.get(position));
            // The position is read from the holder at tap time rather than captured at bind time,
            // so a holder that has been rebound still picks its current value.
            holder.imageView.setOnClickListener(v -> applyIcon(iconValues.get(holder.getAdapterPosition())));
        }

        @Override
        public int getItemCount() {
            return iconValues.size();
        }
    }
}
