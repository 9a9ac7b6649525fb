/*
 * Loads the device's launchable activities in the background, keeps each as a PInfo record, and
 * publishes the sorted list to the all-apps screen. getPackages starts LongOperation2, whose
 * doInBackground calls getInstalledApps and whose onPostExecute sorts the result by name or by
 * install date, copies it into the shared list and adapter of AllAppsFrag, and sends a search
 * broadcast. One second later, on first launch only, addToHomeApp puts a dialer, a camera, a
 * messaging app, a fixed set of packages and any app labelled "phone" on the home screen, and then
 * a "load_first_time" local broadcast goes out. The static isAppReady flag tells other code
 * whether a load has finished.
 */
package zennotec.launcher.orbitui.ui;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Handler;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import zennotec.launcher.orbitui.ui.customs.ArrayHelper;
import zennotec.launcher.orbitui.ui.customs.MyBroadcast;
import zennotec.launcher.orbitui.ui.customs.Section;
import zennotec.launcher.orbitui.ui.homefrags.AllAppsFrag;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

/**
 * PInfo plays two roles: each instance built by getInstalledApps is one launcher entry, and an
 * instance on which getPackages is called acts as the loader that owns the loaded list and the
 * icon pack setting used while loading.
 */
public class PInfo {

    /**
     * Static list shared across all PInfo instances and the rest of the app; nothing in this class
     * fills or reads it.
     */
    public static ArrayList<Section> sections = new ArrayList<>();
    /**
     * Written by the background task in doInBackground and read back in onPostExecute, so it
     * belongs to the loader instance, not to the per-app records it holds.
     */
    ArrayList<PInfo> apps;
    /**
     * Set false when getPackages starts a load and true only after the list has been sorted in
     * onPostExecute, so a true value means a sorted list is in place.
     */
    public static boolean isAppReady;
    /**
     * Taken from ApplicationInfo.category of the activity's application when the record is built.
     */
    private int category;
    /**
     * Set only inside getInstalledApps; it stays null for records made any other way, because no
     * setter exists for it.
     */
    private Date installDate;
    private String appname = "";
    private String pname = "";
    private String versionName = "";
    /**
     * Fully qualified class name of the launcher activity; together with pname it names one
     * activity, and one package can give several records.
     */
    private String launchName = "";
    /**
     * Never filled by getInstalledApps, so it stays 0 unless setVersionCode is called.
     */
    private int versionCode = 0;
    private Drawable icon;
    /**
     * Read on the loader instance only; records created in getInstalledApps keep the empty
     * default.
     */
    String iconPackStr = "";


    /**
     * LocalBroadcastManager delivers this only to receivers registered in the same app process,
     * under the action "load_first_time".
     */
    public static void sendMessageLoadFirstTime(Context context) {
        Intent intent = new Intent("load_first_time");
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }


    /**
     * The icon pack setting is read before the task starts, so every icon in one load uses the
     * same pack even if the setting changes during the load. Clearing isAppReady first lets
     * readers see that a load is in progress until onPostExecute sets it again.
     */
    public void getPackages(Context context) {
        iconPackStr = Constants.getIconPackStr(context);
        isAppReady = false;
        new LongOperation2(context).execute();
    }

    /**
     * Runs on the background thread of LongOperation2, so icon and label loading stay off the main
     * thread. An empty result comes back when no activity answers the launcher query or when every
     * one is hidden.
     */
    public ArrayList<PInfo> getInstalledApps(Context context) {

        ArrayList<PInfo> res = new ArrayList<PInfo>();
        // MAIN plus CATEGORY_LAUNCHER matches exactly the activities that show up in a launcher's
        // app list; a package with two such activities gives two records.
        Intent i = new Intent(Intent.ACTION_MAIN, null);
        i.addCategory(Intent.CATEGORY_LAUNCHER);
        List<ResolveInfo> availableActivities = context.getPackageManager().queryIntentActivities(i, 0);
        // Hidden entries are compared by package name only, so hiding a package removes all of its
        // launcher activities.
        ArrayList<String> hiddenApps = Constants.getHiddenAppsList(context);

        for (int i2 = 0; i2 < availableActivities.size(); i2++) {
            ResolveInfo ri = availableActivities.get(i2);
            PInfo newInfo = new PInfo();
            newInfo.appname = ri.activityInfo.loadLabel(context.getPackageManager()).toString();
            newInfo.pname = ri.activityInfo.packageName;
            newInfo.launchName = ri.activityInfo.name;
            // Uses the loader's iconPackStr, set by getPackages, not the new record's own empty
            // field.
            newInfo.icon = Constants.getAppIcon(context, newInfo.pname, newInfo.launchName, iconPackStr);
            try {
                // firstInstallTime is epoch milliseconds and feeds the newest-first sort in
                // onPostExecute.
                newInfo.installDate = new Date(context.getPackageManager().getPackageInfo(newInfo.pname, 0).firstInstallTime);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
                // Falling back to epoch 0 keeps installDate non-null, so the date comparator never
                // meets null; such an app sorts last in date mode.
                newInfo.installDate = new Date(0);
            }
            newInfo.setCategory(ri.activityInfo.applicationInfo.category);
            if (!hiddenApps.contains(newInfo.getPname())) {
                res.add(newInfo);
            }
        }

        return res;
    }


