/*
 * Runs a full-screen voice assistant: it starts Android speech recognition, shows live text and a
 * pulsing circle scaled by input loudness, and hands the top result to doActions. doActions picks
 * one branch by keywords: launch an installed app, recolour the theme, fetch and set a random
 * wallpaper, call a saved contact, play a random sound clip, or, failing all of these, open a web
 * search. Call commands are stored through ArrayHelper under "voice_assistant_contacts" as
 * "name//number" strings, which the picker, add, edit and remove dialogs all read and rewrite. The
 * wallpaper path runs in order: a Volley POST, then a background download to a cache file, then a
 * background crop, optional tint and WallpaperManager set.
 */
package zennotec.launcher.orbitui.ui.assistant;

import android.Manifest;
import android.app.Dialog;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.LightingColorFilter;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.provider.ContactsContract;
import android.speech.RecognitionListener;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import zennotec.launcher.orbitui.R;
import zennotec.launcher.orbitui.ui.Constants;
import zennotec.launcher.orbitui.ui.MainActivity;
import zennotec.launcher.orbitui.ui.customs.ArrayHelper;
import zennotec.launcher.orbitui.ui.customs.LaunchApp;
import zennotec.launcher.orbitui.ui.customs.MyBroadcast;
import zennotec.launcher.orbitui.ui.customs.WallListSingle;
import zennotec.launcher.orbitui.ui.homefrags.AllAppsFrag;
import zennotec.launcher.orbitui.ui.homefrags.HomeFragment;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.facebook.shimmer.ShimmerFrameLayout;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import java.io.BufferedInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import smartdevelop.ir.eram.showcaseviewlib.GuideView;
import smartdevelop.ir.eram.showcaseviewlib.config.DismissType;
import smartdevelop.ir.eram.showcaseviewlib.listener.GuideListener;

/**
 * Activity behind the voice assistant screen. Spoken replies are chosen through counters held in
 * Constants, so the rotation of phrases carries on across separate openings of this screen.
 */
