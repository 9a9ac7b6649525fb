/*
 * Tests the voice assistant screen by opening it from a home button, feeding it phrases through
 * the shadow speech recognizer and checking what it plays, starts or stores. openAssistant grants
 * the chosen permissions, records each media source loaded into played, and builds the activity
 * from the intent home sent. say and playedClip then drive the screen and check what it did. The
 * tests cover the greeting and permission sheet, opening apps, web search and theme change,
 * wallpapers from the stub server or a failing local server, and call commands backed by a fake
 * contacts provider. serve is also used by LiveWallpaperTest.
 */
package zennotec.launcher.orbitui.ui.assistant;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSpeechRecognizer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import zennotec.launcher.orbitui.ContactsProvider;
import zennotec.launcher.orbitui.LauncherTest;
import zennotec.launcher.orbitui.SystemWallpaper;
import zennotec.launcher.orbitui.R;
import zennotec.launcher.orbitui.StubServerProcess;
import zennotec.launcher.orbitui.ui.Constants;
import zennotec.launcher.orbitui.ui.customs.ArrayHelper;
import zennotec.launcher.orbitui.ui.homefrags.AllAppsFrag;
import zennotec.launcher.orbitui.ui.homefrags.HomeFragment;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class VoiceAssistTest extends LauncherTest {

    private ActivityController<OrbitVoiceAssist> assistController;
    private OrbitVoiceAssist assist;
    /**
     * Filled by the media info provider, so it holds every data source any player loaded during
     * the test.
     */
    private final List<DataSource> played = new ArrayList<>();

    /** Opens the assistant with home button util_6 (1 s later) and lets it start listening. */
    private void openAssistant(String... granted) {
        // Permissions not listed stay denied, which lets each test choose what the assistant has
        // to ask for.
        shadowOf((Application) context).grantPermissions(granted);
        // Media info is supplied for any source so the shadow player loads it; recording the
        // source here is how playedClip learns which clip was played.
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            played.add(source);
            return new ShadowMediaPlayer.MediaInfo(100, 0);
        });
        startHome();
        HomeFragment.util_6.performClick();
        idle(1000);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(OrbitVoiceAssist.class.getName(), intent.getComponent().getClassName());
        // Robolectric only records the start, so the activity is built from that intent.
        assistController = Robolectric.buildActivity(OrbitVoiceAssist.class, intent).setup();
        assist = assistController.get();
        // Gives the assistant time to greet and start the recognizer before the test speaks.
        idle(1100);
    }

    private void say(String... words) {
        Bundle results = new Bundle();
        results.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<>(Arrays.asList(words)));
        // Results go to the most recently created recognizer, the one the assistant is listening
        // with.
        ShadowSpeechRecognizer recognizer = Shadow.extract(ShadowSpeechRecognizer.getLatestSpeechRecognizer());
        recognizer.triggerOnResults(results);
        // Gives the assistant time to act on the phrase.
        idle(500);
    }

    private boolean playedClip(int raw) {
        // Raw clips load by an android.resource URI made from the package name and resource id, so
        // the same form is looked up here.
        return played.contains(DataSource.toDataSource("android.resource://" + context.getPackageName() + "/" + raw));
    }

    @Test
    public void assistantAsksPermissionsGreetsInChosenVoiceAndListens() {
        // With voice 1 and greeting 1, the test expects the female hello clip and not the male
        // one.
        Constants.setVoiceAssistantVoice(context, 1);
        Constants.greetingInt = 1;
        openAssistant();
        assertTrue(playedClip(R.raw.female_hello));
        assertFalse(playedClip(R.raw.male_hello));
        ShadowSpeechRecognizer recognizer = Shadow.extract(ShadowSpeechRecognizer.getLatestSpeechRecognizer());
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, recognizer.getLastRecognizerIntent().getAction());

        // The latest dialog is the permission sheet; its button requests all three permissions at
        // once and closes the sheet.
        Dialog sheet = ShadowDialog.getLatestDialog();
        sheet.findViewById(R.id.permission_button).performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(assist).getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_CONTACTS,
                Manifest.permission.CALL_PHONE}, request.requestedPermissions);
        assertFalse(sheet.isShowing());

        say("make a fart noise");
        boolean fart = false;
        // Any one of the eight clips counts, since the assistant may play any of them.
        for (int raw : new int[]{R.raw.fart_1, R.raw.fart_2, R.raw.fart_3, R.raw.fart_4, R.raw.fart_5, R.raw.fart_6, R.raw.fart_7, R.raw.fart_8}) {
            fart |= playedClip(raw);
        }
        assertTrue(fart);

        // An empty candidate list is ignored, and closing the screen releases the recognizer.
        say();
        // The empty say() above sends an empty result list, which must pass without effect;
        // destroying the screen must then destroy the recognizer.
        assistController.pause().stop().destroy();
        assertTrue(recognizer.isDestroyed());
    }

    @Test
    public void commandsOpenAppSearchAndChangeTheme() {
        installApp("com.example.tube", "You Tube", 1000);
        installApp("com.example.maps", "Maps", 2000);
        openAssistant(Manifest.permission.RECORD_AUDIO);
        // The app list fills after the screen opens, and spoken names are matched against it.
        waitFor(() -> AllAppsFrag.allAppsList.size() >= 2);

        // Both "open" and "launch" start the app whose label matches the rest of the phrase.
        say("open you tube");
        assertEquals("com.example.tube", shadowOf(assist).getNextStartedActivity().getComponent().getPackageName());
        say("launch maps");
        assertEquals("com.example.maps", shadowOf(assist).getNextStartedActivity().getComponent().getPackageName());

        // A phrase that is no command becomes a Google search, with its spaces encoded as %20.
        say("who is the fastest person alive");
        Intent search = shadowOf(assist).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, search.getAction());
        assertEquals("https://www.google.com/search?q=who%20is%20the%20fastest%20person%20alive", search.getDataString());

        int second = Constants.secondColor(context);
        say("please change theme");
        // The theme change picks a new second color, sets the accent to the same value and closes
        // the screen.
        assertNotEquals(second, Constants.secondColor(context));
        assertEquals(Constants.secondColor(context), Constants.accentColor(context));
        assertTrue(assist.isFinishing());
    }

    @Test
    public void changeWallpaperSetsAServerWallpaper() throws Exception {
        StubServerProcess.ensureRunning();
        openAssistant(Manifest.permission.RECORD_AUDIO);
        say("change wallpaper");
        // Polls until the wallpaper has been applied in the background.
        waitFor(() -> SystemWallpaper.bitmap != null);
        Bitmap set = SystemWallpaper.bitmap;
        // The bitmap that was set spans the display width.
        assertEquals(context.getResources().getDisplayMetrics().widthPixels, set.getWidth());
        // The cached download must equal one of the four stub wallpapers, since any of them may be
        // chosen.
        byte[] downloaded = Files.readAllBytes(Paths.get(context.getCacheDir() + "/orbit_wallpaper.jpeg"));
        boolean fromServer = false;
        for (int i = 1; i <= 4; i++) {
            fromServer |= Arrays.equals(Files.readAllBytes(Paths.get("stubs/data/files/wall" + i + ".png")), downloaded);
        }
        assertTrue(fromServer);
    }

    /** Starts an HTTP server of the test's own on a free port that answers {@code body}; returns its URL. */
    public static String serve(String body) throws IOException {
        // Port 0 lets the system choose a free port on the loopback address; the second 0 takes
        // the default backlog.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            // The request body is read out before replying.
            exchange.getRequestBody().readAllBytes();
            // A fixed length is sent so the client reads exactly the body.
            exchange.sendResponseHeaders(200, bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        server.start();
        // The context on / answers every path, so any file path appended to this URL gets the same
        // body.
        return "http://localhost:" + server.getAddress().getPort() + "/";
    }

    @Test
    public void changeWallpaperSetsNothingForAnEmptyListOrAFailedDownload() throws Exception {
        openAssistant(Manifest.permission.RECORD_AUDIO);
        Field url = OrbitVoiceAssist.class.getDeclaredField("WALL_URL");
        url.setAccessible(true);
        // An empty list from the server must leave the wallpaper unset.
        url.set(assist, serve("{\"success\": true, \"msg\": []}"));
        say("change wallpaper");
        // A file of an earlier download stays in the cache; a failed download must not apply it.
        Files.copy(Paths.get("stubs/data/files/wall1.png"), Paths.get(context.getCacheDir() + "/orbit_wallpaper.jpeg"),
                StandardCopyOption.REPLACE_EXISTING);
        // The single entry's file cannot be fetched, and the earlier cached copy must not be
        // applied in its place.
        url.set(assist, serve("{\"success\": true, \"msg\": [{\"wall_path\": \"files/none.png\", \"wall_category\": \"c\","
                + " \"wall_thum\": \"t\", \"wall_size\": \"1\", \"wall_price\": \"free\"}]}"));
        say("change wallpaper");
        String unable = context.getString(R.string.unable_to_get_wallpaper);
        // Waits for either outcome's toast, so the next line fails on wallpaper_set rather than
        // timing out.
        waitFor(() -> Arrays.asList(unable, context.getString(R.string.wallpaper_set)).contains(ShadowToast.getTextOfLatestToast()));
        assertEquals(unable, ShadowToast.getTextOfLatestToast());
        // A null bitmap covers both the empty list and the failed download.
        assertNull(SystemWallpaper.bitmap);
    }

    @Test
    public void callCommandsPlaceBindEditAndRemove() {
        // Stored call commands are name//number strings kept under voice_assistant_contacts.
        new ArrayHelper(context).saveArray("voice_assistant_contacts", new ArrayList<>(Arrays.asList("mom//12345")));
        // Serves the Contacts rows below under the contacts authority.
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        openAssistant(Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_CONTACTS);

        // A known name asks for CALL_PHONE first; the call is placed once the grant comes back.
        say("call mom");
        // Without CALL_PHONE the assistant asks for it; Robolectric records that request as a
        // started activity with this action.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(assist).getNextStartedActivity().getAction());
        assertArrayEquals(new String[]{Manifest.permission.CALL_PHONE}, shadowOf(assist).getLastRequestedPermission().requestedPermissions);
        shadowOf((Application) context).grantPermissions(Manifest.permission.CALL_PHONE);
        // The grant is delivered by hand with the request's own code, after which the pending call
        // to 12345 is placed.
        assist.onRequestPermissionsResult(shadowOf(assist).getLastRequestedPermission().requestCode,
                new String[]{Manifest.permission.CALL_PHONE}, new int[]{PackageManager.PERMISSION_GRANTED});
        Intent call = shadowOf(assist).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:12345", call.getDataString());

        // An unknown name picks a contact, then one of its numbers, and is stored with it.
        say("call dad");
        // dad is not stored yet, so a contact picker opens.
        Intent pick = shadowOf(assist).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(assist).receiveResult(pick, Activity.RESULT_OK,
                new Intent().setData(Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, "7")));
        // Picking contact 7 opens a dialog of its numbers; the test expects four child views and
        // taps the one at index 2, which stores 555 0202.
        ViewGroup numbers = ShadowDialog.getLatestDialog().findViewById(R.id.numberLay);
        assertEquals(4, numbers.getChildCount());
        numbers.getChildAt(2).performClick();
        // The spoken name is stored, not the contact's Dad, with the number as the provider gives
        // it, added after mom.
        assertEquals(Arrays.asList("mom//12345", "dad//555 0202"), new ArrayHelper(context).getArray("voice_assistant_contacts"));

        // The call-commands sheet edits and removes commands.
        assist.findViewById(R.id.edit_call_commands).performClick();
        ViewGroup rows = ShadowDialog.getLatestDialog().findViewById(R.id.call_commands_lay);
        // Each row shows "name - number" in its first child; child 2 removes the row and child 1
        // opens its edit dialog.
        assertEquals("dad - 555 0202", ((TextView) ((ViewGroup) rows.getChildAt(1)).getChildAt(0)).getText().toString());
        ((ViewGroup) rows.getChildAt(0)).getChildAt(2).performClick();
        // Looked up again after the removal rather than reusing the earlier reference.
        rows = ShadowDialog.getLatestDialog().findViewById(R.id.call_commands_lay);
        ((ViewGroup) rows.getChildAt(0)).getChildAt(1).performClick();
        Dialog edit = ShadowDialog.getLatestDialog();
        ((EditText) edit.findViewById(R.id.name_text)).setText("papa");
        edit.findViewById(R.id.save_btn).performClick();
        // Saving keeps the new name and stores the number with its space removed; mom is already
        // gone.
        assertEquals(Arrays.asList("papa//5550202"), new ArrayHelper(context).getArray("voice_assistant_contacts"));

        // An edit that clears the number is refused, as adding one is.
        rows = ShadowDialog.getLatestDialog().findViewById(R.id.call_commands_lay);
        ((ViewGroup) rows.getChildAt(0)).getChildAt(1).performClick();
        edit = ShadowDialog.getLatestDialog();
        ((EditText) edit.findViewById(R.id.number_text)).setText("");
        edit.findViewById(R.id.save_btn).performClick();
        // An empty number leaves the stored list as it was.
        assertEquals(Arrays.asList("papa//5550202"), new ArrayHelper(context).getArray("voice_assistant_contacts"));
    }

    /** The phone rows of the contacts provider: contact 7 has two numbers. */
    public static class Contacts extends ContactsProvider {
        @Override
        protected Object[][] rows() {
            // Two rows share contact id 7, the contact that the pick in
            // callCommandsPlaceBindEditAndRemove returns; the row with id 8 belongs to another
            // contact.
            return new Object[][]{{"555 0101", "Dad", "7"}, {"555 0202", "Dad", "7"}, {"999", "Other", "8"}};
        }
    }

}
