/*
 * Shows one app category as a grid of icon cells and stores its members with ArrayHelper under the
 * category name passed as the "param" argument, each entry in the form APP_PACK//package//launch
 * name//app name. onAttach, onCreate and onCreateView must run in that order. They set the context
 * and screen width that every size is a percentage of, then the category name and long-press
 * runnable, and then either seed the list from an asset file or rebuild the grid through
 * loadCategory. A touch that stays still for 500 ms opens the app popup and starts a drag; onDrag
 * swaps or removes entries by the cells' view ids, saves the list and rebuilds the grid. The
 * options sheet adds apps through a checkbox list backed by AllAppsAdapter or deletes the whole
 * category.
 */
package zennotec.launcher.orbitui.ui.homefrags;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.DragEvent;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import zennotec.launcher.orbitui.R;
import zennotec.launcher.orbitui.ui.Constants;
import zennotec.launcher.orbitui.ui.PInfo;
import zennotec.launcher.orbitui.ui.customs.ArrayHelper;
import zennotec.launcher.orbitui.ui.customs.LaunchApp;
import zennotec.launcher.orbitui.ui.customs.MyBroadcast;
import zennotec.launcher.orbitui.ui.customs.MyPopUpWindow;
import zennotec.launcher.orbitui.ui.receivers.MyNotificationService;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.imageview.ShapeableImageView;
import com.nex3z.flowlayout.FlowLayout;

import in.myinnos.alphabetsindexfastscrollrecycler.IndexFastScrollRecyclerView;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

/**
 * The fragment is its own drag listener and is set on every cell and on the grid, so one onDrag
 * handles hovering, swapping and dropping for the whole page.
 */
public class CategoryContainer extends Fragment implements View.OnDragListener {

    /**
     * Grid that loadCategory empties and refills on every reload; its children carry ids equal to
     * their list index, not their child position, since hidden apps get no cell.
     */
    public FlowLayout flowLay;
    Animation translateAnimation;
    TextView cat_name , no_apps;
    Context context;
    Typeface typeface;
    /**
     * In-memory copy of the stored category list; each entry splits on "//" into index 1 package,
     * index 2 launch name and index 3 app name. loadCategory replaces it, and every change must be
     * saved back before the next reload.
     */
    public ArrayList<String> categoryApps;
    ArrayHelper arrayHelper;
    String parameter;
    /**
     * Static, so shared by every category page; set true when any drag starts and cleared when the
     * long-press runnable fires.
     */
    public static boolean drag_started = false;
    /**
     * Entries ticked in the add-apps dialog, in the same four-part form as categoryApps; a new
     * list is made each time the dialog opens.
     */
    ArrayList<String> appsToAddList;
    ConstraintLayout mainLay;
    ImageView cat_options;
    /**
     * Icon pack setting, read again at each reload and also handed to the add-apps list's icon
     * tasks.
     */
    String iconPackStr;
    int cal = 0;

    /**
     * Scratch collections reused by getAppsFromAllPackages and cleared at its start; the set drops
     * duplicate package names from the asset file.
     */
    HashSet<String> hashSet = new HashSet<String>();
    ArrayList<String> tempList = new ArrayList<>();

    /**
     * Builds entries for the installed packages in the given list, in the order of
     * AllAppsFrag.allAppsList rather than the list's own order, appends them to categoryApps,
     * saves and reloads. For example, a file listing b, a, b with both installed gives the set {a,
     * b} and one entry for each all-apps item of those packages, in all-apps order. Installed
     * packages absent from allAppsList get no entry.
     */
    private void getAppsFromAllPackages(Context context , String cName , ArrayList<String> pacakges){

        hashSet.clear();
        tempList.clear();
        for(int i = 0 ; i < pacakges.size() ; i++) {
            String pName = pacakges.get(i);

            if (Constants.isPackageExisted(context, pName)) {
                hashSet.add(pName);
            }
        }

        // None of the listed packages is installed: nothing is saved and only the empty notice
        // shows.
        if(hashSet.size()==0){
            no_apps.setVisibility(View.VISIBLE);
        }else{

            // Copied into a list only for the contains lookups while scanning all apps.
            List<String> list = new ArrayList<String>();
            list.addAll(hashSet);

            for(int i = 0 ; i < AllAppsFrag.allAppsList.size() ; i++){

                PInfo p = AllAppsFrag.allAppsList.get(i);
                if(list.contains(p.getPname())){

                    tempList.add(TAG_PACK + "//" + p.getPname() + "//" + p.getLaunchName() + "//" + p.getAppname());
                }
            }

            // Reached only from readFromFile, right after onCreateView made categoryApps a new
            // empty list, so this sets the initial contents.
            categoryApps.addAll(tempList);

            ArrayHelper arrayHelper = new ArrayHelper(context);
            arrayHelper.saveArray(parameter, categoryApps);
            Toast.makeText(context, context.getString(R.string.category_added), Toast.LENGTH_SHORT).show();

            // loadCategory reads the list back from storage, so the grid shows exactly what was
            // saved.
            loadCategory();
        }
    }


