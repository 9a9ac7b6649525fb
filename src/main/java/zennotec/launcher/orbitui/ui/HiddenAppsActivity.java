/*
 * Shows the packages saved as hidden apps as rows of icon, label and a remove button, and asks for
 * the device lock-screen credential first when one is set. onCreate sets up the views and then
 * either starts the credential screen or builds the list at once; onActivityResult builds the list
 * only on success and closes the screen otherwise. Removing a row saves the shorter list through
 * ArrayHelper, slides the row away and rebuilds the list. It also sets somethingChanged, so that
 * leaving by the back arrow or the back button sends the MyBroadcast reload calls.
 */
package zennotec.launcher.orbitui.ui;

import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import zennotec.launcher.orbitui.R;
import zennotec.launcher.orbitui.ui.customs.ArrayHelper;
import zennotec.launcher.orbitui.ui.customs.MyBroadcast;

import com.nex3z.flowlayout.FlowLayout;

import java.util.ArrayList;

public class HiddenAppsActivity extends AppCompatActivity {

    Context context;
    FlowLayout flow_lay;
    int screenWidth,screenHeight;
    TextView textView,textView2;
    Typeface typeface;
    ImageView back_arrow;
    /**
     * Request code passed to the credential screen and matched in onActivityResult.
     */
    private int INTENT_AUTHENTICATE=122;
    /**
     * Set only when a row is removed, so the MyBroadcast calls are skipped when the user only
     * looked at the list.
     */
    boolean somethingChanged=false;

    /**
     * Sends the three MyBroadcast calls so other screens can refresh once the hidden list has
     * changed.
     */
    void applyChangesAll(){
        MyBroadcast.reloadAllApps(context);
        MyBroadcast.loadHomeIcon(context);
        MyBroadcast.redoPinfo(context);
    }

