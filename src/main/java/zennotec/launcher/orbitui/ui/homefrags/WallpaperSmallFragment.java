/*
 * Loads the wallpaper catalogue from the server, shows it as a three-column grid and applies the
 * wallpaper the user taps. onAttach keeps the context and the screen width, which every later step
 * needs, so it must run before onCreateView. onCreateView starts the Volley request, and its
 * response fills wallListSingles and sets the adapter. The adapter binds each cell's thumbnail and
 * lock icon and, on a tap, either shows the purchase dialog or starts SetWallpaper. prBar is
 * shared between the list loading and the wallpaper task as their busy indicator.
 */
package zennotec.launcher.orbitui.ui.homefrags;

import android.app.WallpaperManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.bumptech.glide.Glide;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import zennotec.launcher.orbitui.R;
import zennotec.launcher.orbitui.ui.Constants;
import zennotec.launcher.orbitui.ui.activities.WallBackDIYActivity;
import zennotec.launcher.orbitui.ui.customs.MyBroadcast;
import zennotec.launcher.orbitui.ui.customs.WallListSingle;

/**
 * Grid of the server's wallpapers inside WallBackDIYActivity. A tap downloads the wallpaper to
 * orbit_wallpaper.jpeg in the cache, sets it as the system wallpaper and turns the wallpaper
 * background on. Non-free wallpapers need the purchase.
 */
public class WallpaperSmallFragment extends Fragment {