    /**
     * Reloads categoryApps from storage, drops entries whose package is no longer installed, saves
     * the pruned list, then rebuilds every cell from scratch. Every edit in this class ends here,
     * which is what keeps each cell's id equal to its entry's index.
     */
    private void loadCategory(){

        ArrayHelper arrayHelper = new ArrayHelper(context);
        categoryApps = new ArrayList<>();
        categoryApps.addAll(arrayHelper.getArray(parameter));

        iconPackStr = Constants.getIconPackStr(context);

        typeface = Constants.getTypeface(context);
        // Old cells go first so a reload never doubles the grid.
        flowLay.removeAllViews();

        Iterator<String> iterate1 = categoryApps.iterator();
        while (iterate1.hasNext()) {

            // Every stored entry must have the four-part form; index 1 is the package name.
            String packName = iterate1.next().split("//")[1];

            // Removing through the iterator avoids a ConcurrentModificationException while
            // pruning.
            if(!Constants.isPackageExisted(context, packName)){
                iterate1.remove();
            }
        }

        // The list is saved here, after uninstalled packages are dropped. Hidden apps stay in it
        // and are only skipped where cells are built, so they come back once they are unhidden.
        arrayHelper.saveArray(parameter, categoryApps);

        ArrayList<String> hiddenApps = Constants.getHiddenAppsList(context);

        // no_apps shows when no cell is built and is hidden again by the first cell.
        no_apps.setVisibility(View.VISIBLE);

        for(int i = 0 ; i < categoryApps.size() ; i++){

            String[] apps = categoryApps.get(i).split("//");

            String  pName = apps[1];
            if(hiddenApps.contains(pName)){
                continue;
            }
            no_apps.setVisibility(View.GONE);
            String lName = apps[2];
            String appName = apps[3];

            RelativeLayout rLay = new RelativeLayout(context);
            // Cell width is 25 % of the screen width. Multiplying before dividing keeps integer
            // math from truncating: with w = 1080, w * 25/100 is 270, whereas 25/100 alone would
            // be 0.
            rLay.setLayoutParams(new ViewGroup.LayoutParams(w * 25/100, FrameLayout.LayoutParams.WRAP_CONTENT));
            rLay.setGravity(Gravity.CENTER_HORIZONTAL);
            // The view id is the entry's index in the stored list categoryApps, hidden apps
            // included; onDrag and the popup's Remove use these ids with
            // Collections.swap and remove, so ids must match list order, which holds because every
            // change ends in a full reload.
            rLay.setId(i);
            rLay.setTag(STILL_VIEW);
            rLay.setOnDragListener(this);
            flowLay.addView(rLay);

            ShapeableImageView imageView = new ShapeableImageView(context);
            // Icon side is appIconSize percent of the width, 1080 * 16/100 = 172 px on a 1080 px
            // screen.
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(w * appIconSize/100 , w  * appIconSize/100);
            layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);

            Drawable drawable = Constants.getAppIcon(context, pName, lName, iconPackStr);

            imageView.setLayoutParams(layoutParams);
            imageView.setImageDrawable(drawable);
            Constants.setAdaptiveShape(context, imageView);
            rLay.addView(imageView);

            TextView textView = new TextView(context);
            RelativeLayout.LayoutParams tParam = new RelativeLayout.LayoutParams(w * 25/100 , FrameLayout.LayoutParams.WRAP_CONTENT);
            // A top margin of appIconSize + 2 percent, 194 px at w = 1080, puts the label just
            // below the 172 px icon inside the same RelativeLayout.
            tParam.setMargins(w * 1/100 , w *  (appIconSize + 2)/100 , w * 1/100 , w * 3/100);

            textView.setLayoutParams(tParam);
            textView.setGravity(Gravity.CENTER);
            textView.setMaxLines(1);
            textView.setText(appName);
            textView.setTextColor(Color.WHITE);
            textView.setTypeface(Constants.getTypeface(context));
            rLay.addView(textView);

            // Copy of the loop index for the listener; it equals the cell's id.
            int finalI = i;
            // Each touch first records this cell's package, launch name, index and view in shared
            // fields, because the delayed long-press runnable has no other way to know which cell
            // was pressed.
            rLay.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {

                    pNameGlobal = pName;
                    lNameGlobal = lName;
                    locationGLobal = finalI;
                    viewGlobal = rLay;

                    // Press: shrink the icon, arm the 500 ms long-press runnable and keep the raw
                    // screen point for the move check and the popup position.
                    if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                        startTime = System.currentTimeMillis();
                        touchedNow = true;

                        scaleAnimate(imageView, 1, .95f, 1, .95f);

                        if(touchedNow == true){
                            touchedNow = false;
                            oneSecondHandler.postDelayed(oneSecondRunnable, 500);
                        }

                        initialY = motionEvent.getRawY();
                        initialX = motionEvent.getRawX();
                    }

                    if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                        touchedNow = false;
                        scaleAnimate(imageView, .95f, 1, .95f, 1);
                        endtime = System.currentTimeMillis();

                        // A release before 500 ms counts as a tap and launches the app; the long
                        // press fires at 500 ms, so a later release only ends the hold.
                        if (endtime - startTime < 500) {
                            oneSecondHandler.removeCallbacks(oneSecondRunnable);

                            LaunchApp.launcheActivity(context, pName, lName, null, view);

                        }
                    }