    /**
     * Rebuilds every row from the saved list on each call: clears flow_lay, reads the list from
     * Constants and shows textView2 only when the list is empty. A removal calls this again after
     * its animation, so the rows always match what was saved.
     */
    void loadHiddenAppsList(){
        textView2.setVisibility(View.GONE);
        ArrayList<String> hiddenAppsList=Constants.getHiddenAppsList(context);
        flow_lay.removeAllViews();
        if(hiddenAppsList.size()==0)textView2.setVisibility(View.VISIBLE);
        for (int i=0;i<hiddenAppsList.size();i++){
            final String pName=hiddenAppsList.get(i);
            final RelativeLayout relativeLayout=new RelativeLayout(context);
            // All sizes are fractions of the screen width in integer pixels. On a 1080 px wide
            // screen the row is 1069 px (1080*99/100 rounded down), the icon is 162 px, the label
            // starts 216 px in and the remove button is 108 px.
            relativeLayout.setLayoutParams(new ViewGroup.LayoutParams(screenWidth*99/100,ViewGroup.LayoutParams.WRAP_CONTENT));
            relativeLayout.setGravity(Gravity.CENTER_VERTICAL);

            ImageView imageViewHidden=new ImageView(this.context);
            imageViewHidden.setLayoutParams(new RelativeLayout.LayoutParams(screenWidth*15/100,screenWidth*15/100));
            // For a package that is no longer installed the icon stays empty and the label falls
            // back to "(unknown)", but the row is still built so it can be removed.
            try {
                imageViewHidden.setImageDrawable(context.getPackageManager().getApplicationIcon(pName));
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            final TextView textView=new TextView(this.context);
            textView.setTextColor(Color.WHITE);
            RelativeLayout.LayoutParams layoutParams=new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
            layoutParams.setMargins(screenWidth*20/100,0,0,0);
            textView.setTypeface(typeface);
            textView.setLayoutParams(layoutParams);
            PackageManager packageManager = getApplicationContext().getPackageManager();
            ApplicationInfo appInfo0;
            try {
                appInfo0 = packageManager.getApplicationInfo(pName, 0);
            } catch (final PackageManager.NameNotFoundException e) {
                appInfo0 = null;
            }
            textView.setText(appInfo0 != null ? packageManager.getApplicationLabel(appInfo0) : "(unknown)");

            ImageView imageView=new ImageView(this.context);
            RelativeLayout.LayoutParams paraa=new RelativeLayout.LayoutParams(screenWidth*10/100,screenWidth*10/100);
            paraa.addRule(RelativeLayout.ALIGN_PARENT_END);
            paraa.addRule(RelativeLayout.CENTER_VERTICAL);
            paraa.setMargins(0,0,screenWidth*3/100,0);
            imageView.setLayoutParams(paraa);
            imageView.setPadding(screenWidth*2/100,screenWidth*2/100,screenWidth*2/100,screenWidth*2/100);
            imageView.setImageResource(R.drawable.cross_icon);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // hiddenAppsList is the list read for this rebuild; removing the package from
                    // it and saving it under "hidden_apps_list" stores every other entry
                    // unchanged.
                    hiddenAppsList.remove(pName);
                    ArrayHelper arrayHelper=new ArrayHelper(context);
                    arrayHelper.saveArray("hidden_apps_list",hiddenAppsList);
                    // The rebuild runs only after the 500 ms slide to the left ends; rebuilding at
                    // once would replace the views before the animation could play.
                    relativeLayout.animate().withEndAction(new Runnable() {
                        @Override
                        public void run() {
                            loadHiddenAppsList();
                        }
                    }).translationX(-screenWidth).setDuration(500);
                    somethingChanged=true;
                }
            });
            relativeLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping the row opens the hidden app. A null launch intent, for an app with
                    // no launcher activity or one that is no longer installed, gives a toast
                    // instead.
                    Intent LaunchIntent = getPackageManager().getLaunchIntentForPackage(pName);
                    if(LaunchIntent!=null){
                        LaunchIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(LaunchIntent);
                    }else{
                        Toast.makeText(context,"Package not found",Toast.LENGTH_SHORT).show();
                    }
                }
            });
            relativeLayout.addView(imageViewHidden);
            relativeLayout.addView(textView);
            relativeLayout.addView(imageView);
            relativeLayout.setPadding(screenWidth*2/100,screenWidth*2/100,screenWidth*2/100,screenWidth*2/100);
            flow_lay.addView(relativeLayout);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(getSupportActionBar()!=null)getSupportActionBar().hide();
        getWindow().setStatusBarColor(Color.BLACK);
        getWindow().setNavigationBarColor(Color.BLACK);
        context=this;
        screenWidth = context.getResources().getDisplayMetrics().widthPixels;
        screenHeight = context.getResources().getDisplayMetrics().heightPixels;
        setContentView(R.layout.hidden_apps_list);
        typeface=Constants.getTypeface(context);
        flow_lay=findViewById(R.id.flow_lay);
        textView2=findViewById(R.id.textView2);
        textView=findViewById(R.id.textView);
        textView2.setVisibility(View.GONE);
        textView.setTypeface(typeface);textView2.setTypeface(typeface);
        back_arrow=findViewById(R.id.back_arrow);
        back_arrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(somethingChanged)applyChangesAll();
                finish();
            }
        });
        // With a secure lock screen the list stays empty until the credential result arrives;
        // without one it is built here. The two checks exclude each other, so the list is built
        // once.
        KeyguardManager myKM = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
        if(myKM.isKeyguardSecure()){
            Intent i = myKM.createConfirmDeviceCredentialIntent("", "");
            startActivityForResult(i, INTENT_AUTHENTICATE);
        }
        if(!myKM.isKeyguardSecure())loadHiddenAppsList();
    }

    @Override
    public void onBackPressed() {
        // super finishes the activity, but the broadcasts are still sent after it when the list
        // was edited.
        super.onBackPressed();
        if(somethingChanged)applyChangesAll();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode==INTENT_AUTHENTICATE){
            if (resultCode == RESULT_OK) {
                loadHiddenAppsList();
            } else {
                // A cancelled or failed credential check closes the screen without showing the
                // hidden apps.
                finish();
            }
        }
    }
}