    /**
     * Set in onAttach and used by Glide, the request queue and SetWallpaper, so none of them may
     * run before the fragment is attached.
     */
    Context context;
    /**
     * Screen width in pixels; the view holders make each cell w * 50 / 100 pixels high, so a 720
     * px wide screen gives 360 px cells.
     */
    int w;
    RecyclerView recycler_view;
    ProgressBar prBar;
    TextView error_text;
    /**
     * Filled by the response listener and passed by reference to the adapter, so the adapter shows
     * exactly what was parsed.
     */
    ArrayList<WallListSingle> wallListSingles = new ArrayList<>();
    /**
     * The same endpoint serves the wallpaper list; thumbnail and full-size paths in the reply are
     * relative to BASE_URL.
     */
    String WALL_URL = Constants.BASE_URL + "api/get";

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        // Read here because getResources needs an attached fragment.
        w = getResources().getDisplayMetrics().widthPixels;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fr2_wallpaper_small, container, false);

        recycler_view = v.findViewById(R.id.fr2_wall_recycler);
        prBar = v.findViewById(R.id.fr2_wall_progress);
        error_text = v.findViewById(R.id.fr2_wall_error);
        error_text.setTypeface(Constants.getTypeface(context));
        // Three columns; together with the cell height from w this gives portrait thumbnails.
        recycler_view.setLayoutManager(new GridLayoutManager(context, 3));

        // A new request is sent each time the view is created, for example after the fragment's
        // view is rebuilt.
        vollyGetWallpapers();

        return v;
    }

    /**
     * Shared end point for every failure: success false, malformed JSON or a network error.
     */
    void showError() {
        prBar.setVisibility(View.GONE);
        error_text.setVisibility(View.VISIBLE);
    }

    /** Same request as the voice assistant's: POST {"myval": ...} to api/get. */
    void vollyGetWallpapers() {
        // Cleared first, so a repeated call replaces the earlier entries instead of appending
        // duplicates.
        wallListSingles.clear();
        Map<String, String> map = new HashMap<>();
        map.put("myval", "YOUR_API_KEY");
        JSONObject jsonObject = new JSONObject(map);
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST,
                WALL_URL,
                jsonObject,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            // A missing "success" key throws JSONException, which ends in
                            // showError like a false value.
                            if (response.getBoolean("success")) {
                                // Each element needs all five string fields; if one is missing,
                                // the entries parsed so far stay in the list, but no adapter is
                                // set and the error text is shown.
                                JSONArray jsonArray = response.getJSONArray("msg");
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject jsonObject1 = (JSONObject) jsonArray.get(i);
                                    wallListSingles.add(new WallListSingle(jsonObject1.getString("wall_path"),
                                            jsonObject1.getString("wall_category"),
                                            jsonObject1.getString("wall_thum"),
                                            jsonObject1.getString("wall_price"),
                                            jsonObject1.getString("wall_size")));
                                }
                                // The adapter is attached only after the whole array has parsed.
                                recycler_view.setAdapter(new WallpaperAdapter(wallListSingles));
                                prBar.setVisibility(View.GONE);
                            } else {
                                showError();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            showError();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("server_res", String.valueOf(error));
                showError();
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<>();
                headers.put("Content-Type", "application/json");
                return headers;
            }
        };
        // Starts with a 3000 ms timeout per attempt, with Volley's default retry count and
        // backoff.
        request.setRetryPolicy(new DefaultRetryPolicy(3000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // A new queue is created for each call.
        RequestQueue queue = Volley.newRequestQueue(context);
        queue.add(request);
    }

    public class WallpaperAdapter extends RecyclerView.Adapter<WallpaperAdapter.MyViewHolder> {

        private List<WallListSingle> wallpaperLists;

        public WallpaperAdapter(List<WallListSingle> wallpaperLists) {
            this.wallpaperLists = wallpaperLists;
        }

        @Override
        public int getItemCount() {
            return wallpaperLists.size();
        }

        @NonNull
        @Override
        public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.fr2_wallpaper_small_single, parent, false);
            return new MyViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
            // Final, so the click listener below captures this position's item.
            final WallListSingle wallList = wallpaperLists.get(position);

            // Thumbnail URL is BASE_URL plus the relative wall_thum path; loading_icon shows until
            // the image arrives.
            Glide.with(context)
                    .load(Constants.BASE_URL + wallList.getWall_thum())
                    .placeholder(R.drawable.loading_icon)
                    .into(holder.wallImg);

            // Lock only for non-purchasers on wallpapers whose price is not "free".
            if (!Constants.isItemPurchased(context) && !wallList.getWall_price().equalsIgnoreCase("free")) {
                // Both branches set the visibility because holders are recycled; a reused cell
                // would otherwise keep the lock of an earlier item.
                holder.lockImage.setVisibility(View.VISIBLE);
            } else {
                holder.lockImage.setVisibility(View.GONE);
            }

            holder.wallImg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The purchase state is checked again at click time, so a purchase made after
                    // the cell was bound unlocks it without rebinding.
                    if (!Constants.isItemPurchased(context) && !wallList.getWall_price().equalsIgnoreCase("free")) {
                        Constants.showPrimeDialog(context);
                        return;
                    }
                    // A new task is needed per tap, since an AsyncTask can be executed only once.
                    new SetWallpaper(Constants.BASE_URL + wallList.getWall_path()).execute();
                }
            });
        }

        public class MyViewHolder extends RecyclerView.ViewHolder {
            public ImageView wallImg;
            public ImageView lockImage;

            public MyViewHolder(View view) {
                super(view);
                wallImg = view.findViewById(R.id.fr2_wall_img);
                lockImage = view.findViewById(R.id.fr2_wall_lock);
                // Set once per holder, since every lock uses the same icon.
                lockImage.setImageResource(R.drawable.lock_icon_white);
                // Portrait cells: three columns, each about 50 % of the screen width high.
                wallImg.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, w * 50 / 100));
            }
        }
    }

    /**
     * Downloads the wallpaper into the cache file and sets it as the system wallpaper off the
     * main thread; the home screen and the preview are refreshed afterwards.
     */
    private class SetWallpaper extends AsyncTask<String, Void, Boolean> {
        /**
         * Full download URL given in the constructor; execute() is called without parameters, so
         * doInBackground ignores its arguments.
         */
        String main_url;

        SetWallpaper(String main_url) {
            this.main_url = main_url;
        }

        @Override
        protected void onPreExecute() {
            // Runs on the main thread before the download, reusing the grid's progress bar.
            prBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected Boolean doInBackground(String... strings) {
            try {
                // 8192-byte buffer over the connection stream; the copy below reads it in
                // 1024-byte chunks.
                InputStream input = new BufferedInputStream(new URL(main_url).openStream(), 8192);
                // Every wallpaper goes to the same path; FileOutputStream truncates it, so the
                // last download replaces the previous one.
                OutputStream output = new FileOutputStream(context.getCacheDir() + "/orbit_wallpaper.jpeg");
                byte data[] = new byte[1024];
                int count;
                // read returns -1 at end of stream; count covers a last chunk shorter than 1024
                // bytes.
                while ((count = input.read(data)) != -1) {
                    output.write(data, 0, count);
                }
                output.flush();
                output.close();
                input.close();
                // Decoded only after the output is flushed and closed, so the whole file is on
                // disk.
                Bitmap bitmap = BitmapFactory.decodeFile(context.getCacheDir() + "/orbit_wallpaper.jpeg");
                WallpaperManager.getInstance(context).setBitmap(bitmap);
                return true;
            } catch (Exception e) {
                Log.e("wallpaper_error", String.valueOf(e));
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean done) {
            prBar.setVisibility(View.GONE);
            // On success the wallpaper background is marked as shown, the preview in
            // WallBackDIYActivity is rebuilt and the main screen is told to refresh.
            if (done) {
                Constants.setWallpaperShowing(context, true);
                WallBackDIYActivity.setUpPreview(context);
                MyBroadcast.mainActivityChanges(context);
                Toast.makeText(context, context.getString(R.string.wallpaper_set), Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(context, context.getString(R.string.fr2_wallpaper_failed), Toast.LENGTH_SHORT).show();
            }
        }
    }
}
