/*
 * Shows a phone keypad drawn over a captured image of the home screen. Key taps append characters
 * to number_text, and the delete button trims or clears that text. The call button hands the text
 * to the phone app and closes the keypad. finish is overridden so that every exit also tells
 * HomeFragment to restore the views it dimmed for the dialer.
 */
package zennotec.launcher.orbitui.ui.dialer;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import zennotec.launcher.orbitui.R;
import zennotec.launcher.orbitui.ui.Constants;
import zennotec.launcher.orbitui.ui.homefrags.HomeFragment;

/**
 * Keypad over the dimmed home screen (HomeFragment.capturedBitmap). The call button hands the
 * number to the phone app with ACTION_DIAL. Closing restores the home views.
 */
public class DialerActivity extends AppCompatActivity {

    /**
     * Keys are stored row by row: the key at row r, column c is KEYS[r * 3 + c], so row 3, column
     * 0 is "*".
     */
    static final String[] KEYS = {"1", "2", "3", "4", "5", "6", "7", "8", "9", "*", "0", "#"};

    Context context;
    ImageView dialer_back, delete_button, call_button;
    TextView number_text;
    LinearLayout keypad;
    Typeface typeface;
    int screenWidth;

    void addKeys() {
        // With screenWidth = 1080, keys are 216 px square and the margin is 32 px. A row then
        // takes 3 * (216 + 64) = 840 px, which fits the width.
        int keySize = screenWidth * 20 / 100;
        int margin = screenWidth * 3 / 100;
        for (int row = 0; row < 4; row++) {
            LinearLayout rowLay = new LinearLayout(context);
            rowLay.setOrientation(LinearLayout.HORIZONTAL);
            for (int col = 0; col < 3; col++) {
                final String key = KEYS[row * 3 + col];
                TextView keyText = new TextView(context);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(keySize, keySize);
                params.setMargins(margin, margin / 2, margin, margin / 2);
                keyText.setLayoutParams(params);
                keyText.setGravity(Gravity.CENTER);
                keyText.setText(key);
                keyText.setTextSize(28);
                keyText.setTextColor(Color.WHITE);
                keyText.setTypeface(typeface);
                keyText.setBackgroundResource(R.drawable.acts_key_back);
                // key is a final copy made on each pass of the loop, so each button appends its
                // own character.
                keyText.setOnClickListener(v -> number_text.append(key));
                rowLay.addView(keyText);
            }
            keypad.addView(rowLay);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getSupportActionBar() != null) getSupportActionBar().hide();
        context = this;
        screenWidth = getResources().getDisplayMetrics().widthPixels;
        // setContentView must run before the findViewById calls below, which would otherwise
        // return null.
        setContentView(R.layout.acts_dialer);
        typeface = Constants.getTypeface(context);
        dialer_back = findViewById(R.id.acts_dialer_back);
        number_text = findViewById(R.id.acts_number_text);
        delete_button = findViewById(R.id.acts_delete_button);
        call_button = findViewById(R.id.acts_call_button);
        keypad = findViewById(R.id.acts_keypad);
        number_text.setTypeface(typeface);
        // With no capture, the background keeps whatever the layout sets.
        if (HomeFragment.capturedBitmap != null) {
            dialer_back.setImageBitmap(HomeFragment.capturedBitmap);
        }
        addKeys();

        delete_button.setOnClickListener(v -> {
            CharSequence number = number_text.getText();
            // Removes only the last character; an empty field is left as it is.
            if (number.length() > 0) number_text.setText(number.subSequence(0, number.length() - 1));
        });
        // A long press clears the whole number, and returning true stops the plain click from also
        // firing.
        delete_button.setOnLongClickListener(v -> {
            number_text.setText("");
            return true;
        });
        call_button.setOnClickListener(v -> {
            String number = number_text.getText().toString();
            // An empty number does nothing and leaves the dialer open.
            if (number.isEmpty()) return;
            try {
                // ACTION_DIAL opens the phone app with the number filled in but does not place the
                // call. Uri.encode keeps * and # intact in the tel: URI.
                startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + Uri.encode(number))));
            } catch (ActivityNotFoundException e) {
                Toast.makeText(context, "Package not found", Toast.LENGTH_SHORT).show();
            }
            // Reached after a successful start or after the toast, so the dialer closes in both
            // cases.
            finish();
        });
    }

    /** Every way out (back key, call) restores the home views that were dimmed for the dialer. */
    @Override
    public void finish() {
        // Runs before super.finish, so the home views are restored even when the back key ends the
        // activity.
        HomeFragment.showHideDialerActivity(this, false);
        super.finish();
    }
}