                    // Moving more than 25 px from the press point on either axis disarms the long
                    // press; the drag itself only starts from the runnable.
                    if (motionEvent.getAction() == MotionEvent.ACTION_MOVE) {

                        float x = motionEvent.getRawX();
                        float y = motionEvent.getRawY();

                        float MAX_CLICK_DISTANCE = 25;
                        if (x > initialX + MAX_CLICK_DISTANCE || x < initialX - MAX_CLICK_DISTANCE) {
                            oneSecondHandler.removeCallbacks(oneSecondRunnable);
                        } else if (y > initialY + MAX_CLICK_DISTANCE || y < initialY - MAX_CLICK_DISTANCE) {
                            oneSecondHandler.removeCallbacks(oneSecondRunnable);
                        }
                    }

                    // Cancel disarms the long press and restores the icon size without launching.
                    if (motionEvent.getAction() == MotionEvent.ACTION_CANCEL) {
                        oneSecondHandler.removeCallbacks(oneSecondRunnable);
                        scaleAnimate(imageView, .95f, 1, .95f, 1);
                    }
                    // Returning true claims the whole gesture, so the later move, up and cancel
                    // events reach this listener.
                    return true;
                }
            });


            // The badge is added hidden to every cell and shown only when the notification setting
            // is "on" and the package is in MyNotificationService.notiCountsList.
            ImageView notiView = notiIcon();
            notiView.setVisibility(View.GONE);
            notiView.setTag("home_noti_icon");
            rLay.addView(notiView);

            if(Constants.isNotification(context).equalsIgnoreCase("on")){
                if(MyNotificationService.notiCountsList.contains(pName)){
                    notiView.setVisibility(View.VISIBLE);
                }else{
                    notiView.setVisibility(View.GONE);
                }
            }

        }

    }

    /**
     * Builds a square badge whose side is the notification size percent of the screen width,
     * pinned to the cell's end edge with a 3 % end margin.
     */
    private ImageView notiIcon(){

        ImageView notiIcon;
        notiIcon = new ImageView(context);
        RelativeLayout.LayoutParams lparams = new RelativeLayout.LayoutParams(w *  Constants.getNotificationSize(context)/100, w * Constants.getNotificationSize(context)/100);
        lparams.addRule(RelativeLayout.ALIGN_PARENT_END);
        lparams.setMargins(0,0,w * 3/100,0);

        notiIcon.setLayoutParams(lparams);
        notiIcon.setBackground(Constants.getNotificationIcon(context));

        return notiIcon;
    }

    /**
     * Inflates the page, wires the views, then fills the grid; it needs context and w from
     * onAttach and parameter from onCreate.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view1 = inflater.inflate(R.layout.cat_frag, container, false);

        // categoryApps is reset here; each page owns the list and grid that its onDrag and
        // loadCategory work on.
        categoryApps = new ArrayList<String>();
        typeface = Constants.getTypeface(context);
        iconPackStr = Constants.getIconPackStr(context);

        mainLay = view1.findViewById(R.id.mainlay);
        flowLay = view1.findViewById(R.id.flowLay);
        cat_name = view1.findViewById(R.id.cat_name);
        no_apps = view1.findViewById(R.id.no_apps);
        cat_options = view1.findViewById(R.id.cat_options);
        ArrayHelper arrayHelper = new ArrayHelper(context);
        ArrayList<String> apps = arrayHelper.getArray(parameter);

        // The grid listens for drags too, so drag events over the gaps between cells also reach
        // onDrag.
        flowLay.setOnDragListener(this);

        // Tapping empty space in the grid or on the page closes any open app popup.
        flowLay.setOnClickListener(
                new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        MyPopUpWindow.hidePopUpView();
                    }
                }
        );

        mainLay.setOnClickListener(
                new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        MyPopUpWindow.hidePopUpView();
                    }
                }
        );

        // An empty stored list means the category is seeded from its asset file; this also happens
        // again for a category whose apps were all removed.
        if(apps.size() == 0) {
            readFromFile();
        }else{
            loadCategory();
        }

        cat_name.setText(parameter);
        cat_name.setTypeface(Constants.getTypeface(context));
        cat_name.setTextColor(Color.WHITE);

        // Options sheet: one row opens the add-apps dialog, the other asks for confirmation and
        // deletes the category.
        cat_options.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {

                Typeface typeface = Constants.getTypeface(context);

                final BottomSheetDialog BDialog = new BottomSheetDialog(context);
                BDialog.setContentView(R.layout.category_edit_dialog);

                TextView cat_name = BDialog.findViewById(R.id.cat_name);
                TextView add_apps_text = BDialog.findViewById(R.id.add_apps_text);
                TextView remove_text = BDialog.findViewById(R.id.remove_text);

                cat_name.setText(parameter);

                cat_name.setTypeface(typeface);
                add_apps_text.setTypeface(typeface);
                remove_text.setTypeface(typeface);

                LinearLayout add_apps_lay = BDialog.findViewById(R.id.add_apps_lay);
                LinearLayout remove_category_lay = BDialog.findViewById(R.id.remove_category_lay);

                add_apps_lay.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        BDialog.dismiss();
                        addAppsToCCategory(parameter);
                    }
                });

                remove_category_lay.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        BDialog.dismiss();

                        Dialog dialog = new Dialog(context);
                        dialog.setContentView(R.layout.are_you_sure_dialog);
                        dialog.show();

                        TextView header_title = dialog.findViewById(R.id.header_title);
                        TextView okay_button = dialog.findViewById(R.id.okay_button);
                        TextView cancel_button = dialog.findViewById(R.id.cancel_button);

                        header_title.setTypeface(Constants.getTypeface(context));
                        okay_button.setTypeface(Constants.getTypeface(context));
                        cancel_button.setTypeface(Constants.getTypeface(context));

                        cancel_button.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                dialog.dismiss();
                            }
                        });

                        // Confirming deletes the stored category, asks MyBroadcast to reload the
                        // category page and switches the home screen back to all apps.
                        okay_button.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                dialog.dismiss();
                                Constants.removeCategory(context, parameter);
                                MyBroadcast.reloadCategoryPage(context);

                                AllAppsFrag.showAllAppsHideCategory();
                            }
                        });
                    }
                });

                BDialog.show();
            }
        });


        return view1;
    }

    /**
     * Reads the asset named after the category in lower case plus .txt, so "Games" reads
     * games.txt, splits it on commas into package names and hands them to getAppsFromAllPackages.
     */
    private void readFromFile(){

        ArrayList<String> list = new ArrayList<>();

        list.clear();
        String[] p = LoadData(parameter.toLowerCase()+".txt").split(",");
        for(int i = 0 ; i < p.length ; i++){
            list.add(p[i]);
        }

        getAppsFromAllPackages(context, parameter, list);
    }

    /**
     * Returns the asset file's contents as a string, or an empty string if opening or reading
     * throws. The buffer is sized by available() and filled by a single read call, and the bytes
     * are decoded with the default charset.
     */
    public String LoadData(String inFile) {
        String tContents = "";

        try {
            InputStream stream = context.getAssets().open(inFile);

            int size = stream.available();
            byte[] buffer = new byte[size];
            stream.read(buffer);
            stream.close();
            tContents = new String(buffer);

        } catch (IOException e) {
        }

        return tContents;
    }

    /**
     * Opens a dialog listing every app from AllAppsFrag.allAppsList with a checkbox; ticks collect
     * entries in appsToAddList, and Save merges them into the stored list and reloads the grid.
     * Closing without Save discards the ticks, because the next opening starts a new list.
     */
    void addAppsToCCategory(String cName){

        Dialog dialog = new Dialog(context);
        dialog.setContentView(R.layout.all_apps_selection);

        appsToAddList = new ArrayList<>();
        appsToAddList.clear();

        IndexFastScrollRecyclerView recyler_view = dialog.findViewById(R.id.recyler_view);
        recyler_view.setLayoutManager(new LinearLayoutManager(context));

        // Without the all-apps list the dialog shows no rows, and Save then adds nothing.
        if(AllAppsFrag.allAppsList != null) {

            AllAppsAdapter adapter = new AllAppsAdapter(context, AllAppsFrag.allAppsList, cName);
            recyler_view.setAdapter(adapter);
        }

        dialog.findViewById(R.id.save_button).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {

                ArrayHelper arrayHelper = new ArrayHelper(context);
                // Read fresh from storage rather than from the field, so the merge starts from
                // what is saved.
                ArrayList<String> categoryApps = arrayHelper.getArray(parameter);

                // Selected apps that are already in the category are not added a second time.
                appsToAddList.removeAll(categoryApps);
                // New apps are appended at the end in the order they were ticked.
                categoryApps.addAll(appsToAddList);

                arrayHelper.saveArray(parameter, categoryApps);
                appsToAddList.clear();
                loadCategory();
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * Keeps the context and the screen size in pixels; every width in this class is a percentage
     * of w, so it must be set before onCreateView builds any view.
     */
    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        this.context = context;

        w = getResources().getDisplayMetrics().widthPixels;
        h = getResources().getDisplayMetrics().heightPixels;

    }

    /**
     * Setup happens only when arguments are present, since the category name, the reload receiver
     * and the long-press runnable all hang on it.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            parameter = getArguments().getString("param");

            // Marks this page as the current category page when it is created.
            Constants.CURRENT_CATEGORY_PAGE = parameter;
            // Listens for the local "reload_page" broadcast until onDestroy unregisters it.
            LocalBroadcastManager.getInstance(context).registerReceiver(reload_page, new IntentFilter("reload_page"));

            arrayHelper = new ArrayHelper(context);

            oneSecondHandler = new Handler();
            // Runs 500 ms after a press that was neither released nor moved past 25 px: it opens
            // the popup for the pressed cell at the press point, then starts a drag of that cell.
            oneSecondRunnable = new Runnable() {
                @Override
                public void run() {

                    drag_started = false;

                    if(getActivity() != null){
                        // The popup's Remove edits the page named here, so it is this page.
                        Constants.CURRENT_CATEGORY_PAGE = parameter;
                        MyPopUpWindow.showPopApp(getActivity(), viewGlobal , viewGlobal.getId(), initialX, initialY, pNameGlobal, lNameGlobal, false, true , false);

                        View.DragShadowBuilder shadowBuilder = new MyDragShadowBuilder(viewGlobal);
                        // The pressed cell is passed as local state, so onDrag reads it back as
                        // draggedView; it is hidden and tagged DRAG_VIEW while the shadow follows
                        // the finger.
                        viewGlobal.startDrag(null, shadowBuilder, viewGlobal, 0);
                        viewGlobal.setVisibility(View.INVISIBLE);
                        viewGlobal.setTag(DRAG_VIEW);
                    }
                }
            };
        }
    }

    @Override
    public void onDestroy() {
        LocalBroadcastManager.getInstance(context).unregisterReceiver(reload_page);
        super.onDestroy();
    }

    /**
     * Each page holding this receiver rebuilds its grid from storage on a reload broadcast,
     * picking up changes saved by other code.
     */
    private BroadcastReceiver reload_page = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            loadCategory();
        }
    };

    /**
     * First drag point seen during a drag, used to tell a real move from a still hold; 0 means not
     * yet recorded, and both are reset on drop and on drag end.
     */
    float orignalPointX = 0;
    float orignalPointY = 0;

    /**
     * Tags give each view its role: STILL_VIEW cells are targets, the cell tagged DRAG_VIEW is the
     * one being carried, and a view tagged TAG_REMOVER deletes on drop. The tags are compared with
     * ==, which matches because the cells are tagged with these same string fields and Java
     * interns string literals.
     */
    @Override
    public boolean onDrag(View view, DragEvent dragEvent) {

        int dragAction = dragEvent.getAction();
        final View draggedView = (View) dragEvent.getLocalState();

        switch (dragAction) {

            // signal for the start of a drag and drop operation.
            case DragEvent.ACTION_DRAG_STARTED:

                drag_started = true;
                break;

            // the drag point has entered the bounding box of the View
            case DragEvent.ACTION_DRAG_ENTERED:

                // Hovering over another cell slides that cell onto the carried cell's empty slot
                // as a preview of the swap.
                if(view.getTag() == STILL_VIEW && draggedView.getTag() == DRAG_VIEW){
                    gotoDraggedViewLocation(draggedView, draggedView, view);
                }

                if(draggedView.getTag() == DRAG_VIEW && view.getTag() == TAG_REMOVER){
                    ((ImageView) view).getDrawable().setColorFilter(Color.RED, PorterDuff.Mode.MULTIPLY);
                }

                break;

            // signal to us that the drag point has moved, but still
            // is within the bounding box of the same View
            case DragEvent.ACTION_DRAG_LOCATION:

                if(orignalPointX == 0){
                    orignalPointX = dragEvent.getX();
                }

                if(orignalPointY == 0){
                    orignalPointY = dragEvent.getY();
                }

                // The hide threshold is 2 % of the width in integer math, 1080 * 2/100 = 21 px.
                // Once the drag point leaves that distance from the first point on either axis the
                // popup closes, so a hold without moving keeps it open.
                float dis = w * 2/100;

                Log.e("locc", dragEvent.getX() + "  " + dragEvent.getY());

                if(dragEvent.getX() > orignalPointX + dis || dragEvent.getX() < orignalPointX - dis || dragEvent.getY() > orignalPointY + dis || dragEvent.getY() < orignalPointY - dis){

                    MyPopUpWindow.hidePopUpView();
                }

                break;

            // the drag point has exited the bounding box of the View
            case DragEvent.ACTION_DRAG_EXITED:

                // Leaving the cell plays the preview back to its own place.
                if(view.getTag() == STILL_VIEW && draggedView.getTag() == DRAG_VIEW){
                    comeBackToStillView(draggedView, draggedView, view);
                }

                if(draggedView.getTag() == DRAG_VIEW && view.getTag() == TAG_REMOVER){
                    ((ImageView) view).getDrawable().setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);
                }

                break;

            // the dragged view was dropped on this view
            case DragEvent.ACTION_DROP:

                orignalPointX = 0;
                orignalPointY = 0;

                if(view.getTag() == STILL_VIEW && draggedView.getTag() == DRAG_VIEW){
                    // Ids are list indices, so this exchanges the two entries; dropping the cell
                    // with id 0 on the cell with id 3 puts entry 3 first and entry 0 fourth.
                    // Retagging the carried cell STILL_VIEW keeps DRAG_ENDED from making it
                    // visible, since the reload replaces it anyway.
                    Collections.swap(categoryApps , view.getId(),  draggedView.getId());
                    draggedView.setTag(STILL_VIEW);

                    arrayHelper.saveArray(parameter, categoryApps);
                    loadCategory();
                }

                if(draggedView.getTag() == DRAG_VIEW && view.getTag() == TAG_REMOVER){
                    // getId returns an int, so this calls remove(int) and drops the entry at that
                    // index rather than searching by value.
                    categoryApps.remove(draggedView.getId());
                    arrayHelper.saveArray(parameter, categoryApps);
                    loadCategory();
                }

                break;

            // the drag and drop operation has ended
            case DragEvent.ACTION_DRAG_ENDED:

                orignalPointX = 0;
                orignalPointY = 0;

                // Posted so it runs after the current drag dispatch; a cell still tagged DRAG_VIEW
                // took part in no swap, so it is shown again and becomes a normal target.
                draggedView.post(new Runnable() {
                    public void run() {

                        if(draggedView.getTag() == DRAG_VIEW){
                            draggedView.setVisibility(View.VISIBLE);
                            draggedView.setTag(STILL_VIEW);
                        }

                    }
                });

                break;
            default:
                break;
        }

        return true;
    }

    /**
     * Scales the view about its centre over 300 ms; the touch listener uses 1 to 0.95 on press and
     * 0.95 to 1 on release or cancel.
     */
    void scaleAnimate(View view, float fromX, float toX, float fromY, float toY) {

        ScaleAnimation scaleAnimation = new ScaleAnimation(fromX, toX, fromY, toY,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        scaleAnimation.setDuration(300);
        // setFillAfter keeps the icon at its end scale, so a pressed icon stays at 95 % until the
        // up or cancel animation brings it back.
        scaleAnimation.setFillAfter(true);
        scaleAnimation.setFillEnabled(true);
        view.startAnimation(scaleAnimation);
    }

    /**
     * Lists every app with a checkbox for the add-apps dialog and feeds the fast-scroll index
     * letters through SectionIndexer; checking or unchecking edits the fragment's appsToAddList.
     */
    public class AllAppsAdapter extends RecyclerView.Adapter<AllAppsAdapter.MyViewHolder> implements SectionIndexer {

        private List<PInfo> appsInfos;
        private Context context;
        private String cat_name;
        private ArrayList<Integer> mSectionPositions;

        public AllAppsAdapter(Context context, ArrayList<PInfo> appsInfos, String cName) {
            this.appsInfos = appsInfos;
            this.context = context;
            this.cat_name = cName;
        }

        public class MyViewHolder extends RecyclerView.ViewHolder {

            public ShapeableImageView app_icon;
            public TextView app_name;
            public LinearLayout single_list;
            public CheckBox checkBox;

            public MyViewHolder(View view) {

                super(view);

                app_icon = view.findViewById(R.id.app_icon);
                app_name = view.findViewById(R.id.app_name);
                single_list = view.findViewById(R.id.single_list);
                checkBox = view.findViewById(R.id.checkBox);

                // Uses the fragment's typeface and the home icon size, a percentage of w.
                app_name.setTypeface(typeface);

                int iconSize = Constants.getHomeAppSize(context) * w/100;
                LinearLayout.LayoutParams parm = new LinearLayout.LayoutParams(iconSize, iconSize);
                app_icon.setLayoutParams(parm);
                Constants.setAdaptiveShape(context, app_icon);
            }
        }

        /**
         * Reads mSectionPositions, which getSections fills, so getSections must run first.
         */
        @Override
        public int getPositionForSection(int sectionIndex) {
            return mSectionPositions.get(sectionIndex);
        }

        /**
         * Reports section 0 for every position.
         */
        @Override
        public int getSectionForPosition(int i) {
            return 0;
        }

        /**
         * Collects the upper-cased first letter of each name once, recording the first position
         * where it appears. For names Alarm, Atlas and Books this gives sections A and B at
         * positions 0 and 2. Each empty name adds its own "##" section at its position.
         */
        @Override
        public Object[] getSections() {

            List<String> sections = new ArrayList<>(26);
            mSectionPositions = new ArrayList<>(26);

            if(appsInfos != null) {

                if (appsInfos.size() > 0) {

                    for (int i = 0, size = appsInfos.size(); i < size; i++) {

                        if (appsInfos.get(i).getAppname().length() > 0) {

                            String section = String.valueOf(appsInfos.get(i).getAppname().charAt(0)).toUpperCase();
                            if (!sections.contains(section)) {
                                sections.add(section);
                                mSectionPositions.add(i);
                            }
                        } else {
                            String section = "##";
                            sections.add(section);
                            mSectionPositions.add(i);
                        }
                    }

                    return sections.toArray(new String[0]);
                } else {
                    return new String[0];
                }
            }else{
                return new String[0];
            }
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Returning the position makes every row its own view type, so a holder is only reused for
         * the same row and a ticked box stays with its app.
         */
        @Override
        public int getItemViewType(int position) {
            return position;
        }

        @Override
        public void onBindViewHolder(final MyViewHolder holder, final int position) {

            final PInfo c = appsInfos.get(position);
            final String pname = c.getPname();
            final String lname = c.getLaunchName();
            final String appName = c.getAppname();

            // Each bind starts a background task for the icon; because rows do not share holders,
            // the result lands on this row's image view.
            new setImage(context, pname, lname, iconPackStr, holder.app_icon).execute();

            holder.app_name.setText(c.getAppname());
            // A new listener replaces the old one on each bind; ticking adds the four-part entry
            // and unticking removes one equal entry.
            holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {

                    if(checked) {
                        String tag = TAG_PACK + "//" + pname + "//" + lname + "//" + appName;
                        appsToAddList.add(tag);
                    }else{
                        String tag = TAG_PACK + "//" + pname + "//" + lname + "//" + appName;
                        appsToAddList.remove(tag);
                    }
                }
            });

        }

        @Override
        public int getItemCount() {
            return appsInfos.size();
        }

        @NonNull
        @Override
        public AllAppsAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, final int viewType) {

            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.app_single_linear_selection, parent, false);
            return new CategoryContainer.AllAppsAdapter.MyViewHolder(view);
        }
    }

    /**
     * Fetches an app icon off the main thread in doInBackground and sets it on the image view in
     * onPostExecute, which runs on the main thread.
     */
    private class setImage extends AsyncTask<String, Void, String> {

        Drawable icon;
        Context context;
        String pname , lname , iconPackStr;
        ImageView imageView;
        private setImage(Context context, String pname, String lname, String iconPackStr, ImageView imageView) {
            this.context = context;
            this.pname = pname;
            this.lname = lname;
            this.iconPackStr = iconPackStr;
            this.imageView = imageView;
        }
        @Override
        protected void onPreExecute() {

        }
        @Override
        protected String doInBackground(String... params) {
            icon = Constants.getAppIcon(context, pname, lname, iconPackStr);
            return null;
        }

        @Override
        protected void onProgressUpdate(Void... values) {

        }

        @Override
        protected void onPostExecute(String e) {
            imageView.setImageDrawable(icon);
        }
    }

    /**
     * Called with v and startView both the carried cell, so startX and startY are 0 and the
     * offsets reduce to the carried cell's position minus the target's. The target animates from
     * that offset back to 0 over 200 ms, undoing gotoDraggedViewLocation.
     */
    void comeBackToStillView(View v, View startView, View targetView) {

        int[] viewA = new int[2];
        startView.getLocationInWindow(viewA);

        final int[] viewB = new int[2];
        v.getLocationInWindow(viewB);

        int startX = viewA[0] - viewB[0];
        int startY = viewA[1] - viewB[1];

        int[] locationB = new int[2];
        targetView.getLocationInWindow(locationB);

        int endX = locationB[0] - viewB[0];
        int endY = locationB[1] - viewB[1];

        translateAnimation = new TranslateAnimation(Animation.ABSOLUTE, (startX - endX), Animation.ABSOLUTE,
                0, Animation.ABSOLUTE, (startY - endY), Animation.ABSOLUTE, 0);
        translateAnimation.setDuration(200);
        translateAnimation.setFillAfter(true);
        targetView.startAnimation(translateAnimation);
    }

    /**
     * Slides targetView by the carried cell's position minus its own. With the carried cell at x =
     * 0 and the target at x = 270, endX is 270 and the end offset is -270, so the target moves
     * left onto the empty slot and fill-after holds it there until the exit animation.
     */
    void gotoDraggedViewLocation(View v, View startView, View targetView) {

        int[] viewA = new int[2];
        startView.getLocationInWindow(viewA);

        final int[] viewB = new int[2];
        v.getLocationInWindow(viewB);

        int startX = viewA[0] - viewB[0];
        int startY = viewA[1] - viewB[1];

        int[] locationB = new int[2];
        targetView.getLocationInWindow(locationB);

        int endX = locationB[0] - viewB[0];
        int endY = locationB[1] - viewB[1];

        translateAnimation = new TranslateAnimation(0, (startX - endX), 0,
                (startY - endY));
        translateAnimation.setDuration(200);
        translateAnimation.setFillEnabled(true);
        translateAnimation.setFillAfter(true);
        translateAnimation.setFillEnabled(true);
        targetView.startAnimation(translateAnimation);
    }

    private static class MyDragShadowBuilder extends View.DragShadowBuilder {

        // Defines the constructor for myDragShadowBuilder
        public MyDragShadowBuilder(View v) {

            // Stores the View parameter passed to myDragShadowBuilder.
            super(v);
        }

        /**
         * Target shadow size, set in onProvideShadowMetrics, which the system calls before
         * onDrawShadow.
         */
        private Point mScaleFactor;

        @Override
        public void onDrawShadow(Canvas canvas) {

            // Scale from view size to shadow size; a 270 by 300 view gets a 405 by 450 shadow, a
            // factor of 1.5 on both axes.
            float sx = (float) mScaleFactor.x / getView().getWidth();
            float sy = (float) mScaleFactor.y / getView().getHeight();
            canvas.scale(sx, sy);
            getView().draw(canvas);
        }

        // Defines a callback that sends the drag shadow dimensions and touch point back to the
        // system.
        @Override
        public void onProvideShadowMetrics (Point size, Point touch) {
            // Defines local variables
            int width;
            int height;

            // Sets the width of the shadow to one and a half times the width of the original View
            width = getView().getWidth() + (getView().getWidth())/2 ;

            // Sets the height of the shadow to one and a half times the height of the original View
            height = getView().getHeight() + (getView().getHeight())/2 ;

            mScaleFactor = new Point(width , height);

            // Sets the size parameter's width and height values. These get back to the system
            // through the size parameter.
            size.set(width, height);

            // Sets the touch point's position to be in the middle of the drag shadow
            touch.set(width / 2, height / 2);
        }
    }

    /**
     * Screen height and width in pixels, set in onAttach.
     */
    int h;
    int w;
    /**
     * Prefix of every stored entry; the strings after it mark cell roles for onDrag.
     */
    String TAG_PACK = "APP_PACK";
    String TAG_REMOVER = "TAG_REMOVER";
    String STILL_VIEW = "CAT_STILL_VIEW";
    String DRAG_VIEW = "CAT_DRAG_VIEW";
    /**
     * Raw screen coordinates of the last press, used for the move threshold and the popup
     * position.
     */
    float initialX , initialY;
    Handler oneSecondHandler;
    Runnable oneSecondRunnable;
    /**
     * Press and release times; a gap under 500 ms counts as a tap.
     */
    long startTime;
    long endtime;
    boolean touchedNow = false;
    /**
     * Cell last touched, filled by the touch listener and read by the long-press runnable.
     */
    String pNameGlobal = "";
    String lNameGlobal = "";
    int locationGLobal = 0;
    View viewGlobal = null;

    /**
     * Icon size as a percentage of the screen width.
     */
    int appIconSize = 16;
}