public class OrbitVoiceAssist extends AppCompatActivity {
    /**
     * Request codes that pair each permission or picker request with its callback.
     * onRequestPermissionsResult acts only on CODE_CALL_PHONE_PERMISSION, and onActivityResult
     * only on CODE_PICK_CONTACT.
     */
    private int CODE_RECORD_AUDIO_PERMISSION = 101;
    private int CODE_CALL_PHONE_PERMISSION = 102;
    private int CODE_READ_CONTACT_PERMISSION = 1;
    private int CODE_PICK_CONTACT = 103;
    ConstraintLayout mainLay;
    VideoView videoView;
    Context context;
    int screenWidth, screenHeight;
    Typeface typeface;
    private SpeechRecognizer speechRecognizer;
    ImageView mic_image, back_btn, voice_assistant_settings, rms_back;
    TextView result_text, listening_text, voice_assistant_text, edit_call_commands;
    RelativeLayout voice_assistant, result_box;
    TextView commands_text;
    LinearLayout top_box, commands_box, commands_text_box;
    private ShimmerFrameLayout shimmerFrameLayout, shimmer_listen;
    /**
     * Static flag set to true in onCreate and readable from other classes without an instance.
     */
    public static boolean JARVIS_ASSIST_SHOWING = false;
    /**
     * Stays "0" until a spoken call command matches a saved entry.
     */
    String callNUmber = "0";
    /**
     * Written by attachContactToName just before the contact picker opens, and read in
     * onActivityResult when the picker returns, so those two steps must happen in that order for
     * the chosen numbers to carry the right command name.
     */
    private String commandName = "";
    /**
     * Endpoint that vollyGetWallpapers posts to, resolved against the same base URL that wallpaper
     * paths are later appended to.
     */
    private String WALL_URL = Constants.BASE_URL + "api/get";
    String RANDOM_NAME;
    DownloadBitmap downloadBitmap;
    /**
     * Created lazily on the first wallpaper request, then reused and stopped in onDestroy.
     */
    RequestQueue requestQueue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Screen pixel sizes are captured once and used to size most views as percentages; for
        // example, on a 1080-pixel-wide screen, 3% padding is 32 px.
        screenWidth = getResources().getDisplayMetrics().widthPixels;
        screenHeight = getResources().getDisplayMetrics().heightPixels;
        context = this;
        typeface = Constants.getTypeface(this);
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }
        setContentView(R.layout.jarvis_voice_assist);

        // The greeting waits 100 ms and checks context first, so it does not run against a screen
        // that has gone away.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (context!=null){
                    // Constants.greetingInt is static, so the greeting rotates across openings of
                    // this screen: 0 plays a time-of-day greeting, 1 plays hello, 2 plays an offer
                    // to help, and 3 plays nothing and resets to 0, giving a four-step cycle.
                    if (Constants.greetingInt == 0) {
                        Constants.greetingInt = 1;
                        Calendar calendar = Calendar.getInstance();
                        int h = calendar.get(Calendar.HOUR_OF_DAY);
                        // HOUR_OF_DAY runs from 0 to 23. Hours 12–16 give afternoon, 17–20 give
                        // evening, 21–23 give silence, and 0–11 fall through to morning. For
                        // example, h = 20 plays evening and h = 9 plays morning.
                        if (h>=12 && h<17)    //afternoon
                        {
                            Constants.playSoundVoiceAssistant(context,
                                    R.raw.male_good_afternoon,
                                    R.raw.female_good_afternoon);
                        } else if (h>=17 && h<21)
                        {
                            Constants.playSoundVoiceAssistant(context,
                                    R.raw.male_good_evening,
                                    R.raw.female_good_evening);
                        } else if (h >= 21  && h < 24)
                        {
                            // no greeting late at night
                        }
                        else {
                            Constants.playSoundVoiceAssistant(context,
                                    R.raw.male_good_morning,
                                    R.raw.female_good_morning);
                        }
                    } else if (Constants.greetingInt == 1) {
                        Constants.greetingInt = 2;
                        Constants.playSoundVoiceAssistant(context,
                                R.raw.male_hello,
                                R.raw.female_hello);
                    } else if (Constants.greetingInt == 2) {
                        Constants.greetingInt = 3;
                        Constants.playSoundVoiceAssistant(context,
                                R.raw.male_how_can_i_help,
                                R.raw.female_how_can_i_help);
                    } else if (Constants.greetingInt == 3) {
                        Constants.greetingInt = 0;
                    }
                }
            }
        }, 100);
        voice_assistant_text = findViewById(R.id.voice_assistant_text);
        voice_assistant_text.setTypeface(typeface);
        videoView = findViewById(R.id.video_view);
        mic_image = findViewById(R.id.mic_image);
        voice_assistant_settings = findViewById(R.id.voice_assist_settings);
        back_btn = findViewById(R.id.backBtn);
        result_text = findViewById(R.id.result_text);
        edit_call_commands = findViewById(R.id.edit_call_commands);
        result_box = findViewById(R.id.result_box);
        commands_box = findViewById(R.id.commands_box);
        commands_text_box = findViewById(R.id.commands_text_box);
        commands_box.setVisibility(View.GONE);
        top_box = findViewById(R.id.top_box);
        result_text.setTypeface(typeface);
        // The controller is attached here and then removed after the listeners are set, so the
        // looping animation shows no playback controls.
        MediaController mediaController = new MediaController(OrbitVoiceAssist.this);
        mediaController.setAnchorView(videoView);
        videoView.setMediaController(mediaController);
        // The animation is loaded from the app's raw resources through an android.resource URI
        // built from the package name and resource id.
        videoView.setVideoURI(Uri.parse("android.resource://" + getPackageName() + "/" +
                R.raw.orbit_assist_animation));
        // Kept invisible until mainLay finishes fading in, so the video appears only once the
        // layout is fully shown.
        videoView.setVisibility(View.INVISIBLE);


        commands_text = findViewById(R.id.commands_text);
        shimmer_listen = findViewById(R.id.shimmer_listen);
        listening_text = findViewById(R.id.listen_text);
        listening_text.setTypeface(typeface);
        commands_text.setTypeface(typeface);
        // MULTIPLY tints the existing background drawable with the theme's second colour rather
        // than replacing it.
        commands_box.getBackground().setColorFilter(Constants.secondColor(context),
                PorterDuff.Mode.MULTIPLY);
        // Tapping the commands label toggles the help panel, using its current visibility as the
        // state.
        commands_text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (commands_box.getVisibility() == View.VISIBLE) {

                    showHideCommandBox(false);
                } else {
                    showHideCommandBox(true);
                }
            }
        });
        edit_call_commands.setTypeface(Constants.getTypeface(context));
        edit_call_commands.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCallCommandsDialog();
            }
        });
        shimmerFrameLayout = findViewById(R.id.shimmer_view_container);
        // Volume is set to zero on prepare, so the animation plays silently and does not mix with
        // the spoken replies.
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mp.setVolume(0f, 0f);
            }
        });

        // Restarting on completion makes the clip loop without end.
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                videoView.start();
            }
        });
        videoView.setMediaController(null);
        JARVIS_ASSIST_SHOWING = true;
        mainLay = findViewById(R.id.main_lay);
        voice_assistant = findViewById(R.id.voice_assistant);
        rms_back = findViewById(R.id.rms_back);
        // The loudness circle starts at scale zero, so it stays hidden until onRmsChanged grows
        // it.
        rms_back.setScaleY(0f);
        rms_back.setScaleX(0f);
        // The circle is a square of a quarter of the screen width, centred in its parent. For
        // example, a 1080-pixel-wide screen gives 270 × 270 px before any scaling.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                screenWidth * 25 / 100,
                screenWidth * 25 / 100
        );
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        rms_back.setLayoutParams(params);
        videoView.start();
        mainLay.setAlpha(0f);
        // The layout fades from alpha 0 to 1 over 600 ms. Only when that ends are the bars painted
        // black and the video made visible.
        mainLay.animate().alpha(1f).withEndAction(new Runnable() {
            @Override
            public void run() {
                getWindow().setNavigationBarColor(Color.parseColor("#000000"));
                getWindow().setStatusBarColor(Color.parseColor("#000000"));
                videoView.setVisibility(View.VISIBLE);
            }
        }).setDuration(600);
        // Only RECORD_AUDIO is checked here. When it is missing the permission sheet opens, but
        // the code below still creates the recognizer and schedules listening.
        if (ContextCompat.checkSelfPermission(
                context, Manifest.permission.RECORD_AUDIO)
                != PackageManager.PERMISSION_GRANTED) {
            loadPermissionDialog();
        }

        // The same recognizer and intent are used for both the delayed first start and each tap on
        // the mic. The intent asks for free-form speech in the device's default language tag.
        speechRecognizer = SpeechRecognizer.createSpeechRecognizer(context);
        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, Locale.getDefault().toLanguageTag());

        // Listening starts by itself one second after creation, after checking that the screen and
        // recognizer still exist.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (context != null) {
                    if (speechRecognizer != null) {
                        speechRecognizer.startListening(intent);
                    }
                }
            }
        }, 1000);
        // A tap restarts recognition with the same intent and plays the listening-on clip.
        voice_assistant.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                speechRecognizer.startListening(intent);
                Constants.playSoundVoiceAssistant(context,
                        R.raw.male_listening_on,
                        R.raw.female_listening_on);
            }
        });
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setColor(Constants.secondColor(context));
        gradientDrawable.setShape(GradientDrawable.OVAL);
        rms_back.setImageDrawable(gradientDrawable);

        mic_image.getBackground().setColorFilter(Constants.secondColor(context),
                PorterDuff.Mode.MULTIPLY);
        // Every recognition callback runs on the main thread, so the listener updates views
        // directly.
        speechRecognizer.setRecognitionListener(new RecognitionListener() {
            @Override
            public void onReadyForSpeech(Bundle bundle) {
                // Fires once the recognizer is ready: the mic becomes fully opaque and the listen
                // shimmer starts.
                result_text.setText(getString(R.string.tap_on_mic_and_speak));
                mic_image.animate().alpha(1f);
                if (shimmer_listen != null) {
                    shimmer_listen.startShimmerAnimation();
                }
                listening_text.setText(getString(R.string.listening_on));
            }

            @Override
            public void onBeginningOfSpeech() {

            }

            @Override
            public void onRmsChanged(float v) {
                Log.e("speed_rms_change", "" + v);
                // The RMS value in dB is scaled by 0.15 to give the circle's scale factor. For
                // example, 10 dB gives 1.5 (one and a half times the base size) and 4 dB gives
                // 0.6, each eased in over 100 ms.
                v = v * 15 / 100;
                rms_back.animate().scaleY(v).setDuration(100);
                rms_back.animate().scaleX(v).setDuration(100);
            }

            @Override
            public void onBufferReceived(byte[] bytes) {

            }

            @Override
            public void onEndOfSpeech() {
                // When speech ends, the circle shrinks back to zero, the mic dims to 30% alpha and
                // the shimmer stops.
                rms_back.animate().scaleY(0f).setDuration(100);
                rms_back.animate().scaleX(0f).setDuration(100);
                mic_image.animate().alpha(0.3f);
                if (shimmer_listen != null) {
                    shimmer_listen.stopShimmerAnimation();
                }
                listening_text.setText(getString(R.string.listening_off));
                SharedPreferences sharedPreferences = MainActivity.getSharedPreferences(context);
                // The settings guide appears only while the "voice_settings_show" preference is
                // false. Dismissing it opens the settings dialog and sets the preference to true,
                // so it is shown once per install data.
                if (!sharedPreferences.getBoolean("voice_settings_show", false)) {
                    new GuideView.Builder(context)
                            .setTitle(context.getString(R.string.voice_assistant))
                            .setTargetView(voice_assistant_settings)
                            .setContentTextSize(12)
                            .setTitleTextSize(14)
                            .setGuideListener(new GuideListener() {
                                @Override
                                public void onDismiss(View view) {
                                    Constants.showVoiceAssistantSettingsDialog(context);
                                    sharedPreferences.edit().putBoolean("voice_settings_show",
                                            true).apply();
                                }
                            })
                            .setDismissType(DismissType.anywhere)
                            .build()
                            .show();
                }

            }

            @Override
            public void onError(int i) {
                // On a recognition error the same listening-off visual state as onEndOfSpeech is
                // restored, but no guide is shown.
                rms_back.animate().scaleY(0f).setDuration(100);
                rms_back.animate().scaleX(0f).setDuration(100);
                mic_image.animate().alpha(0.3f);
                if (shimmer_listen != null) {
                    shimmer_listen.stopShimmerAnimation();
                }
                listening_text.setText(getString(R.string.listening_off));
            }

            @Override
            public void onResults(Bundle bundle) {
                // Recognition candidates arrive in the result bundle; only the first one is shown
                // and acted on.
                List<String> list = bundle.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
                rms_back.animate().scaleY(0f).setDuration(100);
                rms_back.animate().scaleX(0f).setDuration(100);
                // An empty candidate list is ignored.
                if (list.size() > 0) {
                    result_text.setText(list.get(0));
                    // Waiting 400 ms lets the recognised text show on screen before the action
                    // takes over, which may launch another app or close this screen.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            doActions(list.get(0));
                        }
                    }, 400);
                }
            }

            @Override
            public void onPartialResults(Bundle bundle) {
                List<String> list = bundle.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
                // Partial results replace the text live while the user is still speaking.
                result_text.setText(list.get(0));
            }

            @Override
            public void onEvent(int i, Bundle bundle) {

            }
        });
        // The back arrow closes the help panel if it is open. Otherwise it stops listening and
        // finishes at once, skipping the fade and the HomeFragment call that onBackPressed makes.
        back_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (commands_box.getVisibility() == View.VISIBLE) {
                    showHideCommandBox(false);
                } else {
                    if (speechRecognizer != null) {
                        speechRecognizer.stopListening();
                    }
                    finish();
                }
            }
        });
        voice_assistant_settings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Constants.showVoiceAssistantSettingsDialog(context);
            }
        });
        // The help panel's rows are built once here, while the panel itself starts GONE.
        fillVoiceCommandTextBox();
    }

    /**
     * Bottom sheet that explains the permissions. Its three text views each dismiss the sheet and
     * request RECORD_AUDIO, READ_CONTACTS and CALL_PHONE together under
     * CODE_RECORD_AUDIO_PERMISSION.
     */
    void loadPermissionDialog() {
        BottomSheetDialog dialog = new BottomSheetDialog(context);
        dialog.setContentView(R.layout.jarvis_permission_dialog);
        dialog.show();
        TextView permission_text = dialog.findViewById(R.id.permission_text);
        TextView permission_text_long = dialog.findViewById(R.id.permission_text_long);
        TextView permission_button = dialog.findViewById(R.id.permission_button);
        permission_button.setTypeface(typeface);
        permission_text_long.setTypeface(typeface);
        permission_text.setTypeface(typeface);
        dialog.setCancelable(true);
        // Cancelling the sheet by back press or outside tap goes through onBackPressed, which
        // fades out and finishes this screen.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                onBackPressed();
            }
        });
        permission_text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // The result for this request code falls through to the superclass only, since
                // onRequestPermissionsResult acts only on the call-phone code.
                ActivityCompat.requestPermissions(
                        OrbitVoiceAssist.this,
                        new String[]{Manifest.permission.RECORD_AUDIO,
                                Manifest.permission.READ_CONTACTS,
                                Manifest.permission.CALL_PHONE},
                        CODE_RECORD_AUDIO_PERMISSION
                );
            }
        });

        permission_text_long.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                ActivityCompat.requestPermissions(
                        OrbitVoiceAssist.this,
                        new String[]{Manifest.permission.RECORD_AUDIO,
                                Manifest.permission.READ_CONTACTS,
                                Manifest.permission.CALL_PHONE},
                        CODE_RECORD_AUDIO_PERMISSION
                );
            }
        });
        permission_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                ActivityCompat.requestPermissions(
                        OrbitVoiceAssist.this,
                        new String[]{Manifest.permission.RECORD_AUDIO,
                                Manifest.permission.READ_CONTACTS,
                                Manifest.permission.CALL_PHONE},
                        CODE_RECORD_AUDIO_PERMISSION
                );
            }
        });
    }

    /**
     * Returns a copy of the source that is one pixel narrower and one pixel shorter, meant to be
     * tinted with the given colour.
     */
    private Bitmap changeBitmapColor(Bitmap sourceBitmap, int color) {
        Bitmap resultBitmap = Bitmap.createBitmap(sourceBitmap,
                0, 0, sourceBitmap.getWidth() - 1, sourceBitmap.getHeight() - 1);
        Paint paint = new Paint();
        // LightingColorFilter multiplies each RGB channel by the matching channel of color over
        // 255, then adds 1. For example, a channel of 200 with a colour channel of 128 gives about
        // 100 + 1 = 101.
        ColorFilter filter = new LightingColorFilter(color, 1);
        paint.setColorFilter(filter);
        Canvas canvas = new Canvas(resultBitmap);
        canvas.drawBitmap(resultBitmap, 0, 0, paint);
        return resultBitmap;
    }

    /**
     * Appends a "name//number" entry to the stored call-command list without checking for
     * duplicates; attachContactToName does that check before the picker opens.
     */
    void addContactToArrayList(Context context, String name, String number) {
        ArrayHelper arrayHelper = new ArrayHelper(context);
        ArrayList<String> array = arrayHelper.getArray("voice_assistant_contacts");
        array.add(name + "//" + number);
        arrayHelper.saveArray("voice_assistant_contacts", array);
    }

    /**
     * Builds the help panel: for each description line it adds a white text view followed by a
     * thin divider to commands_text_box.
     */
    void fillVoiceCommandTextBox() {
        List<String> list = new ArrayList<>();
        list.add("Open Chrome , Launch Youtube .. etc - Just say Open or Launch and a app name");
        list.add("Change Theme - It will randomly change the colors of the whole launcher");
        list.add("Change Wallpaper - It will randomly pick a wallpaper from server and apply it");
        list.add("Call mom - You will need to pick a contact for the command and next " +
                "time you say the command the assistant will call the number you attached to the command");
        list.add("Make a fart noise - Just for fun..Nothing to explain here :D");
        list.add("Just command anything like - Who is the fastest person alive - and it will " +
                "be searched on google so you dont have to type and search");
        list.add("This is just a start will add more commands in upcoming versions");
        // Each pass adds two children, text then divider, so seven entries give fourteen views.
        for (int i = 0; i < list.size(); i++) {
            String s = list.get(i);
            TextView textView = new TextView(context);
            textView.setText(s);
            textView.setPadding(
                    screenWidth * 3 / 100,
                    screenWidth * 3 / 100,
                    screenWidth * 3 / 100,
                    screenWidth * 3 / 100
            );
            textView.setTextColor(Color.WHITE);
            textView.setTypeface(typeface);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            // The divider is screenWidth / 300 pixels tall, for example 3 px on a 1080-pixel-wide
            // screen, with 5% side margins and 1% vertical margins.
            View view = new View(context);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    screenWidth / 300
            );
            params.setMargins(
                    screenWidth * 5 / 100,
                    screenWidth / 100,
                    screenWidth * 5 / 100,
                    screenWidth / 100
            );
            view.setLayoutParams(params);
            view.setBackgroundColor(Color.parseColor("#90fbfbfb"));
            commands_text_box.addView(textView);
            commands_text_box.addView(view);
            // The panel padding is set inside the loop, but the values are the same on every pass,
            // so the result equals setting it once.
            commands_box.setPadding(
                    screenWidth * 6 / 100,
                    screenHeight * 10 / 100,
                    screenWidth * 5 / 100,
                    screenHeight * 10 / 100
            );
        }
    }

    /**
     * Dialog for typing a call command by hand. The dialog passed in is the list sheet that opened
     * it, which is refreshed after a save.
     */
    void addCallCommand(Dialog dialog) {
        Dialog addCommandDialog = new Dialog(context);
        addCommandDialog.setContentView(R.layout.call_command_edit);
        TextView head_text = addCommandDialog.findViewById(R.id.head_text);
        head_text.setTypeface(typeface);
        EditText name_text = addCommandDialog.findViewById(R.id.name_text);
        EditText number_text = addCommandDialog.findViewById(R.id.number_text);
        // Each field gets its own outlined transparent drawable: stroke screenWidth / 300 and
        // corner radius 2% of the width.
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setColor(Color.TRANSPARENT);
        gradientDrawable.setStroke(screenWidth / 300, Color.parseColor("#99fbfbfb"));
        gradientDrawable.setCornerRadius(screenWidth * 2 / 100);
        name_text.setBackground(gradientDrawable);
        GradientDrawable gradientDrawable2 = new GradientDrawable();
        gradientDrawable2.setColor(Color.TRANSPARENT);
        gradientDrawable2.setStroke(screenWidth / 300, Color.parseColor("#99fbfbfb"));
        gradientDrawable2.setCornerRadius(screenWidth * 2 / 100);
        number_text.setBackground(gradientDrawable2);
        name_text.setHint("enter name");
        number_text.setHint("enter number");
        TextView cancel_btn = addCommandDialog.findViewById(R.id.cancel_btn);
        TextView save_btn = addCommandDialog.findViewById(R.id.save_btn);
        cancel_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addCommandDialog.dismiss();
            }
        });
        save_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ArrayHelper arrayHelper = new ArrayHelper(context);
                ArrayList<String> arrayList = arrayHelper.getArray("voice_assistant_contacts");
                String name = name_text.getText().toString().trim();
                // Spaces are removed from both fields. The name therefore matches the way
                // doActions strips spaces from a spoken "call ..." command: "my mom" is saved as
                // "mymom" and matches "call my mom".
                name = name.replace(" ", "");
                String number = number_text.getText().toString().trim();
                number = number.replace(" ", "");
                // Empty name or number shows a toast and keeps the dialog open.
                if (name.length() == 0 || number.length() == 0) {
                    Toast.makeText(context, getString(R.string.please_name_num), Toast.LENGTH_SHORT).show();
                    return;
                }
                arrayList.add(name + "//" + number);
                arrayHelper.saveArray("voice_assistant_contacts", arrayList);
                addCommandDialog.dismiss();
                // The list sheet is dismissed and rebuilt, so the new entry appears along with
                // fresh row indices.
                if (dialog != null) {
                    dialog.dismiss();
                    showCallCommandsDialog();
                }
            }
        });
        addCommandDialog.show();
    }

    /**
     * Switches between the voice view and the help panel. Showing slides the mic and listening
     * label down by a full screen height, fades the title and result box, and only after the
     * result box fades grows the panel from zero Y-scale. Hiding reverses this.
     */
    private void showHideCommandBox(boolean show) {
        if (show) {
            voice_assistant.animate().translationY(screenHeight);
            listening_text.animate().translationY(screenHeight);
            voice_assistant_text.animate().alpha(0f);
            result_box.animate().withEndAction(new Runnable() {
                @Override
                public void run() {
                    commands_box.setVisibility(View.VISIBLE);
                    commands_box.setScaleY(0f);
                    commands_box.animate().scaleY(1f);
                }
            }).alpha(0f);
        } else {
            // The panel is set GONE at once. Its scale-to-zero animation then still runs only to
            // trigger the end action, which slides the mic back and fades the other views in.
            commands_box.setVisibility(View.GONE);
            commands_box.setScaleY(1f);
            commands_box.animate().withEndAction(new Runnable() {
                @Override
                public void run() {
                    voice_assistant.animate().translationY(0);
                    listening_text.animate().translationY(0);
                    voice_assistant_text.animate().alpha(1f);
                    result_box.animate().alpha(1f);
                }
            }).scaleY(0f);
        }
    }

    /**
     * Back first closes the help panel if it is open. Otherwise it stops listening, tells
     * HomeFragment the assistant is hidden, and finishes after a 200 ms fade.
     */
    @Override
    public void onBackPressed() {
        if (commands_box.getVisibility() == View.VISIBLE) {
            showHideCommandBox(false);
        } else {
            if (speechRecognizer != null) {
                speechRecognizer.stopListening();
            }
            HomeFragment.showHideVoiceAssistant(false);
            mainLay.animate().alpha(0f)
                    .withEndAction(new Runnable() {
                        @Override
                        public void run() {
                            OrbitVoiceAssist.this.finish();
                        }
                    }).setDuration(200);

        }
    }

    /**
     * Handles the contact picker's result for a call command. It collects every phone number of
     * the picked contact and offers them in a chooser under the command name saved in commandName.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == CODE_PICK_CONTACT && resultCode == RESULT_OK) {
            Uri uri = data.getData();
            String[] projection = {ContactsContract.CommonDataKinds.Phone.NUMBER,
                    ContactsContract.Contacts.DISPLAY_NAME,
                    ContactsContract.CommonDataKinds.Phone.CONTACT_ID};
            String uri_string = uri.toString();
            // The contact id is taken as the last path segment of the returned URI. For example, a
            // URI ending in /contacts/42 gives "42".
            String[] split = uri_string.split("/");
            String contactId = split[split.length - 1];
            ArrayList<String> contact_nums = new ArrayList<>();
            // No selection is passed, so every phone row is read, and the rows for the picked
            // contact are filtered in the loop by comparing CONTACT_ID strings.
            Cursor cursor = getContentResolver().query(
                    ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                    projection, null, null, null);
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                String cursor_contactId = cursor.getString(
                        cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.CONTACT_ID));
                if (cursor_contactId.equals(contactId)) {
                    String number = cursor.getString(
                            cursor.getColumnIndex(
                                    ContactsContract.CommonDataKinds.Phone.NUMBER));
                    // Each matching number is stored already in "command//number" form, the same
                    // format the chooser splits apart.
                    contact_nums.add(commandName + "//" + number);
                }
                cursor.moveToNext();
            }
            cursor.close();
            dialogSelectNumberFromList(commandName, contact_nums);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only a granted call-phone request is acted on. It places the call to callNUmber, which
        // doActions stored before asking.
        if (requestCode == CODE_CALL_PHONE_PERMISSION && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            Intent intent = new Intent(Intent.ACTION_CALL);
            intent.setData(Uri.parse("tel:" + callNUmber));
            startActivity(intent);
        }
    }

    /**
     * Non-cancelable dialog that lists one tappable number per entry. Tapping a number saves it
     * with the command name and closes the dialog.
     */
    private void dialogSelectNumberFromList(String name, ArrayList<String> arrayList) {
        Dialog dialog = new Dialog(context);
        dialog.setContentView(R.layout.select_number_dialog);
        TextView header_text = dialog.findViewById(R.id.header_text);
        LinearLayout numberLay = dialog.findViewById(R.id.numberLay);
        header_text.setTypeface(typeface);
        header_text.setText(getString(R.string.click_to_attach_command) + name + " )");
        dialog.setCancelable(false);
        for (int i = 0; i < arrayList.size(); i++) {
            // Entries are "name//number", so split[1] is the number shown and saved. The split
            // array is captured by each row's click listener.
            String[] split = arrayList.get(i).split("//");
            TextView tv = new TextView(context);
            tv.setText(split[1]);
            tv.setPadding(
                    screenWidth * 2 / 100,
                    screenWidth * 2 / 100,
                    screenWidth * 2 / 100,
                    screenWidth * 2 / 100
            );
            tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            tv.setTextColor(Color.parseColor("#efefef"));
            tv.setTypeface(typeface);
            View view = new View(context);
            view.setLayoutParams(new LinearLayout.LayoutParams(
                    screenWidth * 80 / 100,
                    screenWidth / 300
            ));
            view.setBackgroundColor(Color.parseColor("#90fbfbfb"));
            numberLay.addView(tv);
            numberLay.addView(view);
            tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    addContactToArrayList(context, name, split[1]);
                    dialog.dismiss();
                }
            });
        }
        dialog.show();
    }

    /**
     * Starts linking a spoken name to a contact. Without READ_CONTACTS it only asks for the
     * permission and returns without storing the command, so the user has to say it again after
     * granting.
     */
    private void attachContactToName(String command) {
        if (ContextCompat.checkSelfPermission(context,
                Manifest.permission.READ_CONTACTS) !=
                PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(OrbitVoiceAssist.this,
                    new String[]{Manifest.permission.READ_CONTACTS},
                    CODE_READ_CONTACT_PERMISSION);
        } else {
            Log.e("pick_intent_call", "------");
            commandName = command;
            ArrayHelper arrayHelper = new ArrayHelper(context);
            ArrayList<String> array = arrayHelper.getArray("voice_assistant_contacts");
            // Names are compared case-insensitively against the part before "//", so an existing
            // "Mom" blocks "mom" and a toast is shown instead.
            for (int i = 0; i < array.size(); i++) {
                String s = array.get(i);
                String[] split = s.split("//");
                if (commandName.equalsIgnoreCase(split[0])) {
                    Toast.makeText(context, getString(R.string.this_command_exist),
                            Toast.LENGTH_SHORT).show();
                    return;
                }
            }
            // Opens the system contact picker. onActivityResult then receives the choice under
            // CODE_PICK_CONTACT.
            Intent intent = new Intent(Intent.ACTION_PICK,
                    ContactsContract.Contacts.CONTENT_URI);
            intent.putExtra(ContactsContract.Contacts.DISPLAY_NAME, command);
            startActivityForResult(intent, CODE_PICK_CONTACT);
        }
    }

    /**
     * Routes a recognised phrase by its first word or by whole-phrase tests, in this order:
     * open/launch, "change theme", "change wallpaper", call, the exact sound phrase, and finally
     * web search. Only the first branch that matches runs.
     */
    void doActions(String query) {
        String[] split = query.split(" ");
        if (split.length > 0) {
            String string = split[0];
            if (string.equalsIgnoreCase("open") || string.equalsIgnoreCase("launch")) {
                // All occurrences of the first word are removed, then the spaces, and the rest is
                // lowercased. For example, "Launch You Tube" becomes "youtube", which matches an
                // app named "YouTube" after the same space-stripping.
                query = query.replace(string, "");
                query = query.replace(" ", "");
                query = query.trim();
                query = query.toLowerCase();
                // The app list is a static field in AllAppsFrag. If it is still null, nothing is
                // launched and no reply is played.
                if (AllAppsFrag.allAppsList != null) {
                    for (int i = 0; i < AllAppsFrag.allAppsList.size(); i++) {
                        String appname = AllAppsFrag.allAppsList.get(i).getAppname();
                        appname = appname.toLowerCase();
                        appname = appname.replace(" ", "");
                        // The match is a substring test of the app name against the spoken text.
                        // Apps are checked in list order and the loop breaks on the first hit.
                        if (appname.contains(query)) {
                            LaunchApp.launcheActivity(context,
                                    AllAppsFrag.allAppsList.get(i).getPname(),
                                    AllAppsFrag.allAppsList.get(i).getLaunchName(),
                                    null, null);
                            // Constants.launchAppInt cycles 0 → 1 → 2 → 0, so successive launches
                            // rotate through three spoken replies.
                            if (Constants.launchAppInt == 0) {
                                Constants.launchAppInt = 1;
                                Constants.playSoundVoiceAssistant(context,
                                        R.raw.male_launching_app,
                                        R.raw.female_launching_app);
                            } else if (Constants.launchAppInt == 1) {
                                Constants.launchAppInt = 2;
                                Constants.playSoundVoiceAssistant(context,
                                        R.raw.male_alright,
                                        R.raw.female_alright);
                            } else if (Constants.launchAppInt == 2) {
                                Constants.launchAppInt = 0;
                                Constants.playSoundVoiceAssistant(context,
                                        R.raw.male_sure_thing,
                                        R.raw.female_sure_thing);
                            }
                            break;
                        }
                    }
                }
            } else if (query.contains("change theme")) {
                Toast.makeText(context,
                        getString(R.string.changing_theme), Toast.LENGTH_SHORT).show();
                Random rnd = new Random();
                // Each channel is drawn from 0–255 at full alpha. The second colour is also used
                // as the accent colour.
                int prime = Color.argb(255, rnd.nextInt(256), rnd.nextInt(256), rnd.nextInt(256));
                Random rnd2 = new Random();
                int second = Color.argb(255, rnd2.nextInt(256), rnd2.nextInt(256), rnd2.nextInt(256));
                Constants.setPrimeColor(context, prime);
                Constants.setSecondColor(context, second);
                Constants.setAccentColor(context, second);
                Constants.playSoundVoiceAssistant(context,
                        R.raw.male_applying_theme,
                        R.raw.female_applying_new_theme);
                // The home page, category page and widget page are told to redraw, and this screen
                // finishes.
                applyChangesAll();
            } else if (query.contains("change wallpaper")) {
                Toast.makeText(context,
                        getString(R.string.changing_wallpaper),
                        Toast.LENGTH_SHORT).show();
                // The wallpaper is fetched asynchronously; the toast is the only immediate
                // feedback.
                vollyGetWallpapers();
            } else if (string.equalsIgnoreCase("call")) {
                // As in the launch branch, the word and the spaces are removed and the rest is
                // lowercased, so "Call My Mom" becomes "mymom" and is compared with the stored
                // names.
                query = query.replace(string, "");
                query = query.replace(" ", "");
                query = query.trim();
                query = query.toLowerCase();
                // A bare "call" with nothing after it does nothing.
                if (query.equalsIgnoreCase("")) {
                    return;
                }
                boolean commandExist = false;
                ArrayList<String> arrayList = new ArrayHelper(context).getArray("voice_assistant_contacts");
                if (arrayList.size() > 0) {
                    for (int i = 0; i < arrayList.size(); i++) {
                        String string1 = arrayList.get(i);
                        String[] split1 = string1.split("//");
                        // Names are compared case-insensitively with the part before "//" in each
                        // stored entry.
                        if (query.equalsIgnoreCase(split1[0])) {
                            commandExist = true;
                            // callNUmber is kept so the call can be placed from
                            // onRequestPermissionsResult when the permission request comes back.
                            callNUmber = split1[1];
                            // Without CALL_PHONE, the call is deferred to
                            // onRequestPermissionsResult. With it, the calling clip plays and the
                            // call starts one second later so the clip can be heard first.
                            if (ContextCompat.checkSelfPermission(
                                    context,
                                    Manifest.permission.CALL_PHONE)
                                    != PackageManager.PERMISSION_GRANTED) {
                                ActivityCompat.requestPermissions(OrbitVoiceAssist.this,
                                        new String[]{Manifest.permission.CALL_PHONE},
                                        CODE_CALL_PHONE_PERMISSION);
                            } else {
                                Constants.playSoundVoiceAssistant(context,
                                        R.raw.male_calling,
                                        R.raw.female_calling);
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        Intent intent = new Intent(Intent.ACTION_CALL);
                                        intent.setData(Uri.parse("tel:" + split1[1]));
                                        startActivity(intent);
                                    }
                                }, 1000);
                                break;
                            }
                        }
                    }
                }
                // An unknown name starts the contact-picking flow, so the next time the same
                // phrase is spoken it places the call.
                if (!commandExist) {
                    attachContactToName(query);
                }
            } else if (query.equalsIgnoreCase("make a fart noise")) {
                ArrayList<Integer> arrayList_fart = new ArrayList<>();
                arrayList_fart.add(R.raw.fart_1);
                arrayList_fart.add(R.raw.fart_2);
                arrayList_fart.add(R.raw.fart_3);
                arrayList_fart.add(R.raw.fart_4);
                arrayList_fart.add(R.raw.fart_5);
                arrayList_fart.add(R.raw.fart_6);
                arrayList_fart.add(R.raw.fart_7);
                arrayList_fart.add(R.raw.fart_8);
                Random random = new Random();
                // nextInt(8) gives an index from 0 to 7, one for each of the clips added above.
                int randomInt = random.nextInt(arrayList_fart.size());
                Constants.playSound(context, arrayList_fart.get(randomInt));
            } else {
                // Constants.searchOnGoogleInt switches between 0 and 1, so two spoken replies take
                // turns.
                if (Constants.searchOnGoogleInt == 0) {
                    Constants.searchOnGoogleInt = 1;
                    Constants.playSoundVoiceAssistant(context,
                            R.raw.alright_making_google_search,
                            R.raw.female_alright_making_search);
                } else if (Constants.searchOnGoogleInt == 1) {
                    Constants.searchOnGoogleInt = 0;
                    Constants.playSoundVoiceAssistant(context,
                            R.raw.male_searching_on_google,
                            R.raw.female_searching_on_google);
                }
                // The whole spoken phrase is URL-encoded as the q parameter, for example "who is
                // fastest" becomes q=who%20is%20fastest, and the result opens in whatever app
                // handles the view intent.
                Uri uri = Uri.parse("https://www.google.com/search?q=" + Uri.encode(query));
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
            }
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // LOW_PROFILE dims the system bars each time the screen comes back to the front.
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LOW_PROFILE);
        if (shimmerFrameLayout != null) {
            // The shimmer is started on each resume and stopped on each pause, and the video is
            // restarted, since it may have stopped while the screen was in the background.
            shimmerFrameLayout.startShimmerAnimation();
        }
        if (videoView != null) {
            videoView.start();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (shimmerFrameLayout != null) {
            shimmerFrameLayout.stopShimmerAnimation();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the recognizer's service connection and the wallpaper request threads.
        if (speechRecognizer != null) {
            speechRecognizer.destroy();
        }
        if (requestQueue != null) {
            requestQueue.stop();
        }
    }

    /**
     * Asks the other launcher pages to reload with the new colours, then closes this screen.
     */
    private void applyChangesAll() {
        MyBroadcast.loadHomeIcon(context);
        MyBroadcast.reloadCategoryPage(context);
        MyBroadcast.apply_theme_widget_page(context);
        finish();
    }

    /**
     * Bottom sheet that lists every stored call command with edit and remove icons. Each change
     * dismisses the sheet and builds a new one, so rows and their indices always reflect the saved
     * list.
     */
    void showCallCommandsDialog() {
        ArrayHelper arrayHelper = new ArrayHelper(context);
        ArrayList<String> array = arrayHelper.getArray("voice_assistant_contacts");
        BottomSheetDialog dialog = new BottomSheetDialog(context);
        dialog.setContentView(R.layout.show_call_commands_dialog);
        TextView header_text = dialog.findViewById(R.id.header_text);
        ImageView add_command_button = dialog.findViewById(R.id.add_command_button);
        LinearLayout call_commands_lay = dialog.findViewById(R.id.call_commands_lay);
        header_text.setTypeface(typeface);
        add_command_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addCallCommand(dialog);
            }
        });
        // One row per entry: a single-line text of 65% width ending in an ellipsis, with the edit
        // icon 15% from the right edge and the remove icon 2% from it.
        for (int i = 0; i < array.size(); i++) {
            String s = array.get(i);
            RelativeLayout layout = new RelativeLayout(context);
            layout.setLayoutParams(new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
            ));
            TextView tv = new TextView(context);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    screenWidth * 65 / 100,
                    LinearLayout.LayoutParams.WRAP_CONTENT
            );
            params.addRule(RelativeLayout.CENTER_VERTICAL);
            tv.setLayoutParams(params);
            tv.setEllipsize(TextUtils.TruncateAt.END);
            tv.setMaxLines(1);
            // "mom//5551234" is shown as "mom - 5551234".
            tv.setText(s.replace("//", " - "));
            tv.setPadding(
                    screenWidth / 100,
                    screenWidth * 2 / 100,
                    screenWidth * 3 / 100,
                    screenWidth * 2 / 100
            );
            tv.setTypeface(typeface);
            tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            tv.setTextColor(Color.parseColor("#efefef"));
            ImageView edit = new ImageView(context);
            edit.setImageResource(R.drawable.edit_icon);
            RelativeLayout.LayoutParams imgParem1 = new RelativeLayout.LayoutParams(
                    screenWidth * 5 / 100,
                    screenWidth * 5 / 100
            );
            imgParem1.addRule(RelativeLayout.ALIGN_PARENT_END);
            imgParem1.setMargins(0, 0, screenWidth * 15 / 100, 0);
            imgParem1.addRule(RelativeLayout.CENTER_VERTICAL);
            edit.setLayoutParams(imgParem1);
            ImageView remove = new ImageView(context);
            remove.setImageResource(R.drawable.remove_icon);
            RelativeLayout.LayoutParams imgParem = new RelativeLayout.LayoutParams(
                    screenWidth * 5 / 100,
                    screenWidth * 5 / 100
            );
            imgParem.addRule(RelativeLayout.ALIGN_PARENT_END);
            imgParem.setMargins(0, 0, screenWidth * 2 / 100, 0);
            imgParem.addRule(RelativeLayout.CENTER_VERTICAL);
            remove.setLayoutParams(imgParem);
            layout.addView(tv);
            layout.addView(edit);
            layout.addView(remove);
            // The row index is captured for the click listeners. It stays valid because every
            // change rebuilds the sheet.
            int finalI = i;
            edit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The list is read again from storage when the icon is tapped, not taken from
                    // the copy used to build the rows.
                    ArrayList<String> array = new ArrayHelper(context).getArray(
                            "voice_assistant_contacts");
                    String contact = array.get(finalI);
                    String[] split = contact.split("//");
                    // Only entries that split into at least a name and a number open the edit
                    // dialog.
                    if (split.length>1){
                        String name = split[0];
                        String number = split[1];
                        Dialog editDialog = new Dialog(context);
                        editDialog.setContentView(R.layout.call_command_edit);
                        TextView head_text = editDialog.findViewById(R.id.head_text);
                        head_text.setTypeface(typeface);
                        EditText name_text = editDialog.findViewById(R.id.name_text);
                        EditText number_text = editDialog.findViewById(R.id.number_text);
                        GradientDrawable gradientDrawable = new GradientDrawable();
                        gradientDrawable.setColor(Color.TRANSPARENT);
                        gradientDrawable.setStroke(screenWidth / 300, Color.parseColor("#99fbfbfb"));
                        gradientDrawable.setCornerRadius(screenWidth * 2 / 100);
                        name_text.setBackground(gradientDrawable);
                        GradientDrawable gradientDrawable2 = new GradientDrawable();
                        gradientDrawable2.setColor(Color.TRANSPARENT);
                        gradientDrawable2.setStroke(screenWidth / 300, Color.parseColor("#99fbfbfb"));
                        gradientDrawable2.setCornerRadius(screenWidth * 2 / 100);
                        number_text.setBackground(gradientDrawable2);
                        name_text.setText(name);
                        number_text.setText(number);
                        TextView cancel_btn = editDialog.findViewById(R.id.cancel_btn);
                        TextView save_btn = editDialog.findViewById(R.id.save_btn);
                        cancel_btn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                editDialog.dismiss();
                            }
                        });
                        save_btn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                ArrayHelper arrayHelper = new ArrayHelper(context);
                                ArrayList<String> arrayList = arrayHelper.getArray("voice_assistant_contacts");
                                String name = name_text.getText().toString().trim();
                                name = name.replace(" ", "");
                                String number = number_text.getText().toString().trim();
                                number = number.replace(" ", "");
                                // Empty fields are rejected, as when adding a command.
                                if (name.length() == 0 || number.length() == 0) {
                                    Toast.makeText(context, getString(R.string.please_name_num), Toast.LENGTH_SHORT).show();
                                    return;
                                }
                                // The entry is replaced at the same index, so the order of the
                                // list is kept.
                                arrayList.set(finalI, name + "//" + number);
                                arrayHelper.saveArray("voice_assistant_contacts", arrayList);
                                editDialog.dismiss();
                                // Both the edit dialog and the list sheet close, and the list is
                                // rebuilt to show the edited entry.
                                dialog.dismiss();
                                showCallCommandsDialog();
                            }
                        });
                        editDialog.show();
                    }
                }
            });
            remove.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ArrayHelper arrayHelper = new ArrayHelper(context);
                    ArrayList<String> arrayList = arrayHelper.getArray("voice_assistant_contacts");
                    // The entry is removed by index, then saved, and the sheet is rebuilt so the
                    // later rows get new indices.
                    arrayList.remove(finalI);
                    arrayHelper.saveArray("voice_assistant_contacts", arrayList);
                    dialog.dismiss();
                    showCallCommandsDialog();
                }
            });
            call_commands_lay.addView(layout);
        }
        dialog.show();
    }

    /**
     * Posts to WALL_URL and, on a successful reply, picks one wallpaper at random and starts its
     * download. Errors are only logged.
     */
    void vollyGetWallpapers() {
        final ArrayList<WallListSingle> listSingles = new ArrayList<>();
        JSONObject jsonObject = null;
        Map<String, String> map = new HashMap<>();
        map.put("myval", "YOUR_API_KEY");
        // The request body is a JSON object built from this one-entry map.
        jsonObject = new JSONObject(map);
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST,
                WALL_URL,
                jsonObject,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            // The reply must hold a boolean "success" and an array "msg" of
                            // objects, each with five string fields. A missing field throws
                            // JSONException, which drops the whole reply.
                            Boolean success = response.getBoolean("success");
                            if (success) {
                                Log.e("server_res", response.toString());
                                JSONArray jsonArray = response.getJSONArray("msg");
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject jsonObject1 = (JSONObject) jsonArray.get(i);
                                    String wall_path = jsonObject1.getString("wall_path");
                                    String wall_category = jsonObject1.getString("wall_category");
                                    String wall_thum = jsonObject1.getString("wall_thum");
                                    String wall_size = jsonObject1.getString("wall_size");
                                    String wall_price = jsonObject1.getString("wall_price");
                                    // For a purchased user every price is shown as "free". The
                                    // price does not affect which wallpaper is picked.
                                    if (Constants.isItemPurchased(context)) {
                                        wall_price = "free";
                                    }
                                    WallListSingle listSingle = new WallListSingle(wall_path,
                                            wall_category,
                                            wall_thum,
                                            wall_price,
                                            wall_size);
                                    listSingles.add(listSingle);
                                }
                                // An empty msg array sets nothing, as nextInt needs a bound
                                // above 0.
                                if (listSingles.isEmpty()) {
                                    return;
                                }
                                Random random = new Random();
                                // nextInt(n) returns an index from 0 to n − 1. For example, 12
                                // entries give an index from 0 to 11.
                                int random_int = random.nextInt(listSingles.size());
                                WallListSingle wallSingle = listSingles.get(random_int);
                                Constants.playSoundVoiceAssistant(context,
                                        R.raw.male_sure_thing,
                                        R.raw.female_sure_thing);
                                getWallpaperFromUrl(wallSingle);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The error handler only logs the status and, for server errors, the body decoded
                // with the charset from the headers, defaulting to UTF-8.
                if (error != null) {
                    if (error.networkResponse != null) {
                        NetworkResponse response = error.networkResponse;
                        Log.e("server_res", response.toString());
                        if (error instanceof ServerError && response != null) {
                            try {
                                String res = new String(response.data,
                                        HttpHeaderParser.parseCharset(response.headers, "utf-8"));
                                Log.e("server_error", res);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<>();
                headers.put("Content-Type", "application/json");
                return headers;
            }
        };
        // The first timeout is 3000 ms, with Volley's default retry count and backoff multiplier.
        request.setRetryPolicy(new DefaultRetryPolicy(3000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // One queue serves every request of this screen and is stopped in onDestroy.
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(context);
        }
        requestQueue.add(request);
    }
    private void getWallpaperFromUrl(WallListSingle wallSingle) {
        // Builds a six-character name from random picks out of this alphabet, lowercased into
        // RANDOM_NAME.
        char[] chars = "ABCDEF012GHIJKL345MNOPQR678STUVWXYZ9".toCharArray();
        StringBuilder sb = new StringBuilder(6);
        Random random = new Random();
        for (int i = 0; i < 6; i++) {
            char c = chars[random.nextInt(chars.length)];
            sb.append(c);
        }
        RANDOM_NAME = sb.toString().toLowerCase();
        // After 300 ms the download starts for the base URL joined to the chosen wall_path.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                downloadBitmap = new OrbitVoiceAssist.DownloadBitmap(Constants.BASE_URL + wallSingle.getWall_path());
                downloadBitmap.execute();
            }
        }, 300);
    }
    /**
     * Background task that downloads the file at main_url to a fixed cache file. The bitmap result
     * is always null, and onPostExecute reads the file back from disk instead.
     */
    private class DownloadBitmap extends AsyncTask<String, Integer, Bitmap> {
        String main_url;

        public DownloadBitmap(String main_url) {
            this.main_url = main_url;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected Bitmap doInBackground(String... lurl) {
            int count;
            try {
                URL url = new URL(main_url);
                URLConnection conexion = url.openConnection();
                conexion.connect();
                // The content length from the first connection is used as the denominator for the
                // progress percentage.
                int lenghtOfFile = conexion.getContentLength();
                InputStream input = new BufferedInputStream(url.openStream(), 8192);
                // The same cache file name is used on every run, so each download overwrites the
                // previous one.
                OutputStream output = new FileOutputStream(context.getCacheDir() + "/orbit_wallpaper.jpeg");
                byte data[] = new byte[1024];
                long total = 0;
                // The data is copied in 1024-byte chunks until read returns -1 at end of stream.
                while ((count = input.read(data)) != -1) {
                    total += count;
                    // Progress is total bytes over length, times 100. For example, 250,000 of
                    // 500,000 bytes gives 50.
                    publishProgress((int) (total * 100 / lenghtOfFile));
                    output.write(data, 0, count);
                }
                output.flush();
                output.close();
                input.close();
            } catch (Exception e) {
                Log.e("Error: ", "" + e.getMessage());
                // A failed download goes to onCancelled, so nothing is applied.
                cancel(false);
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
            super.onProgressUpdate(progress);
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            // The file is read back by path because doInBackground returns null. Only a complete
            // download gets here; a failed one is cancelled.
            Uri uri = Uri.parse(context.getCacheDir() + "/orbit_wallpaper.jpeg");
            // The cached file is decoded to a bitmap and handed to ColorAndSetWallpaper, which
            // does the cropping and setting off the main thread.
            Bitmap bmp = BitmapFactory.decodeFile(String.valueOf(uri));
            ColorAndSetWallpaper colorAndSetWallpaper = new ColorAndSetWallpaper(bmp);
            colorAndSetWallpaper.execute();

        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            Toast.makeText(context, getString(R.string.unable_to_get_wallpaper), Toast.LENGTH_SHORT).show();
        }

    }
    /**
     * Background task that crops the decoded bitmap to the screen, optionally tints it with the
     * second colour, and sets it as the system wallpaper. On the main thread it then confirms the
     * change.
     */
    private class ColorAndSetWallpaper extends AsyncTask<String,Integer, Bitmap>
    {
        Bitmap bitmap;
        public ColorAndSetWallpaper(Bitmap bitmap) {
            this.bitmap = bitmap;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Bitmap doInBackground(String... strings) {
            // A null bitmap, for example when the file could not be decoded, skips cropping and
            // setting.
            if (bitmap!=null){
                bitmap = cropBitmapFromCenterAndScreenSize(bitmap);
                // When wallpaper colour sync is on, the tinted copy is set; otherwise the cropped
                // bitmap is set as it is.
                if (Constants.isWallpaperColorSync(context)){
                    Bitmap bitmap_colored = changeBitmapColor(bitmap, Constants.secondColor(context));
                    if (bitmap!=null){
                        WallpaperManager wallpaperManager;
                        try {
                            wallpaperManager = WallpaperManager.getInstance(context);
                            wallpaperManager.setBitmap(bitmap_colored);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }else {
                    if (bitmap!=null){
                        WallpaperManager wallpaperManager;
                        try {
                            wallpaperManager = WallpaperManager.getInstance(context);
                            wallpaperManager.setBitmap(bitmap);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            if (context!=null){
                Toast.makeText(context, getString(R.string.wallpaper_set), Toast.LENGTH_SHORT).show();
                MyBroadcast.mainActivityChanges(context);
                Constants.playSoundVoiceAssistant(context,
                        R.raw.male_new_wallpaper_applied,
                        R.raw.female_new_wallpaper_applied);
            }


        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }
    }


    /**
     * Scales the bitmap so it covers the whole screen while keeping its aspect ratio, then cuts a
     * screen-sized piece from the centre.
     */
    private Bitmap cropBitmapFromCenterAndScreenSize(Bitmap bitmap_realtime) {

        float bitmap_width = bitmap_realtime.getWidth();
        float bitmap_height = bitmap_realtime.getHeight();
        float screenwidth = getResources().getDisplayMetrics().widthPixels;
        float screenheight = getResources().getDisplayMetrics().heightPixels;
        Log.i("TAG", "bitmap_width " + bitmap_width);
        Log.i("TAG", "bitmap_height " + bitmap_height);
        float bitmap_ratio = 0;
        float screen_ratio = 0;
        // Both ratios are width over height. A wider source has the larger ratio, and this decides
        // which side is fitted to the screen.
        bitmap_ratio = bitmap_width / bitmap_height;
        screen_ratio = screenwidth / screenheight;
        Log.i("TAG", "bitmap_ratio " + bitmap_ratio);
        Log.i("TAG", "screen_ratio " + screen_ratio);
        int new_bitmap_width;
        int new_bitmap_height;

        // If the screen is relatively wider, the width is fitted and the height overflows. For
        // example, a 1000 × 4000 bitmap (0.25) on a 1080 × 2340 screen (0.46) scales to 1080 ×
        // 4320.
        if (screen_ratio > bitmap_ratio) {
            new_bitmap_width = (int) screenwidth;
            new_bitmap_height = (int) (new_bitmap_width / bitmap_ratio);

        } else {
            new_bitmap_height = (int) screenheight;
            new_bitmap_width = (int) (new_bitmap_height * bitmap_ratio);

        }
        Bitmap resizedBitmap_realtime = Bitmap.createScaledBitmap(bitmap_realtime,
                new_bitmap_width,
                new_bitmap_height,
                true);

        Log.i("TAG", "screenWidth " + screenwidth);
        Log.i("TAG", "screenHeight " + screenheight);
        Log.i("TAG", "bitmapNewWidth " + new_bitmap_width);
        Log.i("TAG", "bitmapNewHeight " + new_bitmap_height);
        // The gaps centre the crop: 4160 wide on a 1080 screen gives gapX = 1540 and gapY = 0, and
        // 4320 tall on a 2340 screen gives gapY = 990.
        int bitmapGapX = (int) ((new_bitmap_width - screenwidth) / 2.0f);
        int bitmapGapY = (int) ((new_bitmap_height - screenheight) / 2.0f);
        Log.i("TAG", "bitmapGapX " + bitmapGapX);
        Log.i("TAG", "bitmapGapY " + bitmapGapY);

        // Cuts exactly one screen of pixels starting at the gaps, so the result is screen-sized
        // and centred on the scaled image.
        Bitmap bitmapFinale = Bitmap.createBitmap(
                resizedBitmap_realtime,
                bitmapGapX,
                bitmapGapY,
                (int) (screenwidth),
                (int) (screenheight));

        return bitmapFinale;

    }
}
