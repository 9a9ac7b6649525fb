/*
 * Forwards an uninstall request to the system's ACTION_DELETE screen and closes at once; it shows
 * no interface of its own.
 */
package zennotec.launcher.orbitui.ui.customs;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/** Hands the package in extra "package_name" to the system uninstaller and closes. */
public class UninstallActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String pkg = getIntent().getStringExtra("package_name");
        // Without the extra, nothing is started and the activity just closes.
        if (pkg != null) {
            Intent intent = new Intent(Intent.ACTION_DELETE, Uri.parse("package:" + pkg));
            startActivity(intent);
        }
        finish();
    }
}
