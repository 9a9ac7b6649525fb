/*
 * Runs a launcher's top home-screen widget: a clock, the date, current weather, and RAM, storage
 * and battery gauges. The views are looked up once and kept in static fields, so the static
 * updateTime method and the weather callbacks work on whichever instance last inflated them. A
 * one-second Timer keeps the clock current, and onResume refreshes the date and the three gauges.
 * Weather is read from values saved in Constants and fetched from OpenWeatherMap when those values
 * are missing, on every eleventh resume, or from the weather dialog. The dialog can also fill its
 * city box from a one-shot GPS fix turned into a locality name.
 */
package zennotec.launcher.orbitui.ui.orbitwidgets;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.BatteryManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.StatFs;
import android.provider.Settings;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CalendarView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import zennotec.launcher.orbitui.R;
import zennotec.launcher.orbitui.ui.Constants;
import zennotec.launcher.orbitui.ui.PInfo;
import zennotec.launcher.orbitui.ui.customs.LaunchApp;
import zennotec.launcher.orbitui.ui.homefrags.AllAppsFrag;

import com.bumptech.glide.Glide;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.kwabenaberko.openweathermaplib.implementation.OpenWeatherMapHelper;
import com.kwabenaberko.openweathermaplib.implementation.callback.CurrentWeatherCallback;
import com.kwabenaberko.openweathermaplib.model.currentweather.CurrentWeather;
import com.marcinmoskala.arcseekbar.ArcSeekBar;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Listens for location fixes itself, so the same instance is both registered with and removed from
 * the LocationManager.
 */
public class TopWidgetOne extends Fragment implements LocationListener {

    /**
     * Static so that updateTime and the weather callback can reach the views without an instance;
     * each inflation overwrites them with the newest views.
     */
    public static TextView timeBigText, am_pm_text, day_text, date_text, bigTempText, celciusText, weatherDescText,
            cityNameText, ramText, storageText, batterText;
    public static ArcSeekBar batteryArcProgress;
    Context context;
    LinearLayout timeLinearLay, ramLinearLay, storageLinearLay, batteryLinearLay, tempLinearLayout;
    public static ConstraintLayout mainLay;
    Typeface typeface;
    ImageView weatherIconImage;
    EditText searchEdit;
    private static final int REQUEST_LOCATION_PERMISSION = 1;  // Define the permission request code
    private LocationManager locationManager;
    TextView last_update;
    Timer timer;
    /**
     * Screen width and height in pixels, captured in onAttach and used to size and place the
     * calendar popup.
     */
    int w, h;
    RelativeLayout prLay;
    PopupWindow popupWindow;

    /**
     * Milliseconds between two steps of the gauge animation in incrementProgress.
     */
    private int updateInterval = 20;
    /**
     * Progress points added on each animation step.
     */
    private int progressIncrement = 5;
    /**
     * Counts resumes; once it passes 10, onResume fetches the weather and resets it, so a fetch
     * happens on every eleventh resume.
     */
    int updateWeather = 0;

