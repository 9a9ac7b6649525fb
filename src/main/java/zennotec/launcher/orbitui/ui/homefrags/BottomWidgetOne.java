/*
 * Shows the phone's ringer mode as an icon and label and cycles it on tap. The views are static so
 * updateRinger can be called from outside with only a Context. A tap works out the next mode,
 * tries to set it, and then redraws from the mode the system reports.
 */
package zennotec.launcher.orbitui.ui.homefrags;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import zennotec.launcher.orbitui.R;
import zennotec.launcher.orbitui.ui.Constants;

/**
 * Bottom widget of the home page: the ringer mode as icon and text. A tap moves to the next mode
 * (normal, vibrate, silent).
 */
public class BottomWidgetOne extends Fragment {

    Context context;
    LinearLayout ringer_lay;
    /**
     * Static and set in onCreateView; updateRinger writes to whatever view was inflated last.
     */
    public static ImageView ringer_icon;
    public static TextView ringer_text;

    public BottomWidgetOne() {}

    /** Shows the current ringer mode; called by RingerReceiver when it changes. */
    public static void updateRinger(Context context) {
        // Nothing to draw before the first onCreateView.
        if (ringer_icon == null || context == null) {
            return;
        }
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        int mode = audioManager.getRingerMode();
        if (mode == AudioManager.RINGER_MODE_VIBRATE) {
            ringer_icon.setImageResource(R.drawable.fr1_ringer_vibrate);
            ringer_text.setText(R.string.fr1_ringer_vibrate);
        } else if (mode == AudioManager.RINGER_MODE_SILENT) {
            ringer_icon.setImageResource(R.drawable.fr1_ringer_silent);
            ringer_text.setText(R.string.fr1_ringer_silent);
        } else {
            // Any mode other than vibrate or silent, normal included, is shown as normal.
            ringer_icon.setImageResource(R.drawable.fr1_ringer_normal);
            ringer_text.setText(R.string.fr1_ringer_normal);
        }
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fr1_bottom_widget, container, false);

        ringer_lay = v.findViewById(R.id.fr1_ringer_lay);
        ringer_icon = v.findViewById(R.id.fr1_ringer_icon);
        ringer_text = v.findViewById(R.id.fr1_ringer_text);
        ringer_text.setTypeface(Constants.getTypeface(context));

        ringer_lay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
                int mode = audioManager.getRingerMode();
                // Cycles normal to vibrate to silent and back to normal; any other value goes to
                // normal.
                int next = mode == AudioManager.RINGER_MODE_NORMAL ? AudioManager.RINGER_MODE_VIBRATE
                        : mode == AudioManager.RINGER_MODE_VIBRATE ? AudioManager.RINGER_MODE_SILENT
                        : AudioManager.RINGER_MODE_NORMAL;
                try {
                    audioManager.setRingerMode(next);
                } catch (SecurityException e) {
                    // Leaving or entering silent mode while Do Not Disturb is on needs the user's
                    // permission.
                    context.startActivity(new Intent(Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS));
                }
                // Redraws from the real mode, so after a refused change the label still matches
                // the phone.
                updateRinger(context);
            }
        });

        // Shows the current mode as soon as the view exists.
        updateRinger(context);
        return v;
    }
}
