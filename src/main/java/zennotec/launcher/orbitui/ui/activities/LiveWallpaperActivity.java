/*
 * Lists downloadable live wallpapers from a server, filters them by category, and installs the
 * chosen video as the device's live wallpaper. onCreate starts a Volley POST whose response fills
 * wallListSingles, the two-column grid and one category chip per distinct category. A tap on an
 * unlocked thumbnail starts DownloadGif, which writes the video into the cache directory, and on
 * success calls applyTheme. applyTheme records the file path, broadcasts a refresh, clears the
 * current wallpaper and opens the system live wallpaper picker. The flags singleTap and wentToLive
 * carry state across that chain: the first blocks overlapping downloads, and the second makes
 * onResume finish the screen once the picker returns.
 */
package zennotec.launcher.orbitui.ui.activities;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import zennotec.launcher.orbitui.R;
import zennotec.launcher.orbitui.ui.Constants;
import zennotec.launcher.orbitui.ui.MainActivity;
import zennotec.launcher.orbitui.ui.customs.ArrayHelper;
import zennotec.launcher.orbitui.ui.customs.LiveWallService;
import zennotec.launcher.orbitui.ui.customs.MyBroadcast;
import zennotec.launcher.orbitui.ui.customs.WallListSingle;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.bumptech.glide.Glide;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.makeramen.roundedimageview.RoundedImageView;

import java.io.BufferedInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen that owns the wallpaper grid, the category chips and the download progress bar, and runs
 * the whole download-and-apply flow.
 */
public class LiveWallpaperActivity extends AppCompatActivity {

    /**
     * The grid's adapter is replaced, not updated, whenever the data or the chosen category
     * changes.
     */
    RecyclerView recyler_view;
    WallpaperAdapter wallpaperAdapter;

    /**
     * Endpoint that vollyGetWallpapers posts to; it answers with a success flag and a msg array of
     * wallpaper entries.
     */
    private String LIVE_WALL_URL = Constants.BASE_URL + "api/get/livewall";

    Context context;
    Typeface typeface;

    /**
     * Screen size in pixels. Chip margins, padding and corner radius are derived from w as
     * percentages, for example 3 * w / 100 = 32 px when w is 1080.
     */
    int w, h ;
    TextView textView12 , unableToGetWallpaper;
    /**
     * Server path of the last accepted tap. It is written after the price check but before the
     * download gate is tested.
     */
    String CLICKED_WALL_PATH = "";

    ArrayHelper arrayHelper;
    ProgressBar circleProgressBar;

    SharedPreferences sharedPreferences;

    FirebaseAnalytics firebaseAnalytics;
    DownloadGif downloadGif;
    /**
     * Download gate: true while no download has started, so a second tap shows a wait message
     * instead of starting another DownloadGif. A failed download or a cancelled picker opens it
     * again.
     */
    boolean singleTap = true;

    //download progress bar
    SeekBar seekBar;


    //layout for cat
    LinearLayout cat_lin;
    /**
     * Full list from the server, in reversed order. Every category filter and the shuffle read
     * from it without changing it.
     */
    ArrayList<WallListSingle> wallListSingles = new ArrayList<>();

    /**
     * Text of the chip last chosen. It starts as "#all" while the chips are being built.
     */
    String CURRENT_CAT = "";

    /**
     * Expected download size in bytes, used only as the divisor for the progress percentage. It is
     * set from wall_size just before each DownloadGif starts.
     */
    private int VIDEO_SIZE = 1;

    private String INTERESTIAL_AD = "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX";
    RelativeLayout prLay;