    ArcSeekBar storageArcProgress, ramArcProgress;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        this.context = context;
        // Read here because onCreateView and the click handlers use these sizes before any layout
        // has been measured.
        w = getResources().getDisplayMetrics().widthPixels;
        h = getResources().getDisplayMetrics().heightPixels;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.top_widget_1, container, false);  // Inflate view

        // Must run before applyChanges and every setText below, since they all use the fields
        // filled here.
        findViewByIds(view);  // Find views by IDs
        typeface = Constants.getTypeface(context);
        applyChanges();  // Apply changes to views
        doDate();  // Set date and day text
        timer = new Timer();

        // TimerTask runs on the Timer's own background thread, so the update is posted to the UI
        // thread; the first tick comes 500 ms after creation, then one every second until
        // onDestroyView cancels the timer.
        timer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                // getActivity() is null once the fragment is detached, and such ticks are skipped.
                if (getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            updateTime(context);  // Update time display
                        }
                    });
                }
            }
        }, 500, 1000);

        cityNameText.setText(Constants.getCityName(context));

        String text = Constants.getTempText(context);
        // The stored text has the form "temp//unit", as written by loadAndShowWeather; for example
        // "23//°c" splits into "23" and "°c".
        String[] parts = text.split("//");
        if (parts.length > 1) {
            bigTempText.setText(parts[0]);  // Set temperature text
            celciusText.setText(parts[1]);  // Set Celsius text
            weatherDescText.setText(Constants.getWeatherDesc(context));  // Set weather description
            if (context != null && weatherIconImage != null) {
                Glide.with(context).
                        load(Constants.getWeatherIcon(context))
                        .into(weatherIconImage);
            }
        } else {
            // No usable saved temperature, so a placeholder is shown and a fetch is started for
            // the saved city.
            bigTempText.setText("!");
            loadAndShowWeather(context, Constants.getCityName(context));  // Load weather info
        }

        tempLinearLayout.setOnClickListener(view1 -> showWeatherDialog());  // Show weather dialog on click

        // Set onClickListeners for TextViews
        day_text.setOnClickListener(view1 -> showCalenderPopUp(view1, w * 10 / 100, h * 7 / 100));
        date_text.setOnClickListener(view1 -> showCalenderPopUp(view1, w * 85 / 100, h * 7 / 100));

        // Opens the first app in list order whose name is "clock" in any case, or whose package
        // name contains "clock"; nothing happens if the list is null or no app matches.
        timeBigText.setOnClickListener(view1 -> {
            if (AllAppsFrag.allAppsList != null) {
                for (int i = 0; i < AllAppsFrag.allAppsList.size(); i++) {
                    PInfo app = AllAppsFrag.allAppsList.get(i);
                    String app_name = app.getAppname();
                    String pnname = app.getPname();
                    if (app_name.equalsIgnoreCase("clock")) {
                        LaunchApp.launcheActivity(context, pnname, app.getLaunchName(), null, null);
                        break;
                    } else if (pnname.contains("clock")) {
                        LaunchApp.launcheActivity(context, pnname, app.getLaunchName(), null, null);
                        break;
                    }
                }
            }
        });

        ramText.setOnClickListener(view1 -> {
            Intent intent = new Intent(Settings.ACTION_SETTINGS);
            startActivity(intent);
        });

        // The battery saver screen may have no activity to handle it; any exception from starting
        // it falls back to the general settings screen.
        batterText.setOnClickListener(view1 -> {
            try {
                Intent intent = new Intent(Settings.ACTION_BATTERY_SAVER_SETTINGS);
                startActivity(intent);
            } catch (Exception e) {
                Intent intent = new Intent(Settings.ACTION_SETTINGS);
                startActivity(intent);
            }
        });

        // Same fallback as the battery handler, trying the memory card settings screen first.
        storageText.setOnClickListener(view1 -> {
            try {
                Intent intent = new Intent(Settings.ACTION_MEMORY_CARD_SETTINGS);
                startActivity(intent);
            } catch (Exception e) {
                Intent intent = new Intent(Settings.ACTION_SETTINGS);
                startActivity(intent);
            }
        });

        return view;
    }

    @Override
    public void onDestroyView() {
        // Cancelling stops further clock ticks, which would otherwise keep posting to the UI
        // thread after the view is gone.
        timer.cancel();
        stopLocationUpdates();
        super.onDestroyView();
    }

    /**
     * Fills both the static and the instance view fields from the inflated layout; later methods
     * assume these are non-null.
     */
    void findViewByIds(View mainView) {
        mainLay = mainView.findViewById(R.id.mainlay);  // Find mainLay by ID
        timeLinearLay = mainView.findViewById(R.id.timeLinearLay);  // Find timeLinearLay by ID
        ramLinearLay = mainView.findViewById(R.id.ramLinearLay);  // Find ramLinearLay by ID
        storageLinearLay = mainView.findViewById(R.id.storageLinearLay);  // Find storageLinearLay by ID
        batteryLinearLay = mainView.findViewById(R.id.batteryLinearLay);  // Find batteryLinearLay by ID
        tempLinearLayout = mainView.findViewById(R.id.tempLinearLayout);

        timeBigText = mainView.findViewById(R.id.timeBigText);  // Find timeBigText by ID
        am_pm_text = mainView.findViewById(R.id.am_pm_text);  // Find am_pm_text by ID
        day_text = mainView.findViewById(R.id.day_text);  // Find day_text by ID
        date_text = mainView.findViewById(R.id.date_text);  // Find date_text by ID

        ramText = mainView.findViewById(R.id.ramText);
        storageText = mainView.findViewById(R.id.storageText);
        batterText = mainView.findViewById(R.id.batterText);

        bigTempText = mainView.findViewById(R.id.bigTempText);
        weatherDescText = mainView.findViewById(R.id.weatherDescText);
        // Long descriptions stay on one line and end with an ellipsis.
        weatherDescText.setEllipsize(TextUtils.TruncateAt.END);
        weatherDescText.setMaxLines(1);
        cityNameText = mainView.findViewById(R.id.cityNameText);
        celciusText = mainView.findViewById(R.id.celciusText);
        weatherIconImage = mainView.findViewById(R.id.weatherIconImage);

        // The RAM gauge uses the layout id ringerArcSeekBar.
        ramArcProgress = mainView.findViewById(R.id.ringerArcSeekBar);
        storageArcProgress = mainView.findViewById(R.id.storageArcProgress);
        batteryArcProgress = mainView.findViewById(R.id.batteryArcProgress);

    }

    /**
     * Reset on every tick from Constants.isTime12, so a change of setting shows up within a
     * second.
     */
    public static boolean time24;

    /**
     * Static and driven only by the static view fields, so it returns at once when no view has
     * been inflated yet. The context is needed only to read the 12/24-hour setting.
     */
    public static void updateTime(Context context) {
        if (timeBigText == null) {
            return;
        }
        // With a null context nothing is changed, and the text shown stays as it was.
        if (context != null) {
            if (Constants.isTime12(context)) {
                time24 = false;
            } else {
                time24 = true;
            }

            if (timeBigText != null) {
                // A fresh Calendar on each call gives the current time, stored in the shared
                // static field.
                calendar = Calendar.getInstance();
                if (time24) {
                    if (timeBigText != null) {
                        // Hours and minutes are padded to two digits; for example 9:05 in the
                        // evening gives HOUR_OF_DAY 21 and shows "21:05", and 9:05 in the morning
                        // shows "09:05".
                        int hours = calendar.get(Calendar.HOUR_OF_DAY);
                        int min = calendar.get(Calendar.MINUTE);
                        StringBuilder stringBuilder = new StringBuilder("");

                        if (hours < 10) {
                            stringBuilder.append("0").append(hours);
                        } else {
                            stringBuilder.append(hours);
                        }
                        if (min < 10) {
                            stringBuilder.append(":0").append(min);
                        } else {
                            stringBuilder.append(":").append(min);
                        }
                        timeBigText.setText(stringBuilder);

                        if (am_pm_text != null) {
                            // The AM/PM label is hidden in 24-hour mode and shown again in 12-hour
                            // mode.
                            am_pm_text.setVisibility(View.GONE);
                        }
                    }
                } else {
                    if (timeBigText != null) {
                        StringBuilder stringBuilder = new StringBuilder("");
                        // Calendar.HOUR runs 0 to 11, so noon and midnight are turned into "12"
                        // with PM or AM beside it.
                        int hours = calendar.get(Calendar.HOUR);
                        if (hours == 0) {
                            hours = 12;
                        }
                        int min = calendar.get(Calendar.MINUTE);
                        // AM_PM is Calendar.AM or Calendar.PM; for example 13:07 gives HOUR 1 and
                        // PM, shown as "01:07" and "PM", while 00:30 shows "12:30" and "AM".
                        int amPm = calendar.get(Calendar.AM_PM);

                        if (hours < 10) {
                            stringBuilder.append("0").append(hours);
                        } else {
                            stringBuilder.append(hours);
                        }
                        if (min < 10) {
                            stringBuilder.append(":0").append(min);
                        } else {
                            stringBuilder.append(":").append(min);
                        }

                        if (am_pm_text != null) {
                            am_pm_text.setVisibility(View.VISIBLE);
                        }

                        if (amPm == Calendar.PM) {
                            if (am_pm_text != null) {
                                am_pm_text.setText("PM");
                            }
                        } else {
                            if (am_pm_text != null) {
                                am_pm_text.setText("AM");
                            }
                        }
                        timeBigText.setText(stringBuilder);
                    }
                }
            }
        }
    }

    /**
     * Applies the font and accent colour saved in Constants to the widget views; it needs
     * findViewByIds to have run first.
     */
    void applyChanges() {
        typeface = Constants.getTypeface(context);
        timeBigText.setTypeface(typeface);
        am_pm_text.setTypeface(typeface);
        day_text.setTypeface(typeface);
        date_text.setTypeface(typeface);
        ramText.setTypeface(typeface);
        batterText.setTypeface(typeface);
        storageText.setTypeface(typeface);
        bigTempText.setTypeface(typeface);
        weatherDescText.setTypeface(typeface);
        cityNameText.setTypeface(typeface);
        celciusText.setTypeface(typeface);

        // The three gauges all take the same accent colour.
        batteryArcProgress.setProgressColor(Constants.accentColor(context));
        ramArcProgress.setProgressColor(Constants.accentColor(context));
        storageArcProgress.setProgressColor(Constants.accentColor(context));
    }

    /**
     * Handles the first GPS fix after the dialog's location button is pressed: the coordinates are
     * reverse-geocoded and the result is put in the dialog's city box for the user to submit.
     */
    @Override
    public void onLocationChanged(@NonNull Location location) {
        double latitude = location.getLatitude();
        double longitude = location.getLongitude();

        // Geocoding needs a context, and a detached fragment skips it; updates are still removed
        // below either way.
        if (isAdded() && context != null) {
            String cityName = getCityName(latitude, longitude);

            // prLay is set only after the weather dialog has been built; the progress overlay is
            // hidden once a name is known.
            if (prLay != null) {
                prLay.setVisibility(View.GONE);
                searchEdit.setText(cityName);
            }
        }

        // Stop updates once we have the location
        stopLocationUpdates();
    }

    // Resolve the locality name for the given coordinates
    private String getCityName(double latitude, double longitude) {
        // Uses the device's default locale, so the locality name comes back in that language.
        Geocoder geocoder = new Geocoder(context, Locale.getDefault());
        try {
            List<Address> addresses = geocoder.getFromLocation(latitude, longitude, 1);
            // Only the first of at most one result is used; its locality may still be null when
            // the address has no city part.
            if (addresses != null && addresses.size() > 0) {
                return addresses.get(0).getLocality();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Returned both when no address matches and when the geocoder fails with an IOException.
        return "Unknown";
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
        // If you want to handle provider status change, add code here.
    }

    @Override
    public void onProviderEnabled(@NonNull String provider) {
        // Handle when provider is enabled
    }

    @Override
    public void onProviderDisabled(@NonNull String provider) {
        // Handle when provider is disabled
    }

    // Method to request location updates
    private void requestLocationUpdates() {
        // Check for location permission
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            // Without the permission, updates are not started here. The fragment asks itself, so
            // its onRequestPermissionsResult calls this method again once the permission is granted.
            if (getActivity() != null) {
                requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, REQUEST_LOCATION_PERMISSION);
            }
            return;
        }


        // Show progress bar if the fragment is still attached to the activity
        if (isAdded() && prLay != null) {
            // The overlay stays visible until onLocationChanged hides it after the first fix; the
            // GPS request that follows asks for fixes with no minimum time or distance.
            prLay.setVisibility(View.VISIBLE);
        }

        // Request location updates
        locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, this);
    }

    // Method to stop location updates
    private void stopLocationUpdates() {
        // locationManager is assigned only when the weather dialog is built, so this can be called
        // from onDestroyView before any dialog has been shown.
        if (locationManager != null) {
            locationManager.removeUpdates(this);
        }
    }

    // Handle the permission result
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the location request made by this fragment is handled; other request codes are
        // ignored here.
        if (requestCode == REQUEST_LOCATION_PERMISSION) {
            // An empty result array, which can come from an interrupted request, counts as a
            // denial.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                requestLocationUpdates();  // Permission granted, request location
            } else {
                if (context != null) {
                    Toast.makeText(context, getString(R.string.location_permission_denied), Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * BATTERY_PROPERTY_CAPACITY is the remaining charge as a whole percentage, used directly as
     * the gauge value.
     */
    private int getBatteryLevel() {
        BatteryManager bm = (BatteryManager) context.getSystemService(Context.BATTERY_SERVICE);
        return bm.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY);
    }

    /**
     * Builds the weather bottom sheet: a city box, a location button, a Celsius/Fahrenheit choice,
     * a refresh icon and a submit button. searchEdit, last_update and prLay are kept in fields so
     * the location listener and the weather callback can update this dialog after it opens.
     */
    private void showWeatherDialog() {

        Typeface typeface = Constants.getTypeface(context);

        // The dialog is shown before its views are looked up; setContentView has already created
        // them, so findViewById works here.
        BottomSheetDialog dialog = new BottomSheetDialog(context);
        dialog.setContentView(R.layout.weather_dialog);
        dialog.show();

        TextView textView = dialog.findViewById(R.id.textView12);
        searchEdit = dialog.findViewById(R.id.editText);
        ImageView locationBtn = dialog.findViewById(R.id.imageView);
        TextView textView2 = dialog.findViewById(R.id.textView13);
        RadioGroup radioGroup = dialog.findViewById(R.id.radioGroup);
        RadioButton rd1 = dialog.findViewById(R.id.rd_1);
        RadioButton rd2 = dialog.findViewById(R.id.rd_2);
        TextView button = dialog.findViewById(R.id.textView14);
        last_update = dialog.findViewById(R.id.textView19);

        ImageView refresh_icon = dialog.findViewById(R.id.refresh_icon);
        String lastUpdateStr = getString(R.string.weather_last_updated) + Constants.getLastUpdateTime(context);
        last_update.setText(lastUpdateStr);

        // Progress overlay for the location lookup, hidden at first and shown only by
        // requestLocationUpdates.
        prLay = dialog.findViewById(R.id.pr_lay);
        ProgressBar bar = dialog.findViewById(R.id.pr_bar);
        TextView pr_text = dialog.findViewById(R.id.pr_text);

        // Refresh fetches again for the saved city, not for the text in the box, and hides the
        // icon so it is pressed at most once per dialog.
        refresh_icon.setOnClickListener(view -> {
            loadAndShowWeather(context, Constants.getCityName(context));
            refresh_icon.setVisibility(View.GONE);
            Toast.makeText(context, getString(R.string.updating_weather), Toast.LENGTH_LONG).show();
        });

        prLay.setVisibility(View.GONE);

        textView.setTypeface(typeface);
        searchEdit.setTypeface(typeface);
        textView2.setTypeface(typeface);
        rd1.setTypeface(typeface);
        rd2.setTypeface(typeface);
        pr_text.setTypeface(typeface);
        last_update.setTypeface(typeface);
        button.setTypeface(typeface);

        // Set here so that requestLocationUpdates, which is reached only from this dialog's
        // location button or the permission result it triggers, has a manager to use.
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

        // rd_2 stands for Celsius and rd_1 for Fahrenheit, matching the checks in
        // loadAndShowWeather.
        if (Constants.isCelcius(context)) {
            rd2.setChecked(true);
        } else {
            rd1.setChecked(true);
        }

        // Changing the unit only stores the choice; the shown temperature changes with the next
        // fetch.
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                switch (i) {
                    case R.id.rd_1:
                        Constants.setCelcius(context, false);
                        break;
                    case R.id.rd_2:
                        Constants.setCelcius(context, true);
                        break;
                }
            }
        });

        locationBtn.setOnClickListener(view -> requestLocationUpdates());
        // Closing the dialog in any way also stops a GPS request still waiting for a fix.
        dialog.setOnDismissListener(d -> stopLocationUpdates());

        // An empty box does nothing; otherwise the typed city is fetched and the dialog closes
        // without waiting for the result.
        button.setOnClickListener(view -> {
            if (searchEdit.getText().length() > 0) {
                loadAndShowWeather(context, searchEdit.getText().toString());
                dialog.dismiss();
            }
        });
    }

    /**
     * Fetches current weather for a city name and, on success, both updates the widget and saves
     * temperature, unit, description, icon URL, city and update time in Constants, which
     * onCreateView and the failure path later read back.
     */
    public void loadAndShowWeather(Context context, String city) {
        // A null static view means no widget has been inflated, so there is nothing to show the
        // result in.
        if (bigTempText == null) {
            return;
        }
        if (context == null) {
            return;
        }

        // A new helper per call, built with the API key from Constants.
        OpenWeatherMapHelper helper = new OpenWeatherMapHelper(Constants.WEATHER_API);

        // "metric" gives Celsius and "imperial" gives Fahrenheit, which decides the unit label
        // written on success.
        if (Constants.isCelcius(context)) {
            helper.setUnits("metric");
        } else {
            helper.setUnits("imperial");
        }
        // The callback may run after the fragment is detached; the checks below use the captured
        // context and the static views.
        helper.getCurrentWeatherByCityName(city, new CurrentWeatherCallback() {
            @Override
            public void onSuccess(CurrentWeather currentWeather) {
                if (context != null) {
                    Log.v("WEATHER_HELPER",
                            "Coordinates: " + currentWeather.getCoord().getLat() + ", " + currentWeather.getCoord().getLon() + "\n"
                                    + "Weather Description: " + currentWeather.getWeather().get(0).getDescription() + "\n"
                                    + "Temperature: " + currentWeather.getMain().getTempMax() + "\n"
                                    + "Wind Speed: " + currentWeather.getWind().getSpeed() + "\n"
                                    + "City, Country: " + currentWeather.getName() + ", " + currentWeather.getSys().getCountry()
                    );
                    // The update time is stored as zero-padded 24-hour "HH:mm"; for example 7:04
                    // becomes "07:04".
                    Calendar calendar = Calendar.getInstance();
                    int hours = calendar.get(Calendar.HOUR_OF_DAY);
                    int minutes = calendar.get(Calendar.MINUTE);
                    String zeroHours = hours + "";
                    String zeroMin = minutes + "";
                    if (minutes < 10) {
                        zeroMin = "0" + minutes;
                    }
                    if (hours < 10) {
                        zeroHours = "0" + hours;
                    }

                    // The cast drops the fraction toward zero; a maximum of 23.8 shows as 23 and
                    // -0.5 shows as 0.
                    int temp = (int) currentWeather.getMain().getTempMax();

                    String desc = currentWeather.getWeather().get(0).getDescription();

                    // The first letter is upper-cased and the rest lower-cased, so "light rain"
                    // becomes "Light rain"; a one-letter description is kept as it is.
                    if (desc.length() > 1) {
                        desc = desc.substring(0, 1).toUpperCase() + desc.substring(1).toLowerCase();
                        weatherDescText.setText(desc);
                    } else {
                        weatherDescText.setText(desc);
                    }

                    // The time is saved first and then read back, so the open dialog shows the
                    // same text a later dialog will.
                    Constants.setLastUpdateTime(context, zeroHours + ":" + zeroMin);

                    if (last_update != null) {
                        String str = context.getString(R.string.weather_last_updated) + Constants.getLastUpdateTime(context);
                        last_update.setText(str);
                    }

                    // The city is saved only on success, so a failed lookup keeps the last city
                    // that worked.
                    Constants.setCityName(context, city);

                    if (weatherDescText != null) {
                        // The view is set again with the description as returned, while the stored
                        // copy is the capitalized form.
                        weatherDescText.setText(currentWeather.getWeather().get(0).getDescription());

                        if (Constants.isCelcius(context)) {
                            bigTempText.setText(temp + "");
                            celciusText.setText("°c");
                            // Written in the "temp//unit" form that onCreateView and onFailure
                            // split on "//".
                            Constants.setTempText(context, temp + "//" + "°c");
                            Constants.setWeatherDesc(context, desc);
                        } else {
                            bigTempText.setText(temp + "");
                            celciusText.setText("°f");
                            Constants.setTempText(context, temp + "//" + "°f");
                            Constants.setWeatherDesc(context, desc);
                        }

                        String weatherImageStr = currentWeather.getWeather().get(0).getIcon();
                        Log.e("weather_icon", weatherImageStr);
                        // The icon code from the response is turned into a full OpenWeatherMap
                        // image URL, which is also saved for offline display.
                        weatherImageStr = "https://openweathermap.org/img/wn/" + weatherImageStr + "@2x.png";

                        Constants.setWeatherIcon(context, weatherImageStr);
                        Log.e("weather_icon", weatherImageStr);

                        // Glide is started only while the fragment is still added.
                        if (weatherIconImage != null && isAdded()) {
                            Glide.with(context)
                                    .load(weatherImageStr)
                                    .into(weatherIconImage);
                        }
                    }

                    if (weatherDescText != null) {
                        cityNameText.setText(Constants.getCityName(context));
                    }
                }
            }

            @Override
            public void onFailure(Throwable throwable) {
                // On failure the widget goes back to the last saved values, and a message is
                // shown, but only while the fragment is attached.
                if (cityNameText != null && context != null && isAdded()) {
                    Toast.makeText(context, getString(R.string.unable_to_find_w), Toast.LENGTH_LONG).show();
                    cityNameText.setText(Constants.getCityName(context));
                    weatherDescText.setText(Constants.getWeatherDesc(context));
                    String text = Constants.getTempText(context);
                    // As in onCreateView, the saved temperature is shown only when the text splits
                    // into two parts.
                    String[] parts = text.split("//");
                    if (parts.length > 1) {
                        bigTempText.setText(parts[0]);  // Set temperature text
                        celciusText.setText(parts[1]);  // Set Celsius text
                    }
                    if (context != null && weatherIconImage != null) {
                        Glide.with(context)
                                .load(Constants.getWeatherIcon(context))
                                .into(weatherIconImage);
                    }
                }
            }
        });
    }

    /**
     * Called from onCreateView and onResume only, not from the timer, so the date shown changes
     * when the widget is created or resumed.
     */
    public void doDate() {
        Date date = Calendar.getInstance().getTime();
        // The day text is the full weekday name. The date text reads month then day, e.g. "June
        // 12".
        String dayString = new SimpleDateFormat("EEEE").format(date.getTime());
        String dateDayOfMonth = (String) DateFormat.format("dd", date); // 12
        String dateMonthOfYear = (String) DateFormat.format("MMMM", date); // June

        // For example a day of "12" in "June" gives "June 12"; the month and weekday names follow
        // the default locale.
        String finalDate = dateMonthOfYear + " " + dateDayOfMonth;
        date_text.setText(finalDate);
        day_text.setText(dayString);
    }

    /**
     * Shared by every call to updateTime and overwritten on each tick.
     */
    public static Calendar calendar;

    @Override
    public void onResume() {
        super.onResume();
        // Date and time are refreshed at once, so the view is current before the next timer tick.
        doDate();  // Set date and day text
        updateTime(context);

        updateWeather++;

        // For example, starting from 0 the counter reaches 11 on the eleventh resume, which
        // triggers the fetch and resets the counter.
        if (updateWeather > 10) {
            updateWeather = 0;
            loadAndShowWeather(context, Constants.getCityName(context));
        }

        // Each gauge is first set to its value and then animated up from zero by
        // incrementProgress.
        ramUpdate();
        storageSetup();
        int battery = getBatteryLevel();

        batteryArcProgress.setProgress(battery);

        incrementProgress(batteryArcProgress, battery);

        batterText.setText(context.getString(R.string.battery_str) + " " + battery + "% ");

    }

    /**
     * Used RAM is the total minus the available memory, both in MiB, shown as a whole percentage
     * of the total and animated on the RAM gauge.
     */
    public void ramUpdate() {
        if (ramText != null) {
            long free_ram = freeRamMemorySize(true);
            long mem = freeRamMemorySize(false);
            // For example 4096 MiB total and 1536 MiB available give 2560 MiB used.
            long ram_used = mem - free_ram;
            ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
            ActivityManager activityManager = (ActivityManager) (getActivity().getSystemService(Context.ACTIVITY_SERVICE));
            activityManager.getMemoryInfo(memoryInfo);
            // Total memory read again and converted to MiB the same way, so it matches mem.
            allmem = memoryInfo.totalMem / (1048576L);

            // The division is done on longs before the result becomes a double, so the fraction is
            // dropped: 2560 * 100 / 4096 gives 62, not 62.5.
            double percentage = (((ram_used) * 100) / (allmem));

            ramText.setText(getString(R.string.ram_str) + "\n" + (int) percentage + "% " + context.getString(R.string.used_text));

            ramArcProgress.setProgress((int) percentage);
            ramText.setAllCaps(false);

            int max = (int) percentage; // maximum value of progress
            // The gauge restarts from zero and steps up toward this value.
            incrementProgress(ramArcProgress, max);
        }
    }

    /**
     * Animates a gauge from 0 up toward maxProgress, posting one step every updateInterval ms on
     * the main looper. It stops once the next value would pass maxProgress or the fragment is
     * detached. It ends on the largest multiple of progressIncrement not above the target; with a
     * target of 42 it sets 0, 5 and so on up to 40, nine steps in all.
     */
    void incrementProgress(ArcSeekBar arcProgress, int maxProgress) {
        // Use a Handler to make the progress increment over time
        Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(new Runnable() {
            // The progress counter belongs to this Runnable, so each call animates on its own even
            // for the same gauge.
            int progress = 0;

            @Override
            public void run() {
                if (progress <= maxProgress) {
                    // If the fragment is detached, nothing is posted again and the animation stops
                    // where it is.
                    if (arcProgress != null && context != null && isAdded()) {
                        arcProgress.setProgress(progress);
                        progress += progressIncrement;
                        // Run this code again after the interval
                        handler.postDelayed(this, updateInterval);
                    }
                }
            }
        }, updateInterval);
    }

    /**
     * Total RAM in MiB, refreshed by each ramUpdate.
     */
    public long allmem;

    /**
     * getExternalFilesDirs gives one entry per storage volume, with null for a volume that is not
     * available. The result is true only with at least two entries and the first two non-null,
     * that is with a second volume present next to the primary one.
     */
    public static boolean externalMemoryAvailable(Activity activity) {
        File[] externalStorageVolumes =
                ContextCompat.getExternalFilesDirs(activity, null);
        boolean primaryExternalStorage = externalStorageVolumes.length > 1 && externalStorageVolumes[0] != null;
        boolean secondaryExternalStorage = externalStorageVolumes.length > 1 && externalStorageVolumes[1] != null;
        return (primaryExternalStorage && secondaryExternalStorage);
    }

    /**
     * Free bytes on the external storage directory, as available blocks times block size.
     */
    public static long getAvailableExternalMemorySize() {
        File path = Environment.getExternalStorageDirectory();
        StatFs stat = new StatFs(path.getPath());
        long blockSize = stat.getBlockSizeLong();
        long availableBlocks = stat.getAvailableBlocksLong();
        return availableBlocks * blockSize;
    }

    /**
     * Same calculation for the data directory.
     */
    public static long getAvailableInternalMemorySize() {
        File path = Environment.getDataDirectory();
        StatFs stat = new StatFs(path.getPath());
        long blockSize = stat.getBlockSizeLong();
        long availableBlocks = stat.getAvailableBlocksLong();
        return availableBlocks * blockSize;
    }

    /**
     * Divides by 1024 at most twice; for example 68719476736 bytes becomes 67108864 and then
     * 65536. Values under 1024 come back as they are, and 0 stays 0.
     */
    public static long changeSize(long size) {
        if (size >= 1024) {
            size = size / 1024;
            if (size >= 1024) {
                size = size / 1024;
            }
        }
        return size;
    }

    /**
     * Total bytes on the external storage directory, as block count times block size.
     */
    public static long getTotalExternalMem() {
        File path = Environment.getExternalStorageDirectory();
        StatFs stat = new StatFs(path.getPath());
        long blockSize = stat.getBlockSizeLong();
        long totalBlocks = stat.getBlockCountLong();
        return totalBlocks * blockSize;
    }

    /**
     * Total bytes on the data directory.
     */
    public static long getTotalInternalMemorySize() {
        File path = Environment.getDataDirectory();
        StatFs stat = new StatFs(path.getPath());
        long blockSize = stat.getBlockSizeLong();
        long totalBlocks = stat.getBlockCountLong();
        return totalBlocks * blockSize;
    }

    /**
     * Measures either the external or the internal storage, never both; the other pair stays 0,
     * and since changeSize(0) is 0 the sums below hold only the measured volume.
     */
    void storageSetup() {

        long availSize = 0;
        long totSize = 0;
        long internalAvail = 0, internalTot = 0;

        // getActivity() is passed directly, so this must run while the fragment is attached, as it
        // does from onResume.
        if (externalMemoryAvailable(getActivity())) {
            availSize = getAvailableExternalMemorySize();
            totSize = getTotalExternalMem();
        } else {
            internalAvail = getAvailableInternalMemorySize();
            internalTot = getTotalInternalMemorySize();
        }

        long total = changeSize(internalTot) + changeSize(totSize);
        long free = changeSize(internalAvail) + changeSize(availSize);
        long used = total - free;

        // Long division as in ramUpdate; for example 65536 total and 16384 free give 49152 used
        // and 75 percent.
        double percentage = (((used) * 100) / (total));

        storageText.setText(getString(R.string.storage_str) + "\n" + (int) percentage + "% " + getString(R.string.used_text));
        storageArcProgress.setProgress((int) percentage);

        int max = (int) percentage; // maximum value of progress
        incrementProgress(storageArcProgress, max);
    }

    /**
     * Despite the name, returns available memory when the flag is true and total memory when it is
     * false, both in MiB (bytes divided by 1048576). The result is written back into the local
     * MemoryInfo before being returned.
     */
    public long freeRamMemorySize(boolean available) {
        // get MemoryInfo object
        ActivityManager.MemoryInfo memInfo = new ActivityManager.MemoryInfo();
        ActivityManager mgr = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        mgr.getMemoryInfo(memInfo);
        long size = 0;

        if (available) {
            memInfo.availMem = (memInfo.availMem) / (1048576L);
            size = memInfo.availMem;

        } else {

            memInfo.totalMem = (memInfo.totalMem) / (1048576L);
            size = memInfo.totalMem;
        }
        return size;
    }

    /**
     * Shows a scaled-down CalendarView in a round popup anchored at the left edge, centred
     * vertically, and grows it from nothing. It sets the shared Constants.isCalendarShowing flag
     * to true when opened.
     */
    void showCalenderPopUp(View view, int x, int y) {
        Constants.isCalendarShowing = true;
        RelativeLayout base = new RelativeLayout(context);
        CalendarView calenderView = new CalendarView(context);

        RelativeLayout.LayoutParams calenderLayParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        calenderLayParams.addRule(RelativeLayout.CENTER_IN_PARENT);

        calenderView.setLayoutParams(calenderLayParams);
        calenderView.setScaleX(0.85f);
        calenderView.setScaleY(0.85f);
        base.addView(calenderView);

        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setShape(GradientDrawable.OVAL);
        // The prime colour is given full alpha (255) and then passed through
        // Constants.manipulateColor with 0.5f before filling the oval background.
        gradientDrawable.setColor(Constants.manipulateColor(Constants.addTransparentColor(Constants.primeColor(context), 255), 0.5f));
        base.setBackground(gradientDrawable);

        // Square popup 110% of the screen width on each side, for example 1188 px on a 1080 px
        // wide screen; the final true makes the window focusable.
        popupWindow = new PopupWindow(base, w * 110 / 100, w * 110 / 100, true);
        // Pushed down by 3% of the screen height, for example 72 px on a 2400 px tall screen.
        popupWindow.showAtLocation(view, Gravity.START | Gravity.CENTER_VERTICAL, 0, h * 3 / 100);
        base.setScaleY(0);
        base.setScaleX(0);
        // The popup's content starts at zero scale, shifted left by 5% of the width (-54 px at
        // 1080 px).
        base.setTranslationX(w * -5 / 100);
        // Both axes grow to 0.95 over 300 ms.
        base.animate().scaleX(.95f).setDuration(300);
        base.animate().scaleY(.95f).setDuration(300);
    }
}
