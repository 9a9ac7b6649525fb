/*
 * Shows the user's hosted app widgets as a scrolling list and lets them add, remove, reorder and
 * resize those widgets. The list is a persisted string array read and written through ArrayHelper
 * under the key widgetPageList, and each entry holds an app widget id and, after a resize, a size
 * label. onAttach records the screen size, onCreate registers two local broadcast receivers, and
 * onCreateView inflates the page, tints its decor and builds the adapter through loadHome. A popup
 * menu starts either the provider picker, where the chosen widget is bound and createWidget
 * appends it, or edit mode, a static flag that makes each bound row show remove, move and resize
 * controls. Every edit writes the list back and replaces the adapter.
 */
package zennotec.launcher.orbitui.ui.homefrags;

import android.app.Activity;
import android.app.Dialog;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import zennotec.launcher.orbitui.R;
import zennotec.launcher.orbitui.ui.Constants;
import zennotec.launcher.orbitui.ui.MyApplication;
import zennotec.launcher.orbitui.ui.customs.ArrayHelper;
import zennotec.launcher.orbitui.ui.customs.MyPopUpWindow;
import zennotec.launcher.orbitui.ui.widgets.WidgetView;

import cdflynn.android.library.turn.TurnLayoutManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class WidgetPage extends Fragment {
    Context context;
    /**
     * Screen width and height in pixels, set in onAttach; most sizes on this page are percentages
     * of these two values.
     */
    int w,h;
    /**
     * Static so the static applyChanges can reach these views from a broadcast or from other
     * classes; findViews reassigns them each time the view is inflated.
     */
    public static ImageView gola_center_left,outer_line_gola_left,chakka,utils_click_lay,util_widgets;

    /**
     * Passed to startActivityForResult for the bind-permission screen and matched again in
     * onActivityResult.
     */
    int WIDGET_SELECTOR_REQUEST_CODE = 2023;
    /**
     * In-memory copy of the persisted widget list, built by joining segments with "//":
     * Constants.TAG_WIDGET, the app widget id, and optionally a size label. The edit handlers
     * change this list, then save it.
     */
    ArrayList<String> widgetListArray=new ArrayList<>();;
    public static String widgetPageList="widget_page";
    ArrayHelper arrayHelper;
    RecyclerView recyclerView;
    RelativeLayout prLay;
    WidgetsAdapter widgetsAdapter;
    static public PopupWindow popupWindowApp;
    Typeface typeface;
    /**
     * Read by onBindViewHolder to show or hide the edit controls; the edit menu item sets it and
     * the "edit_mode_off" broadcast clears it.
     */
    public static boolean editModeOn;
    /**
     * Height of one popup menu row as a percent of screen height; with two rows and h = 2000 the
     * popup is 2 * (6 * 2000 / 100) = 240 px tall.
     */
    public static int box_height = 6;

    /**
     * Clears edit mode and rebinds every row so the controls hide; it relies on loadHome having
     * already created widgetsAdapter.
     */
    private BroadcastReceiver editModeOffReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context ctx, Intent intent) {
            editModeOn=false;
            widgetsAdapter.notifyDataSetChanged();
        }
    };


    /**
     * Re-tints the decor views whenever a "widget_apply_change" broadcast arrives.
     */
    private BroadcastReceiver widgetApplyChanges = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context ctx, Intent intent) {
            applyChanges(ctx);
        }
    };

    /**
     * MULTIPLY blends each drawable's pixels with the theme colour. Only gola_center_left is
     * checked because findViews assigns all the tinted views together.
     */
    public static void applyChanges(Context ctx) {
        if(gola_center_left!=null && ctx!=null) {
            gola_center_left.getDrawable().setColorFilter(Constants.primeColor(ctx), PorterDuff.Mode.MULTIPLY);
            outer_line_gola_left.getDrawable().setColorFilter(Constants.secondColor(ctx), PorterDuff.Mode.MULTIPLY);
            chakka.getBackground().setColorFilter(Constants.accentColor(ctx), PorterDuff.Mode.MULTIPLY);
        }

    }

    public WidgetPage() {}

    /**
     * Width of every widget row as a percent of screen width; for w = 1080 a row is 756 px wide.
     */
    int widgetWidth = 70;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        w=getResources().getDisplayMetrics().widthPixels;
        h=getResources().getDisplayMetrics().heightPixels;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // The receivers are registered here and removed in onDestroy, so they last for the
        // fragment's whole life rather than only while its view exists.
        super.onCreate(savedInstanceState);
        LocalBroadcastManager.getInstance(context).registerReceiver(editModeOffReceiver, new IntentFilter("edit_mode_off"));
        LocalBroadcastManager.getInstance(context).registerReceiver(widgetApplyChanges, new IntentFilter("widget_apply_change"));
    }

    @Override
    public void onDestroy() {
        LocalBroadcastManager.getInstance(context).unregisterReceiver(editModeOffReceiver);
        LocalBroadcastManager.getInstance(context).unregisterReceiver(widgetApplyChanges);
        super.onDestroy();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.widget_page, container, false);
        arrayHelper = new ArrayHelper(context);
        // findViews must run first: the translation and applyChanges below use the static views it
        // assigns.
        findViews(view);
        // Moves chakka one full screen width to the right, which places it just past the right
        // edge.
        chakka.setTranslationX(w);
        applyChanges(context);

        utils_click_lay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Anchors the menu at 85% of the width and 55% of the height; showWidgetPopUp
                // shifts it back when it would overflow the screen.
                showWidgetPopUp(getActivity(), util_widgets, w*85/100,h*55/100);
            }
        });

        loadHome();

        return view;
    }

    /**
     * Rereads the saved list and replaces the adapter. If the widget manager or host is missing,
     * no adapter is built and the list stays as it was.
     */
    private void loadHome(){
        typeface= Constants.getTypeface(context);
        widgetListArray = arrayHelper.getArray(widgetPageList);
        if(MyApplication.mAppWidgetManager!=null && MyApplication.mAppWidgetHost!=null) {
            recyclerView.removeAllViews();
            widgetsAdapter = new WidgetsAdapter(context, widgetListArray);
            recyclerView.setAdapter(widgetsAdapter);
            // The fourth argument, w + 70% of w, is 1836 px when w = 1080. It is the radius of the
            // curve that TurnLayoutManager lays the rows along, anchored to the end edge.
            recyclerView.setLayoutManager(new TurnLayoutManager(context, Gravity.END,1, w + w * 70 / 100,0,false));
        }
    }

    /**
     * Binds each saved entry to a freshly created host view, and in edit mode wires the controls
     * that rewrite widgetListArray.
     */
    public class WidgetsAdapter extends RecyclerView.Adapter<WidgetsAdapter.MyViewHolder>{

        private ArrayList<String> widgetsArrayList;
        private Context context;

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Returning the position makes every row its own view type, so a holder is never recycled
         * into another position. A rebind of the same holder (e.g. edit mode on or off) replaces
         * the host view that onBindViewHolder added before.
         */
        @Override
        public int getItemViewType(int position) {
            return position;
        }

        /**
         * Caches the row's container, divider and edit controls from widgets_adapter_single.
         */
        public class MyViewHolder extends RecyclerView.ViewHolder{

            public RelativeLayout widgetContainer;
            public View lineView;
            public ImageView remove_image,goUp,goDown,resize_image;
            public RelativeLayout mainLay;
            public LinearLayout up_down_lay,remove_resize_lay;

            public MyViewHolder(View view) {
                super(view);
                widgetContainer = view.findViewById(R.id.widgetContainer);
                lineView = view.findViewById(R.id.line_view);
                remove_image = view.findViewById(R.id.remove_image);
                mainLay = view.findViewById(R.id.mainlay);
                up_down_lay = view.findViewById(R.id.up_down_lay);
                goUp = view.findViewById(R.id.go_up);
                goDown = view.findViewById(R.id.go_down);
                resize_image = view.findViewById(R.id.resize_image);
                remove_resize_lay = view.findViewById(R.id.remove_resize_lay);
            }
        }

        public WidgetsAdapter(Context context, ArrayList<String> widgetsArrayList) {
            this.widgetsArrayList = widgetsArrayList;
            this.context = context;
        }

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.widgets_adapter_single, parent, false);

            return new MyViewHolder(view);
        }

        @Override
        public void onBindViewHolder(final MyViewHolder holder, final int position) {

            // Segment 1 is the numeric widget id and an optional segment 2 is the size. For
            // example, "TAG//42//large" gives id 42 and a height of 22% of the screen; a
            // non-numeric id throws in parseInt.
            String widgetId[] = widgetsArrayList.get(position).split("//");
            final String appWidgetId = widgetId[1];

            int wid_id_ = Integer.parseInt(appWidgetId);

            // The provider info comes from the manager for the stored id. The cast requires the
            // host to return WidgetView instances.
            AppWidgetProviderInfo awpi = MyApplication.mAppWidgetManager.getAppWidgetInfo(wid_id_);

            WidgetView hostView = (WidgetView) MyApplication.mAppWidgetHost.createView(context.getApplicationContext(), wid_id_, awpi);
            hostView.setAppWidget(wid_id_, awpi);
            hostView.setLayoutParams(new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

            // The container is cleared first because rebinding the same holder would otherwise
            // stack a second host view on the old one.
            holder.widgetContainer.removeAllViews();
            holder.widgetContainer.addView(hostView);

            // Row height as a percent of screen height. The default of 12 also covers a missing or
            // unknown label; with h = 2000, "extra large" gives 700 px.
            int size=12;
            if(widgetId.length==3){
                String wid_size=widgetId[2];

                if(wid_size.equalsIgnoreCase("small")){
                    size=12;
                }else if(wid_size.equalsIgnoreCase("medium")){
                    size=17;
                }else if(wid_size.equalsIgnoreCase("large")){
                    size=22;
                }else if(wid_size.equalsIgnoreCase("extra large")){
                    size=35;
                }

            }

            RelativeLayout.LayoutParams lp_=new RelativeLayout.LayoutParams(w*widgetWidth/100,h*size/100);
            // A top margin of 1% of the height separates consecutive rows.
            lp_.setMargins(0,h/100,0,0);
            holder.widgetContainer.setLayoutParams(lp_);

            // Divider under the widget, w/200 px thick (5 px for w = 1080), placed below the
            // container by its layout id.
            RelativeLayout.LayoutParams lp=new RelativeLayout.LayoutParams(w*widgetWidth/100,w/200);
            lp.addRule(RelativeLayout.BELOW,holder.widgetContainer.getId());
            holder.lineView.setLayoutParams(lp);

            if(editModeOn){
                holder.remove_resize_lay.setVisibility(View.VISIBLE);
                holder.remove_image.setVisibility(View.VISIBLE);

                holder.remove_image.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Slides the row off to the left by a full screen width, and only updates
                        // the data after the animation ends.
                        holder.mainLay.animate().translationX(-w).withEndAction(new Runnable() {
                            @Override
                            public void run() {
                                // Removes the entry, frees the id in the widget host and saves the
                                // list. A new adapter is then built so every row is bound again
                                // and each listener's captured position matches the list.
                                widgetListArray.remove(position);
                                MyApplication.mAppWidgetHost.deleteAppWidgetId(wid_id_);
                                arrayHelper.saveArray(widgetPageList, widgetListArray);
                                recyclerView.removeAllViews();
                                widgetsAdapter = new WidgetsAdapter(context, widgetListArray);
                                recyclerView.setAdapter(widgetsAdapter);
                            }
                        });
                    }
                });

                holder.up_down_lay.setVisibility(View.VISIBLE);
                // The first row has no up arrow and the last row has no down arrow, so a swap
                // never goes out of range.
                if(position==0){
                    holder.goUp.setVisibility(View.GONE);
                }
                if(position==widgetListArray.size()-1){
                    holder.goDown.setVisibility(View.GONE);
                }

                holder.goUp.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if(position!=0) {
                            // Exchanges this entry with the one above, e.g. position 2 with 1,
                            // then saves and rebuilds. The down handler mirrors this with position
                            // + 1.
                            Collections.swap(widgetListArray, position, (position - 1));
                            arrayHelper.saveArray(widgetPageList, widgetListArray);
                            recyclerView.removeAllViews();
                            widgetsAdapter = new WidgetsAdapter(context, widgetListArray);
                            recyclerView.setAdapter(widgetsAdapter);
                        }
                    }
                });

                holder.goDown.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if(position!=widgetListArray.size()-1) {
                            Collections.swap(widgetListArray, position, (position + 1));
                            arrayHelper.saveArray(widgetPageList, widgetListArray);
                            recyclerView.removeAllViews();
                            widgetsAdapter = new WidgetsAdapter(context, widgetListArray);
                            recyclerView.setAdapter(widgetsAdapter);
                        }
                    }
                });

                holder.resize_image.setVisibility(View.VISIBLE);
                // Both control groups get the same rounded, semi-transparent light panel with a
                // dark stroke w/200 px wide and corners of 3% of the width.
                GradientDrawable gd = new GradientDrawable();
                gd.setColor(Color.parseColor("#99efefef"));
                gd.setCornerRadius(w*3/100);
                gd.setStroke(w/200, Color.parseColor("#222222"));
                holder.remove_resize_lay.setBackground(gd);

                GradientDrawable gd2 = new GradientDrawable();
                gd2.setColor(Color.parseColor("#99efefef"));
                gd2.setCornerRadius(w*3/100);
                gd2.setStroke(w/200, Color.parseColor("#222222"));
                holder.up_down_lay.setBackground(gd2);

                // Steps the size label through small, medium, large, extra large and back to
                // small. An unknown label becomes small, and an entry with no label becomes
                // medium. The entry is rebuilt with the Constants.TAG_WIDGET prefix and put back
                // at the same index.
                holder.resize_image.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        String widgetId[]=widgetListArray.get(position).split("//");
                        if(widgetId.length==3){
                            String widgetSize_=widgetId[2];
                            String size="small";
                            if(widgetSize_.equalsIgnoreCase("small")){
                                size="medium";
                            }else if(widgetSize_.equalsIgnoreCase("medium")){
                                size="large";
                            } else if(widgetSize_.equalsIgnoreCase("large")){
                                size="extra large";
                            } else if(widgetSize_.equalsIgnoreCase("extra large")){
                                size="small";
                            }
                            String wid_id=Constants.TAG_WIDGET + "//" +appWidgetId+"//"+size;
                            widgetListArray.remove(position);
                            widgetListArray.add(position, wid_id);
                            arrayHelper.saveArray(widgetPageList, widgetListArray);
                            recyclerView.removeAllViews();
                            widgetsAdapter = new WidgetsAdapter(context, widgetListArray);
                            recyclerView.setAdapter(widgetsAdapter);
                        }else{
                            String wid_id=Constants.TAG_WIDGET + "//" +appWidgetId+"//medium";
                            widgetListArray.remove(position);
                            widgetListArray.add(position, wid_id);
                            arrayHelper.saveArray(widgetPageList, widgetListArray);
                            recyclerView.removeAllViews();
                            widgetsAdapter = new WidgetsAdapter(context, widgetListArray);
                            recyclerView.setAdapter(widgetsAdapter);
                        }

                    }
                });

            }else{
                // Outside edit mode all controls are hidden, so a rebind after the flag clears
                // removes them from view.
                holder.remove_image.setVisibility(View.GONE);
                holder.up_down_lay.setVisibility(View.GONE);
                holder.resize_image.setVisibility(View.GONE);
                holder.remove_resize_lay.setVisibility(View.GONE);
            }

        }

        @Override
        public int getItemCount() {
            return widgetsArrayList.size();
        }
    }

    /**
     * Reads the list from storage, not from widgetListArray, then appends the id without a size
     * label so the row shows at the default 12% height, saves, and reloads the page.
     */
    void createWidget(int appWidgetId) {
        ArrayList<String> widgetListArray_ = arrayHelper.getArray(widgetPageList);
        String widgetId = Constants.TAG_WIDGET + "//" + appWidgetId ;
        widgetListArray_.add(widgetId);
        arrayHelper.saveArray(widgetPageList, widgetListArray_);
        loadHome();
    }

    /**
     * Called from onCreateView before any use of these views; it also replaces the static
     * references shared with applyChanges.
     */
    void findViews(View view){
        chakka=view.findViewById(R.id.chakka);

        gola_center_left=view.findViewById(R.id.gola_center_left);
        outer_line_gola_left=view.findViewById(R.id.outer_line_gola_left);
        util_widgets=view.findViewById(R.id.util_widgets);
        utils_click_lay=view.findViewById(R.id.utils_click_lay);

        recyclerView=view.findViewById(R.id.recyclerView);

        prLay=view.findViewById(R.id.prLay);
    }


    /**
     * Builds a dialog listing every installed widget provider with its preview, icon and label;
     * tapping a row binds a new widget id to that provider.
     */
    void loadAllWidgets(Context context) {

        final int screenWidth = context.getResources().getDisplayMetrics().widthPixels;
        final int screenHeight = context.getResources().getDisplayMetrics().heightPixels;

        final Dialog dialog = new Dialog(context);
        dialog.setContentView(R.layout.load_widgets_container);
        final LinearLayout main_container = dialog.findViewById(R.id.main_container);
        TextView widgetText = dialog.findViewById(R.id.widgetText);
        widgetText.setTypeface(Constants.getTypeface(context));
        // The dialog is shown before its rows are added. If the manager is null it stays empty.
        dialog.show();

        if (MyApplication.mAppWidgetManager != null) {

            final List<AppWidgetProviderInfo> providerInfoList = MyApplication.mAppWidgetManager.getInstalledProviders();
            try {
                // The comparator compares its second argument to its first, which sorts labels in
                // descending order; the reverse below turns that into ascending order. For "Clock"
                // and "Alarm", the sort gives Clock, Alarm and the reverse gives Alarm, Clock. A
                // failed sort is ignored and the reverse still runs.
                Collections.sort(providerInfoList, new Comparator<AppWidgetProviderInfo>() {
                    @Override
                    public int compare(AppWidgetProviderInfo appWidgetProviderInfo_, AppWidgetProviderInfo appWidgetProviderInfo) {
                        return appWidgetProviderInfo.loadLabel(context.getPackageManager()).compareToIgnoreCase(appWidgetProviderInfo_.loadLabel(context.getPackageManager()));
                    }
                });
            } catch (Exception ignored) {
            }
            Collections.reverse(providerInfoList);

            for (int itemIndex = 0; itemIndex < providerInfoList.size(); itemIndex++) {
                // A final copy of the index so the click listener can look up this row's provider.
                final int itemIndex_ = itemIndex;
                AppWidgetProviderInfo appWidgetProviderInfo = providerInfoList.get(itemIndex);
                Log.e("app_widgets_previewImage", appWidgetProviderInfo.provider + "");
                Drawable previewImage = appWidgetProviderInfo.loadPreviewImage(context, 0);
                String appName = appWidgetProviderInfo.loadLabel(context.getPackageManager());

                Drawable icon = appWidgetProviderInfo.loadIcon(context, DisplayMetrics.DENSITY_DEFAULT);

                RelativeLayout widget_holder = new RelativeLayout(context);
                // Row layout as fractions of the screen width: the row is 90%, the icon a 12%
                // square with 3% margins, and the label 18% in from the left and 7% down. The
                // preview is 80% wide and 15% of the height tall, with 15% of the width above it.
                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(screenWidth * 90 / 100, ViewGroup.LayoutParams.WRAP_CONTENT);
                widget_holder.setLayoutParams(lp);

                final ImageView iconImage = new ImageView(context);
                final RelativeLayout.LayoutParams iconParam = new RelativeLayout.LayoutParams(screenWidth * 12 / 100, screenWidth * 12 / 100);
                iconParam.setMargins(screenWidth * 3 / 100, screenWidth * 3 / 100, screenWidth * 3 / 100, screenWidth * 3 / 100);
                iconImage.setLayoutParams(iconParam);
                iconImage.setPadding(screenWidth / 100, screenWidth / 100, screenWidth / 100, screenWidth / 100);
                iconImage.setImageDrawable(icon);

                TextView tv = new TextView(context);
                final RelativeLayout.LayoutParams tv_lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                tv_lp.setMargins(screenWidth * 18 / 100, screenWidth * 7 / 100, 0, 0);
                tv.setLayoutParams(tv_lp);
                tv.setText(appName);
                tv.setTypeface(Constants.getTypeface(context));
                tv.setTextColor(Color.WHITE);

                ImageView imgView = new ImageView(context);
                final RelativeLayout.LayoutParams imgParam = new RelativeLayout.LayoutParams(screenWidth * 80 / 100, screenHeight * 15 / 100);
                imgParam.addRule(RelativeLayout.CENTER_HORIZONTAL);
                imgParam.setMargins(0, screenWidth * 15 / 100, 0, screenWidth * 2 / 100);
                imgView.setLayoutParams(imgParam);
                imgView.setImageDrawable(previewImage);

                // Providers without a preview image show their icon in the preview area instead,
                // padded by 3% of the width.
                if (previewImage == null) {
                    imgView.setImageDrawable(icon);
                    imgView.setPadding(screenWidth * 3 / 100, screenWidth * 3 / 100, screenWidth * 3 / 100, screenWidth * 3 / 100);
                }

                View lineView = new View(context);
                final RelativeLayout.LayoutParams lp_ = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, screenWidth / 200);
                lp_.setMargins(screenWidth * 2 / 100, 0, screenWidth * 2 / 100, 0);
                lp_.addRule(RelativeLayout.BELOW, imgView.getId());
                lineView.setLayoutParams(lp_);
                // A thin semi-transparent light line separates one provider row from the next.
                lineView.setBackgroundColor(Color.parseColor("#99fbfbfb"));

                widget_holder.addView(imgView);
                widget_holder.addView(iconImage);
                widget_holder.addView(tv);
                widget_holder.addView(lineView);

                main_container.setBackgroundColor(Color.parseColor("#222222"));
                main_container.addView(widget_holder);

                // Allocates a new id and tries to bind it directly. On success the widget is added
                // and the dialog closes. Otherwise the system bind-permission screen is opened and
                // the result is handled in onActivityResult, while the dialog stays open.
                widget_holder.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (MyApplication.mAppWidgetHost != null && MyApplication.mAppWidgetManager != null) {
                            AppWidgetProviderInfo appWidgetProviderInfo = providerInfoList.get(itemIndex_);
                            int appWidgetId = MyApplication.mAppWidgetHost.allocateAppWidgetId();
                            if (MyApplication.mAppWidgetManager.bindAppWidgetIdIfAllowed(appWidgetId, appWidgetProviderInfo.provider)) {
                                createWidget(appWidgetId);
                                dialog.dismiss();
                            } else {
                                Toast.makeText(context, "widget configure", Toast.LENGTH_SHORT).show();
                                Intent intent = new Intent(AppWidgetManager.ACTION_APPWIDGET_BIND);
                                intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
                                intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_PROVIDER, appWidgetProviderInfo.provider);
                                startActivityForResult(intent, WIDGET_SELECTOR_REQUEST_CODE);
                            }
                        }
                    }
                });

                // Hides the progress layout that the add menu item showed while the dialog was
                // being built.
                if (prLay != null) {
                    prLay.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Completes the permission path. On RESULT_OK the granted id is read, with -1 if the extra is
     * absent, and added through createWidget; any other result only shows a toast.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (requestCode == WIDGET_SELECTOR_REQUEST_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                Bundle extras = data.getExtras();
                if (extras != null) {
                    int appWidgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, -1);
                    createWidget(appWidgetId);
                }
            } else {
                Toast.makeText(context, "not given", Toast.LENGTH_LONG).show();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }


    /**
     * The local w and h hide the fields of the same names and are read from the given activity.
     */
    void showWidgetPopUp(Activity activity, View v, float x, float y){

        int w=activity.getResources().getDisplayMetrics().widthPixels;
        int h=activity.getResources().getDisplayMetrics().heightPixels;

        Constants.hideKeyboard(activity);
        LinearLayout line_holder_vrt=new LinearLayout(activity);
        GradientDrawable gradientDrawable=new GradientDrawable();
        gradientDrawable.setColor(Color.parseColor("#242B35"));
        gradientDrawable.setCornerRadius(w*3/100);
        line_holder_vrt.setBackground(gradientDrawable);

        LinearLayout add_widget= MyPopUpWindow.addItemSettings(activity, ResourcesCompat.getDrawable(activity.getResources(), R.drawable.baseline_add_24, null),
                R.string.dia_add_widget,false,false);
        line_holder_vrt.addView(add_widget);

        LinearLayout edit_widget= MyPopUpWindow.addItemSettings(activity, ResourcesCompat.getDrawable(activity.getResources(), R.drawable.atoz, null),
                R.string.edit_widgets,false,false);
        line_holder_vrt.addView(edit_widget);

        // The popup is 45% of the screen width wide, with a height of one box_height share of the
        // screen for each item in it.
        int popupWidth = w * 45/ 100;
        int popupHeight = line_holder_vrt.getChildCount()*(box_height*h/100);
        line_holder_vrt.setOrientation(LinearLayout.VERTICAL);
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(popupWidth,popupHeight);
        line_holder_vrt.setLayoutParams(lp);


        add_widget.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(popupWindowApp!=null) {
                    popupWindowApp.dismiss();
                }

                // The list is reread before the purchase check. Without a purchase, adding is
                // allowed only while the list has at most one entry, so a second widget can still
                // be added but not a third.
                widgetListArray=arrayHelper.getArray(widgetPageList);
                if(!Constants.isItemPurchased(context) && widgetListArray.size()>1){
                    Constants.showPrimeDialog(context);
                }else {
                    // The progress layout is shown first, and the picker is built 300 ms later on
                    // this thread's looper, once context is confirmed non-null.
                    prLay.setVisibility(View.VISIBLE);
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (context != null) {
                                loadAllWidgets(context);
                            }
                        }
                    }, 300);
                }

            }
        });

        edit_widget.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(popupWindowApp!=null) {
                    popupWindowApp.dismiss();
                }

                // Turns on edit mode and rebinds every row so each one shows its controls; the
                // "edit_mode_off" broadcast turns it off again.
                editModeOn=true;
                widgetsAdapter.notifyDataSetChanged();

            }
        });



        // The scale animation grows from the top-left corner by default.
        line_holder_vrt.setPivotX(0);
        line_holder_vrt.setPivotY(0);

        // The overflow test uses 40% of the width while the popup is 45% wide. For w = 1080 and x
        // = 918, 918 + 432 > 1080, so x becomes 486 and the pivot moves to the right edge.
        if(x+(w*40/100)>w){
            x=x-(w*40/100);
            line_holder_vrt.setPivotX(popupWidth);
        }

        // When the popup would pass the bottom edge it opens upward by its own height, and the
        // vertical pivot is set to h.
        if (y+popupHeight>h){
            y=y-popupHeight;
            line_holder_vrt.setPivotY(h);
        }

        // The popup is kept in the static field so that both menu handlers can dismiss it before
        // acting.
        popupWindowApp = new PopupWindow(line_holder_vrt,popupWidth,popupHeight,true);
        popupWindowApp.showAtLocation(v, Gravity.TOP | Gravity.START, (int) x, (int) y);

        // The menu starts at scale zero and grows to full size over 300 ms from the chosen pivot.
        line_holder_vrt.setScaleY(0);
        line_holder_vrt.setScaleX(0);
        line_holder_vrt.animate().scaleX(1).setDuration(300);
        line_holder_vrt.animate().scaleY(1).setDuration(300);

    }

}