    /**
     * Inner (non-static) class, so it writes the outer instance's apps field directly; the private
     * constructor means only PInfo can start it.
     */
    public class LongOperation2 extends AsyncTask<String, Void, String> {
        Context context;

        private LongOperation2(Context context) {
            this.context = context;
        }

        @Override
        protected String doInBackground(String... params) {
            // Replaces the whole list instead of appending, so a repeated load never doubles
            // entries.
            apps = getInstalledApps(context);
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            // A true value picks a case-insensitive name order, for example "camera" before
            // "Clock"; a false value picks newest install first.
            if (Constants.isAlphaOrDate(context)) {
                Collections.sort(apps, new Comparator<PInfo>() {
                    @Override
                    public int compare(PInfo o1, PInfo o2) {
                        return o1.getAppname().compareToIgnoreCase(o2.getAppname());
                    }
                });
            } else {
                Collections.sort(apps, new Comparator<PInfo>() {
                    @Override
                    public int compare(PInfo o1, PInfo o2) {
                        // Arguments are swapped to give descending order: an app installed at time
                        // 200 comes before one installed at time 100.
                        return o2.getInstallDate().compareTo(o1.getInstallDate());
                    }
                });
            }
            // Set after sorting but before the list is copied out, so readers polling the flag see
            // a sorted list in apps.
            isAppReady = true;
            // The all-apps screen may not exist yet; in that case only the flag and the broadcasts
            // announce the result.
            if (AllAppsFrag.allAppsList != null && AllAppsFrag.adapter != null) {
                AllAppsFrag.allAppsList.clear();
                // Clearing and refilling the same list object keeps the adapter's reference valid,
                // which notifyDataSetChanged needs.
                AllAppsFrag.allAppsList.addAll(apps);
                AllAppsFrag.adapter.notifyDataSetChanged();
            }
            MyBroadcast.sendMessageSearch(context);
            // Handler() binds to the calling thread's looper; onPostExecute runs on the main
            // thread, so the delayed block runs there too, about 1000 ms later.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The first-launch flag is cleared right after the home screen is filled, so a
                    // later load skips addToHomeApp; sendMessageLoadFirstTime still runs on every
                    // load.
                    if (Constants.isFirstTimeLaunch(context)) {
                        // Reads AllAppsFrag.allAppsList, not apps, so it works on whatever the
                        // all-apps screen holds at that moment.
                        addToHomeApp(context, AllAppsFrag.allAppsList);
                        Constants.setFistTimeLaunch(context, false);
                    }
                    sendMessageLoadFirstTime(context);
                }
            }, 1000);


        }
    }

    int call=0;
    /**
     * Each candidate list holds "package/class" strings. For every app, in the order of appList,
     * each list is searched for an entry whose package and class both match case-insensitively; a
     * match is queued as "package//class". The three booleans make sure at most one dialer, one
     * camera and one messaging app are taken, the first in list order. Apps whose package is in
     * defaulthome, or whose label equals "phone" ignoring case, are queued as well. Then every
     * queued entry is added to home and a reload broadcast is sent.
     */
    private void addToHomeApp(Context context, ArrayList<PInfo> appList) {
        call++;
        ArrayList<String> dialerlist = new ArrayList<>();
        //dialer
        dialerlist.add("com.android.contacts/com.android.contacts.BbDialtactsMainFrameActivity");
        dialerlist.add("com.android.contacts/com.android.contacts.CallDialtactsActivity");
        dialerlist.add("com.android.contacts/com.android.contacts.CallLog");
        dialerlist.add("com.android.contacts/com.android.contacts.CallLogActivity");
        dialerlist.add("com.android.contacts/com.android.contacts.CallLogShortcut");
        dialerlist.add("com.android.contacts/com.android.contacts.DialerActivity");
        dialerlist.add("com.android.contacts/com.android.contacts.DialtactsActivity");
        dialerlist.add("com.android.contacts/com.android.contacts.DialtactsActivityAlias");
        dialerlist.add("com.android.contacts/com.android.contacts.DialtactsCallListEntryActivity");
        dialerlist.add("com.android.contacts/com.android.contacts.DialtactsCallLogActivity");
        dialerlist.add("com.android.contacts/com.android.contacts.DialtactsCallLogEntryActivity");
        dialerlist.add("com.android.contacts/com.android.contacts.DialtactsCallsEntryActivity");
        dialerlist.add("com.android.contacts/com.android.contacts.DialtactsContactsEntryActivityForDialpad");
        dialerlist.add("com.android.contacts/com.android.contacts.DialtactsContactsEntryActivityForRecentCalls");
        dialerlist.add("com.android.contacts/com.android.contacts.DialtactsDialerEntryActivity");
        dialerlist.add("com.android.contacts/com.android.contacts.DialtactsEntryActivity");
        dialerlist.add("com.android.contacts/com.android.contacts.DialtactsPhoneEntryActivity");
        dialerlist.add("com.android.contacts/com.android.contacts.DialtactsRecentCallEntryActivity");
        dialerlist.add("com.android.contacts/com.android.contacts.DialtactsRecentCallsEntryActivity");
        dialerlist.add("com.android.contacts/com.android.contacts.DialtactsRecentEntryActivity");
        dialerlist.add("com.android.contacts/com.android.contacts.PhoneContactsActivity");
        dialerlist.add("com.android.contacts/com.android.contacts.PhoneDialtactsActivity");
        dialerlist.add("com.android.contacts/com.android.contacts.RecentCallsLauncherActivity");
        dialerlist.add("com.android.contacts/com.android.contacts.SmartDialerActivity");
        dialerlist.add("com.android.contacts/com.android.contacts.TwelveKeyDialer");
        dialerlist.add("com.android.contacts/com.android.contacts.activities.CallLogActivity");
        dialerlist.add("com.android.contacts/com.android.contacts.activities.DialtactsActivity");
        dialerlist.add("com.android.contacts/com.android.contacts.activities.PCUDialtactsActivity");
        dialerlist.add("com.android.contacts/com.android.contacts.activities.PhoneFrontDoor");
        dialerlist.add("com.android.contacts/com.android.contacts.activities.TwelveKeyDialer");
        dialerlist.add("com.android.contacts/com.android.contacts.activities.WtDialerActivity");
        dialerlist.add("com.android.contacts/com.android.contacts.dialer.DialerPhoneActivity");
        dialerlist.add("com.android.contacts/com.android.dialer.DialtactsActivity");
        dialerlist.add("com.android.contacts/com.oneplus.contacts.activities.OPDialtactsActivity");
        dialerlist.add("com.android.contacts/com.oppo.contacts.OppoDialtactsActivity");
        dialerlist.add("com.android.contacts/com.sec.android.app.contacts.DialerEntryActivity");
        dialerlist.add("com.android.dialer/com.android.dialer.DialtactsActivity");
        dialerlist.add("com.android.dialer/com.android.dialer.DialtactsActivityKc");
        dialerlist.add("com.android.dialer/com.android.dialer.HQDialtactsActivity");
        dialerlist.add("com.android.dialer/com.android.dialer.TwelveKeyDialer");
        dialerlist.add("com.android.dialer/com.android.dialer.calllog.CallLogActivity");
        dialerlist.add("com.android.dialer/com.google.android.dialer.extensions.GoogleDialtactsActivity");
        dialerlist.add("com.android.dialer/com.oneplus.contacts.activities.OPDialtactsActivity");
        dialerlist.add("com.android.htccontacts/com.android.htccontacts.ContactsSearch");
        dialerlist.add("com.android.htccontacts/com.android.htccontacts.ContactsTabActivity");
        dialerlist.add("com.android.htccontacts/com.android.htccontacts.DialerTabActivity");
        dialerlist.add("com.android.htccontacts/com.android.htccontacts.HtcDialer");
        dialerlist.add("com.android.htcdialer/com.android.htcdialer.Dialer");
        dialerlist.add("com.android.incallui/com.android.incallui.DialerLauncher");
        dialerlist.add("com.android.phone/com.android.phone.DialerSClass");
        dialerlist.add("com.android.phone/com.android.phone.DialtactsCallLogActivity");
        dialerlist.add("com.android.phone/com.android.phone.DialtactsContactsEntryActivity");
        dialerlist.add("com.android.phone/com.android.phone.LaunchCallInterface");
        dialerlist.add("com.android.phone/com.android.phone.LaunchRecentCallsActivity");
        dialerlist.add("com.android.phone/com.android.phone.PhoneApp");
        dialerlist.add("com.android.phone/com.android.phone.RecentCallsListActivity");
        dialerlist.add("com.android.phone/com.android.phone.Settings");
        dialerlist.add("com.android.phone/com.android.phone.TwDialer");
        dialerlist.add("com.android.phone/com.android.phone.dualsim.SmartCallActivity");
        dialerlist.add("com.android.phone/com.android.phone.firewall.PhoneFireWall");
        dialerlist.add("com.android.phone/com.samsung.android.incallui");
        dialerlist.add("com.asus.contacts/com.android.contacts.activities.DialtactsActivity");
        dialerlist.add("com.cootek.smartdialer/com.cootek.smartdialer.TDialer");
        dialerlist.add("com.cyngn.dialer/com.android.dialer.DialtactsActivity");
        dialerlist.add("com.google.android.dialer/com.google.android.dialer.extensions.GoogleDialtactsActivity");
        dialerlist.add("com.htc.contacts/com.htc.contacts.DialerTabActivity");
        dialerlist.add("com.htc.htcdialer/com.htc.htcdialer.HomeDialing Activity");
        dialerlist.add("com.huawei.android.dialer/com.huawei.android.dialer.TwelveKeyDialer");
        dialerlist.add("com.huawei.systemmanager/com.huawei.systemmanager.SystemManagerMainActivity");
        dialerlist.add("com.lenovo.ideafriend/com.lenovo.ideafriend.alias.DialtactsActivity");
        dialerlist.add("com.motorola.blur/com.motorola.blur.ViewIdentitiesFacetActivity");
        dialerlist.add("com.motorola.dialer/com.motorola.dialer.CallLogShortcut");
        dialerlist.add("com.motorola.dialer/com.motorola.dialer.DialtactsContactsEntryActivity");
        dialerlist.add("com.samsung.android.app.dialertab/com.samsung.android.app.dialertab.DialerTabActivity");
        dialerlist.add("com.samsung.android.contacts/com.android.dialer.DialtactsActivity");
        dialerlist.add("com.samsung.dialer/com.samsung.dialer.SplashScreen");
        dialerlist.add("com.sec.android.app.dialertab/com.sec.android.app.dialertab.DialerTabActivity");
        dialerlist.add("com.sec.android.app.dialertab/com.sec.android.app.dialertab.DialerTabDialerActivity");
        dialerlist.add("com.simpler.dialer/com.simpler.ui.activities.DialerActivity");
        dialerlist.add("com.sonyericsson.android.socialphonebook/com.sonyericsson.android.socialphonebook.DialerEntryActivity");
        dialerlist.add("com.sonymobile.android.dialer/com.android.dialer.DialtactsActivity");
        dialerlist.add("com.yulong.android.contacts/com.yulong.android.contacts.dial.DialActivity");
        dialerlist.add("com.yulong.coolmessage/com.yulong.android.contacts.dial.DialActivity");
        dialerlist.add("com.zui.contacts/com.android.newcontact.vl.activity.DialpadShutcut");
        dialerlist.add("com.sonyericsson.android.socialphonebook/com.sonyericsson.android.socialphonebook.DialerEntryActivity");
        dialerlist.add("com.android.contacts/com.android.contacts.TwelveKeyDialer");
        dialerlist.add("com.android.contacts/com.android.contacts.activities.DialtactsActivity");

        //camera
        ArrayList<String> cameralist = new ArrayList<>();
        cameralist.add("com.android.camera2/com.android.camera.CameraActivity");
        cameralist.add("com.android.camera2/com.android.camera.CameraActivity");
        cameralist.add("com.android.camera2/com.android.camera.CameraLauncher");
        cameralist.add("com.android.camera/com.android.camera.ArcCamera");
        cameralist.add("com.android.camera/com.android.camera.CamcorderEntry");
        cameralist.add("com.android.camera/com.android.camera.Camera");
        cameralist.add("com.android.camera/com.android.camera.CameraEntry");
        cameralist.add("com.android.camera/com.android.camera.CameraLauncher");
        cameralist.add("com.android.camera/com.android.camera.IfHdmi");
        cameralist.add("com.android.gallery3d/com.android.camera.CameraLauncher");
        cameralist.add("com.android.gallery3d/com.android.hwcamera");
        cameralist.add("com.android.hwcamera/com.android.hwcamera.Camera");
        cameralist.add("com.asus.camera/com.asus.camera.CameraApp");
        cameralist.add("com.bellabytes.xcamlg/com.bellabytes.xcamlg.CameraAppLauncher");
        cameralist.add("com.cyngn.cameranext/com.android.camera.CameraLauncher");
        cameralist.add("com.cyngn.cameranextmod2/com.android.camera.CameraLauncher");
        cameralist.add("com.dama.camera2/com.dama.camera2.MainActivity");
        cameralist.add("com.google.android.camera/com.android.camera.Camera");
        cameralist.add("com.google.android.gallery3d/com.android.camera.CameraLauncher");
        cameralist.add("com.htc.camera2/com.htc.camera2.CameraEntry");
        cameralist.add("com.htc.camera/com.htc.camera.CameraEntry");
        cameralist.add("com.huawei.camera/com.huawei.camera");
        cameralist.add("com.jrdcom.android.gallery3d/com.android.jrdcamera.CameraLauncher");
        cameralist.add("com.lenovo.scg/com.android.camera.CameraLauncher");
        cameralist.add("com.lenovo.scg/com.lenovo.minicamera.activity.MiniCameraActivity");
        cameralist.add("com.lenovo.scg/com.lenovo.scg.camera.CameraLauncher");
        cameralist.add("com.lge.camera8i8h/com.lge.camera8i8h.CameraAppLauncher");
        cameralist.add("com.lge.camera/com.lge.camera.CamLoading");
        cameralist.add("com.lge.camera/com.lge.camera.CamcorderLoading");
        cameralist.add("com.lge.camera/com.lge.camera.CameraApp");
        cameralist.add("com.lge.camera/com.lge.camera.CameraAppLauncher");
        cameralist.add("com.lge.camera/com.lge.camera.CameraLoading");
        cameralist.add("com.lge.camera/com.lge.camera.CameraMain");
        cameralist.add("com.mediatek.camera/com.mediatek.camera.Camera");
        cameralist.add("com.mediatek.camera/com.mediatek.camera.CameraIndex");
        cameralist.add("com.mediatek.camera/com.mediatek.camera.LaunchCamera");
        cameralist.add("com.mediatek.camera/com.mediatek.camera.VideoCamera");
        cameralist.add("com.miui.camera1/com.miui.camera1.Camera");
        cameralist.add("com.miui.camera/com.miui.camera.Camera");
        cameralist.add("com.moblynx.cameraicsplus/com.moblynx.cameraics.Camera");
        cameralist.add("com.modaco.cameralauncher/com.modaco.cameralauncherActivity");
        cameralist.add("com.motorola.camera/com.motorola.camera.Camera");
        cameralist.add("com.netco.camera/com.netco.camera.Main");
        cameralist.add("com.oneplus.camera/com.oneplus.camera.OPCameraActivity");
        cameralist.add("com.oppo.camera/com.oppo.camera.Camera");
        cameralist.add("com.oppo.camera/com.oppo.camera.CameraLauncher");
        cameralist.add("com.oppo.camera/com.oppo.camera.OppoCamera");
        cameralist.add("com.oppo.camera/com.oppo.camera.activity.CameraActivity");
        cameralist.add("com.pantech.app.skycamera/com.pantech.app.skycamera.Camera");
        cameralist.add("com.radcam.camera/com.android.camera.CameraLauncher");
        cameralist.add("com.samsung.camera/com.samsung.camera.Camera");
        cameralist.add("com.sec.android.app.camera/com.sec.android.app.camera.Camera");
        cameralist.add("com.sec.android.app.latin.launcher.camera/com.sec.android.app.latin.launcher.camera.Launcher");
        cameralist.add("com.sonyericsson.android.camera3d/com.sonyericsson.android.camera3d.CameraActivity");
        cameralist.add("com.sonyericsson.android.camera3d/com.sonyericsson.android.camera3d.viewer.Browser");
        cameralist.add("com.sonyericsson.android.camera/com.sonyericsson.android.camera.CameraActivity");
        cameralist.add("com.sonyericsson.camera/com.sonyericsson.camera.photo.Camera");
        cameralist.add("com.vertu.camera/com.vertu.camera.CameraLauncher");
        cameralist.add("net.sourceforge.opencamera/net.sourceforge.opencamera.MainActivity");
        cameralist.add("zte.com.cn.camera/zte.com.cn.camera.Camera");
        cameralist.add("com.oneplus.camera/com.oneplus.camera.OPCameraActivity");
//messaging
        ArrayList<String> messaginglist = new ArrayList<>();
        messaginglist.add("com.android.messaging/com.android.messaging.ui.conversationlist.ConversationListActivity");
        messaginglist.add("com.android.mms/com.android.mms.mainUISelection");
        messaginglist.add("com.android.mms/com.android.mms.ui.BootActivity");
        messaginglist.add("com.android.mms/com.android.mms.ui.ConversationComposer");
        messaginglist.add("com.android.mms/com.android.mms.ui.ConversationList");
        messaginglist.add("com.android.mms/com.android.mms.ui.EntryActivity");
        messaginglist.add("com.android.mms/com.android.mms.ui.MessageTabActivity");
        messaginglist.add("com.android.mms/com.android.mms.ui.MmsTabActivity");
        messaginglist.add("com.android.mms/com.android.mms.ui.UiController");
        messaginglist.add("com.android.mms/com.android.mms.ui.traditional.MessageLaunchActivity");
        messaginglist.add("com.android.mms/com.yulong.android.mms.ui.MmsMainListFormActivity");
        messaginglist.add("com.asus.message/com.android.mms.ui.ConversationList");
        messaginglist.add("com.htc.sense.mms/com.htc.sense.mms.ui.CmasListActivityShortCut");
        messaginglist.add("com.htc.sense.mms/com.htc.sense.mms.ui.ConversationList");
        messaginglist.add("com.htc.sense.mms/com.htc.sense.mms.ui.MessageTabActivity");
        messaginglist.add("com.lenovo.ideafriend/com.lenovo.ideafriend.alias.MmsActivity");
        messaginglist.add("com.lge.message/com.lge.message.ui.ConversationList");
        messaginglist.add("com.mobile9.messaging/com.mobile9.messaging.MainActivity");
        messaginglist.add("com.motorola.blur.conversations/com.motorola.blur.conversations.ui.ConversationList");
        messaginglist.add("com.motorola.blur.messaging/com.motorola.blur.messaging.MessagingActivity");
        messaginglist.add("com.motorola.messaging/com.android.mms.ui.ConversationList");
        messaginglist.add("com.motorola.messaging/com.motorola.messaging.activity.ConversationListActivity");
        messaginglist.add("com.rim.messaging/com.rim.messaging.NativeSmsMms");
        messaginglist.add("com.samsung.android.messaging/com.android.mms.ui.ConversationComposer");
        messaginglist.add("com.sonyericsson.conversations/com.sonyericsson.conversations.ui.ConversationListActivity");
        messaginglist.add("com.android.contacts/com.android.mms.ui.ConversationList");


        ArrayHelper cl = new ArrayHelper(context);
        ArrayList<String> cachelist = new ArrayList<>();


        // Matched by package name alone, so every launcher activity of such a package is queued,
        // not just one.
        ArrayList<String> defaulthome = new ArrayList<>();

        // Each flag turns true on the first match in its category and stays true for the rest of
        // the loop, which stops any further app from being queued for that category.
        boolean isDialer = false;
        boolean isCamera = false;
        boolean isMessage = false;

        defaulthome.add("com.android.chrome");
        defaulthome.add("com.facebook.katana");
        defaulthome.add("com.google.android.googlequicksearchbox");
        defaulthome.add("com.whatsapp");
        defaulthome.add("com.snapchat.android");
        defaulthome.add("com.google.android.gm");
        defaulthome.add("com.google.android.music");
        defaulthome.add("com.instagram.android");
        defaulthome.add("com.skype.raider");
        defaulthome.add("com.android.vending");
        defaulthome.add("com.brave.browser");
        defaulthome.add("com.zhiliaoapp.musically");
        defaulthome.add("com.google.android.apps.nbu.paisa.user");
        defaulthome.add("com.phonepe.app");
        defaulthome.add("com.google.android.apps.youtube.music");

        for (int i = 0; i < appList.size(); i++) {
            PInfo appx = appList.get(i);
            String launchName = appx.launchName;
            String pname = appx.pname;
            for (int i2 = 0; i2 < dialerlist.size(); i2++) {
                String packageClass = dialerlist.get(i2);
                // Class names contain dots but no slash, so the split gives exactly two parts; an
                // entry with no slash gives one part and is skipped.
                String[] apps = packageClass.split("/");
                if (apps.length > 1) {
                    String packageName1 = apps[0];
                    String className1 = apps[1];
                    // Both package and activity must match; a package that is listed but launched
                    // through another activity class is not picked.
                    if (!isDialer && pname.equalsIgnoreCase(packageName1) && launchName.equalsIgnoreCase(className1)) {
                        // The double slash separates package and class so the later split("//")
                        // can pull them apart again; for "a.b/a.b.Main" the queued entry is
                        // "a.b//a.b.Main".
                        cachelist.add(pname + "//" + launchName);
                        isDialer = true;
                    }
                }
            }

            for (int i2 = 0; i2 < cameralist.size(); i2++) {
                String packageClass = cameralist.get(i2);
                String[] apps = packageClass.split("/");
                if (apps.length > 1) {
                    String packageName1 = apps[0];
                    String className1 = apps[1];
                    if (!isCamera && pname.equalsIgnoreCase(packageName1) && launchName.equalsIgnoreCase(className1)) {
                        cachelist.add(pname + "//" + launchName);
                        isCamera = true;
                    }
                }
            }
            for (int i2 = 0; i2 < messaginglist.size(); i2++) {
                String packageClass = messaginglist.get(i2);
                String[] apps = packageClass.split("/");
                if (apps.length > 1) {
                    String packageName1 = apps[0];
                    String className1 = apps[1];
                    if (!isMessage && pname.equalsIgnoreCase(packageName1) && launchName.equalsIgnoreCase(className1)) {
                        cachelist.add(pname + "//" + launchName);
                        isMessage = true;
                    }
                }
            }

            // No flag guards these two checks, so an app can be queued twice, for example a dialer
            // labelled "Phone" gets one entry from the dialer match and one from the label check.
            if (defaulthome.contains(appx.pname)) {
                cachelist.add(appx.pname + "//" + appx.launchName);
            }
            if (appx.appname.equalsIgnoreCase("phone")) {
                cachelist.add(appx.pname + "//" + appx.launchName);
            }
        }
        cl.getArray("home_apps_list");
        // Entries are added in the order they were queued, which follows appList order and, within
        // one app, dialer, camera, messaging, fixed package, then label.
        for (int i = 0; i < cachelist.size(); i++) {
            String packageClass = cachelist.get(i);
            // split("//") on "a.b//a.b.Main" gives ["a.b", "a.b.Main"]; a class name never
            // contains "//", so at most two parts appear.
            String[] apps = packageClass.split("//");
            if (apps.length > 1) {
                String pname = apps[0];
                String launchName = apps[1];
                Constants.addAppToHome(context, pname, launchName, false, 0, false);
            }
        }
        // Sent once, after all entries are added, so the home screen reloads a single time.
        MyBroadcast.loadHomeIcon(context);

    }


    public String getAppname() {
        return appname;
    }

    public int getCategory() {
        return category;
    }

    public Drawable getIcon() {
        return icon;
    }

    public String getLaunchName() {
        return launchName;
    }

    public String getPname() {
        return pname;
    }

    public int getVersionCode() {
        return versionCode;
    }

    public String getVersionName() {
        return versionName;
    }

    public void setAppname(String appname) {
        this.appname = appname;
    }

    public void setCategory(int category) {
        this.category = category;
    }

    public void setIcon(Drawable icon) {
        this.icon = icon;
    }

    public void setLaunchName(String launchName) {
        this.launchName = launchName;
    }

    public void setPname(String pname) {
        this.pname = pname;
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    /**
     * Returns null for records not built by getInstalledApps; records from a load always hold a
     * date, epoch 0 when the package lookup failed.
     */
    public Date getInstallDate() {
        return installDate;
    }

}