    private void loadAd(Activity ac) {
    }



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Read before any layout is done. The chip sizing in the server response relies on w
        // already being set.
        w = this.getResources().getDisplayMetrics().widthPixels;
        h = this.getResources().getDisplayMetrics().heightPixels;

        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }

        context = this;

        firebaseAnalytics = FirebaseAnalytics.getInstance(this);

        // status bar color
        getWindow().setStatusBarColor(getColor(R.color.orbit_settings_back));
        getWindow().setNavigationBarColor(getColor(R.color.orbit_settings_back));

        setContentView(R.layout.live_wallpaper_activity);
        // Preferences taken from MainActivity's store; applyTheme writes the live_path key into
        // them.
        sharedPreferences = MainActivity.getSharedPreferences(context);
        typeface = Constants.getTypeface(context);

        prLay = findViewById(R.id.prLay);
        arrayHelper = new ArrayHelper(context);
        recyler_view = findViewById(R.id.recyler_view);
        textView12 = findViewById(R.id.textView12);
        textView12.setTypeface(typeface);

        unableToGetWallpaper = findViewById(R.id.textView13);
        unableToGetWallpaper.setTypeface(typeface);

        circleProgressBar = findViewById(R.id.progressBar2);

        seekBar = findViewById(R.id.progressBar);

        //cat
        cat_lin = findViewById(R.id.cat_lin);

        // Without a connection no request is sent, so the spinner is hidden right away and the
        // error text is shown instead.
        if(Constants.haveNetworkConnection(context)) {
            vollyGetWallpapers();
        }
        else {
            circleProgressBar.setVisibility(View.GONE);
            unableToGetWallpaper.setVisibility(View.VISIBLE);
        }
        loadAd(this);


    }

    /**
     * Set just before the system picker is launched, so that returning to this screen is treated
     * as the end of the flow. A cancelled picker clears it again in onActivityResult.
     */
    boolean wentToLive = false;
    /**
     * Request code that onActivityResult matches to recognise the picker's result.
     */
    private int CODE_LIVE_WALLPAPER = 104;
    @Override
    protected void onResume() {
        super.onResume();

        if(wentToLive){
            // Cleared first so that marking the wallpaper as showing and finishing happen once for
            // each trip to the picker.
            wentToLive = false;

            Constants.setWallpaperShowing(context,true);
            // Tells the main screen that the wallpaper state changed, after the flag has been
            // saved, so it reads the new value.
            MyBroadcast.mainActivityChanges(context);
            finish();
        }
    }

    /**
     * A picker that returns without setting the wallpaper leaves this screen open for another
     * choice, and onResume neither marks the wallpaper as showing nor finishes.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == CODE_LIVE_WALLPAPER && resultCode != RESULT_OK) {
            wentToLive = false;
            singleTap = true;
        }
    }

    /**
     * Sends an implicit broadcast with the action "wallpaper_refresh". Any receiver registered for
     * that action may re-read the stored video path.
     */
    public static void reloadWallService( Context context )
    {
        Intent intent = new Intent( "wallpaper_refresh" );
        context.sendBroadcast(intent);
    }

    void applyTheme(){
        // Logs the path stored before this call; an empty string means none was stored.
        Log.e("live_path", sharedPreferences.getString("live_path", ""));

        // Stores the same cache file that DownloadGif writes, so the path in preferences always
        // names the video that was just downloaded.
        sharedPreferences.edit().putString("live_path", getCacheDir()+"/orbit_live.mp4").apply();

        // Broadcast after the path is saved, so a receiver that reads live_path sees the new
        // value.
        reloadWallService(context);

        WallpaperManager myWallpaperManager  = WallpaperManager.getInstance(context);
        try {
            // Resets to the default wallpaper before the picker opens. An IOException is only
            // logged, and the flow goes on to the picker.
            myWallpaperManager.clear();

        } catch (IOException e) {
            e.printStackTrace();
        }

        // Set before the delayed launch, so that the next onResume, normally the return from the
        // picker, completes the flow.
        wentToLive = true;

        // The picker opens one second later on the main thread's Handler, after the refresh
        // broadcast and the clear have been issued.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    // The extra preselects LiveWallService in the system picker, so the user only
                    // has to confirm it.
                    Intent intent = new Intent(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER);
                    intent.putExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT,
                            new ComponentName(context, LiveWallService.class));
                    startActivityForResult(intent, CODE_LIVE_WALLPAPER);
                }catch (Exception e){

                }

            }
        } , 1000);

    }

    /**
     * Starts a download for the given entry the same way a grid tap does, but without checking
     * singleTap first. It closes the gate itself.
     */
    void downloadGifExternal(WallListSingle wallList){

        singleTap = false;
        // wall_size must be a numeric string. The fraction is dropped by the int cast, so "2.7"
        // becomes 2.
        double parseDouble = Double.parseDouble(wallList.getWall_size());
        VIDEO_SIZE = (int) parseDouble;
        // A size under one unit, for example "0.5" which casts to 0, is raised to 1. That keeps
        // the divisor from being zero.
        if (VIDEO_SIZE == 0) {
            VIDEO_SIZE = 1;
        }

        if(VIDEO_SIZE < 1)
            VIDEO_SIZE = 1;
        // Converts units to bytes for the progress math: 2 becomes 2,000,000. A value above 2147
        // overflows int and turns negative; doInBackground catches that.
        VIDEO_SIZE = VIDEO_SIZE * 1000000;

        Log.e("download_url" , Constants.BASE_URL + wallList.getWall_path());
        downloadGif = new DownloadGif(Constants.BASE_URL + wallList.getWall_path());
        downloadGif.execute();

    }
    /**
     * Binds WallListSingle entries to rounded thumbnails. It decides each item's lock icon and
     * starts downloads on tap.
     */
    public class WallpaperAdapter extends RecyclerView.Adapter<WallpaperAdapter.MyViewHolder> {

        private List<WallListSingle> wallpaperLists;

        public class MyViewHolder extends RecyclerView.ViewHolder {

            public RoundedImageView wallImg;
            public ImageView lockImage;

            public MyViewHolder(View view) {
                super(view);

                wallImg  = view.findViewById(R.id.imageView13);
                lockImage = view.findViewById(R.id.lock_icon);
            }
        }


        public WallpaperAdapter(List<WallListSingle> wallpaperLists) {
            this.wallpaperLists = wallpaperLists;
        }

        /**
         * Returning the position makes every row its own view type, so RecyclerView never reuses a
         * holder for a different position.
         */
        @Override
        public int getItemViewType(int position) {
            return position;
        }

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.live_wallpaper_single, parent, false);

            return new MyViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(final MyViewHolder holder, final int position) {

            final WallListSingle wallList = wallpaperLists.get(position);

                // The thumbnail URL is BASE_URL joined with the entry's wall_thum path, and a
                // loading image shows until it arrives.
                Glide.with(context)
                        .load(Constants.BASE_URL + wallList.getWall_thum())
                        .placeholder(R.drawable.loading_icon)
                        .into(holder.wallImg);

                holder.wallImg.setCornerRadius(20);
                // The lock is hidden by default, then shown below only for a paid item when the
                // user has not purchased.
                holder.lockImage.setVisibility(View.GONE);

            // Purchasers see every item unlocked, whatever its price.
            if(Constants.isItemPurchased(context)){
                holder.lockImage.setVisibility(View.GONE);
                holder.wallImg.setBackgroundColor(Color.TRANSPARENT);
            }
            else{

                // Only a price equal to "free", in any letter case, counts as free. Any other
                // value shows the lock.
                if(wallList.getWall_price().equalsIgnoreCase("free")){
                    holder.lockImage.setVisibility(View.GONE);
                }
                else {
                    holder.lockImage.setVisibility(View.VISIBLE);
                }
            }

                holder.wallImg.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // A user who has not purchased and taps a paid item gets the purchase
                        // dialog and no download. A free item falls through to the download.
                        if (!Constants.isItemPurchased(context)) { // not purchased user
                            if (wallList.getWall_price().equalsIgnoreCase("free")) {


                            } else {
                                Constants.showPrimeDialog(LiveWallpaperActivity.this);
                                return;
                            }
                        }

                        Log.d("wall_path_live_ace" , ""+wallList.getWall_path());
                        CLICKED_WALL_PATH = wallList.getWall_path();

                        // Gate: only one download may run. A later tap only shows a wait toast
                        // until a failed download or a cancelled picker reopens it.
                        if (singleTap) {
                            singleTap = false;
                            // Same size derivation as downloadGifExternal: "3.9" gives 3, which
                            // gives 3,000,000 bytes as the progress divisor.
                            double parseDouble = Double.parseDouble(wallList.getWall_size());
                            VIDEO_SIZE = (int) parseDouble;
                            if (VIDEO_SIZE == 0) {
                                VIDEO_SIZE = 1;
                            }

                            if (VIDEO_SIZE < 1)
                                VIDEO_SIZE = 1;
                            VIDEO_SIZE = VIDEO_SIZE * 1000000;

                            Log.e("download_url" , Constants.BASE_URL+wallList.getWall_path());
                            downloadGif = new DownloadGif(Constants.BASE_URL + wallList.getWall_path());
                            downloadGif.execute();
                        } else {
                            // The toast runs only when a context is set.
                            if(context != null)
                            Toast.makeText(context, getString(R.string.please_wait), Toast.LENGTH_SHORT).show();
                        }
                    }
                });



        }


        @Override
        public int getItemCount() {
            return wallpaperLists.size();
        }
    }


    // downloads the live wallpaper video into the cache dir and applies it
    private class DownloadGif extends AsyncTask<String, Integer, String> {

        /**
         * Full URL of the video. The params passed to execute are not used.
         */
        String wallUrl;

        public DownloadGif(String wallPath){
            this.wallUrl = wallPath;
        }

        /**
         * Runs on a background thread. It copies the remote video into the cache file and returns
         * the URL on success or null on any failure.
         */
        @Override
        protected String doInBackground(String... params) {

            try{
                URL url1=new URL(wallUrl);
                URLConnection conexion = url1.openConnection();
                conexion.connect();

                conexion.getContentLength();

                // A second stream is opened through the URL itself with an 8192-byte buffer; the
                // earlier connection only connects.
                InputStream input = new BufferedInputStream(url1.openStream(), 8192);
                // Overwrites the single cache file orbit_live.mp4 on every download, so only the
                // latest video is kept.
                OutputStream output = new FileOutputStream(context.getCacheDir()+"/orbit_live.mp4");

                byte data[] = new byte[1024];

                long secondTotal=0;
                int l;
                // A local copy of VIDEO_SIZE, so a new tap that changes the field cannot change
                // the divisor partway through a download.
                int size = VIDEO_SIZE;
                Log.e("sizeLive" , ""+size);

                // A negative size, produced by int overflow (for example 3000 × 1,000,000), falls
                // back to a 5,000,000-byte divisor.
                if(size < 0){
                    size = 5000000;
                }


                // Copies in 1024-byte chunks until end of stream and reports a percentage after
                // each chunk.
                while ((l = input.read(data)) != -1) {

                    secondTotal += l;
                    Log.e("totalLenght" , ""+secondTotal);

                    // The byte count is a long so that multiplying by 100 cannot overflow.
                    // Example: 512,000 bytes of a 2,000,000 size gives 25. ProgressBar clamps
                    // values outside its range.
                    publishProgress((int) ((secondTotal * 100) / size));

                    output.write(data, 0, l);
                }
                // Flushed and closed before returning, so the file is complete when applyTheme
                // points the wallpaper at it.
                output.flush();
                output.close();
                input.close();
                // Only a complete download returns a result; a failed one returns null below.
                return wallUrl;
            }catch (Exception ex) {
                // Any failure, such as a bad URL, a network error or a write error, ends here and
                // leads to the null result.
                Log.e("Error: ", "" + ex.getMessage());


            }
            return null;
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

        @Override
        protected void onPostExecute(String s) {

            // Runs on the main thread: the grid comes back whatever the outcome.
            seekBar.setProgress(0);
            seekBar.setVisibility(View.GONE);
            recyler_view.setVisibility(View.VISIBLE);

            // A failed download applies nothing: the user is told and may tap again.
            if (s == null) {
                singleTap = true;
                Toast.makeText(context, getString(R.string.unable_to_get_wallpaper), Toast.LENGTH_SHORT).show();
                return;
            }
            // Only a successful download is applied. singleTap stays false, so further taps only
            // toast until a cancelled picker clears it.
            applyTheme();

        }

        /**
         * Runs on the main thread before doInBackground: the grid is swapped for the progress bar
         * while the video downloads.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            seekBar.setVisibility(View.VISIBLE);
            recyler_view.setVisibility(View.GONE);
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);

            // Shows the percentage that doInBackground reported after each chunk.
            seekBar.setProgress(values[0]);

        }
    }

    /**
     * Loads the wallpaper list from the server, then builds the grid and the category chips.
     * Volley delivers both callbacks on the main thread.
     */
    void vollyGetWallpapers() {

        // Cleared first, so that a repeat call does not append to the entries of the last one.
        wallListSingles.clear();
        Map<String, String> params = new HashMap();
        // The request body is a JSON object with the single key myval.
        params.put("myval", "YOUR_API_KEY");

        JSONObject parameters = new JSONObject(params);

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, LIVE_WALL_URL, parameters, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {

                try {

                    // A missing success field throws into the catch below, which only prints the
                    // trace. A false value changes nothing, and the spinner keeps showing in both
                    // cases.
                    Boolean status = response.getBoolean("success");

                    if (status) {


                        Log.e("server_res", response.toString());

                        // Each entry needs all five string fields. A missing field stops the loop
                        // with a JSONException, and no adapter is set.
                        JSONArray jsonArray = response.getJSONArray("msg");

                        for (int i = 0; i < jsonArray.length(); i++) {

                            JSONObject getWallpaperparam = (JSONObject) jsonArray.get(i);

                            String wall_path = getWallpaperparam.getString("wall_path");
                            String wall_category = getWallpaperparam.getString("wall_category");
                            String wall_thum = getWallpaperparam.getString("wall_thum");
                            String wall_size = getWallpaperparam.getString("wall_size");
                            String wall_price = getWallpaperparam.getString("wall_price");

                            // The constructor takes path, category, thumbnail, price and size, in
                            // an order that differs from the order the fields are read in.
                            WallListSingle wallList = new WallListSingle(wall_path, wall_category, wall_thum, wall_price, wall_size);

                            wallListSingles.add(wallList);
                        }
                        // Reversed, so the last entry the server sends shows first in the grid and
                        // in "#all".
                        Collections.reverse(wallListSingles);
                        wallpaperAdapter = new WallpaperAdapter(wallListSingles);
                        recyler_view.setAdapter(wallpaperAdapter);

                        GridLayoutManager gridLayoutManager = new GridLayoutManager(context, 2);
                        recyler_view.setLayoutManager(gridLayoutManager);

                        circleProgressBar.setVisibility(View.GONE);

                        //creating cat
                        ArrayList<String> catStrings = new ArrayList<>();
                        for(int i = 0 ; i < wallListSingles.size() ; i ++){
                            String att = wallListSingles.get(i).getWall_category();
                            catStrings.add(att);
                        }

                        LinkedHashSet<String> listToSet = new LinkedHashSet<String>(catStrings);
                        catStrings.clear();
                        catStrings.add("#all");
                        catStrings.add("#shuffle all");
                        catStrings.addAll(listToSet);

                        // The natural String order is case-sensitive. '#' sorts before letters, so
                        // "#all" and then "#shuffle all" usually lead, and upper-case categories
                        // come before lower-case ones.
                        Collections.sort(catStrings);

                        for(int i = 0 ; i < catStrings.size() ; i ++ ){

                            final String category = catStrings.get(i);
                            TextView textView = new TextView(context);
                            LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                            // Margins and padding are 3% of the screen width on every side, for
                            // example 32 px on a 1080 px screen.
                            p.setMargins(3 * w / 100, 3 * w / 100, 3 * w / 100, 3 * w / 100);
                            textView.setLayoutParams(p);
                            textView.setText(category);
                            textView.setPadding(3 * w / 100 , 3 * w / 100 , 3 * w /100 , 3 * w / 100);
                            textView.setTextColor(Color.WHITE);
                            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15f);
                            // Reset on each pass, so that after the loop the current category is
                            // "#all", which matches the full list in the grid.
                            CURRENT_CAT = "#all";

                            cat_lin.addView(textView);

                            textView.setTypeface(typeface);

                            GradientDrawable gradientDrawable = new GradientDrawable();
                            // The corner radius is 5% of the width, for example 54 px when w is
                            // 1080, which rounds the chip into a pill.
                            gradientDrawable.setCornerRadius(5 * w / 100);
                            gradientDrawable.setColor(Color.parseColor("#333333"));

                            textView.setBackground(gradientDrawable);


                            textView.setTextColor(Color.parseColor("#fbfbfb"));

                            textView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(final View v) {

                                    // Press feedback: the chip shrinks to 90% over 200 ms, then
                                    // grows back to full size when that animation ends.
                                    v.animate().scaleX(0.9F).setDuration(200);
                                    v.animate().scaleY(0.9F).withEndAction(new Runnable() {
                                        @Override
                                        public void run() {
                                            v.animate().scaleX(1F).setDuration(200);
                                            v.animate().scaleY(1F).setDuration(200);
                                        }
                                    }).setDuration(200);

                                    CURRENT_CAT = category;
                                    // Detached before the new list is built, so the grid never
                                    // shows a half-filtered state.
                                    recyler_view.setAdapter(null);

                                    ArrayList<WallListSingle> wallListNew = new ArrayList<>();

                                    wallListNew.clear();
                                    // Collects entries whose category equals the chip text,
                                    // ignoring case. Only the last branch below uses this list.
                                    for (int i = 0; i < wallListSingles.size(); i++) {
                                        WallListSingle single = wallListSingles.get(i);
                                        String my_cat = single.getWall_category();

                                        if (CURRENT_CAT.equalsIgnoreCase(my_cat)) {
                                            wallListNew.add(single);
                                        }
                                    }

                                    if(CURRENT_CAT.equalsIgnoreCase("#all")){

                                        // "#all" shows the full list in its reversed server order.
                                        wallpaperAdapter = new WallpaperAdapter(wallListSingles);
                                        recyler_view.setAdapter(wallpaperAdapter);
                                    }
                                    else if(CURRENT_CAT.equalsIgnoreCase("#shuffle all")){

                                        ArrayList<WallListSingle> wallListShuffle = new ArrayList<>();
                                        // Shuffles a copy, so wallListSingles keeps the order that
                                        // "#all" relies on.
                                        wallListShuffle.addAll(wallListSingles);
                                        Collections.shuffle(wallListShuffle);

                                        wallpaperAdapter = new WallpaperAdapter(wallListShuffle);
                                        recyler_view.setAdapter(wallpaperAdapter);
                                    }
                                    else {

                                        // Any other chip shows only the matching entries; an empty
                                        // match leaves the grid empty.
                                        wallpaperAdapter = new WallpaperAdapter(wallListNew);
                                        recyler_view.setAdapter(wallpaperAdapter);
                                    }


                                }
                            });

                        }


                    }


                } catch (JSONException e) {

                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                // Timeouts and connection failures carry no networkResponse: the spinner stops and
                // the message shows.
                if (error == null || error.networkResponse == null) {
                    // Stops the spinner and shows the error text. Nothing is retried beyond the
                    // request's retry policy.
                    circleProgressBar.setVisibility(View.GONE);
                    unableToGetWallpaper.setVisibility(View.VISIBLE);
                    return;
                }
                //get response body and parse with appropriate encoding
                if (error.networkResponse != null) {

                    Log.e("server_res", error.networkResponse.toString());

                    // Any error carrying a response shows the message. The spinner is hidden only
                    // in the ServerError branch below, once the body has been decoded.
                    unableToGetWallpaper.setVisibility(View.VISIBLE);

                    if (error instanceof ServerError && error.networkResponse != null) {
                        try {
                            // Decodes the error body with the charset given in the response
                            // headers, or UTF-8 when they give none, purely for logging.
                            String res = new String(error.networkResponse.data,
                                    HttpHeaderParser.parseCharset(error.networkResponse.headers, "utf-8"));


                            Log.e("server_error", res);
                            circleProgressBar.setVisibility(View.GONE);

                        } catch (Exception e2) {
                            e2.printStackTrace();
                        }
                    }
                }
            }
        }) {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();

                params.put("Content-Type", "application/json");

                return params;
            }
        };

        // Each attempt times out after 3000 ms, using Volley's default retry count and backoff
        // multiplier.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(3000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        // A new request queue is created on each call; the request goes into it at once.
        RequestQueue requestQueue = Volley.newRequestQueue(this);
        requestQueue.add(jsonObjectRequest);
    }

}
