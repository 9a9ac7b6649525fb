package zennotec.launcher.orbitui.ui.customs;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;

/**
 * Named lists of strings kept in the "ArrayHelper" SharedPreferences file, one JSON array per key.
 * Order is kept; an unknown key gives an empty list, never null.
 */
public class ArrayHelper {

    private final SharedPreferences preferences;

    public ArrayHelper(Context context) {
        // The application context is used, so a helper kept longer than an activity does not hold
        // that activity.
        preferences = context.getApplicationContext().getSharedPreferences("ArrayHelper", Context.MODE_PRIVATE);
    }

    public void saveArray(String key, ArrayList<String> list) {
        // apply() writes to disk later, but a getArray right after already sees the new list.
        preferences.edit().putString(key, new JSONArray(list).toString()).apply();
    }

    public ArrayList<String> getArray(String key) {
        ArrayList<String> list = new ArrayList<>();
        try {
            // An unknown key reads as an empty array. Unparsable data is logged and yields an
            // empty or partial list, never null.
            JSONArray array = new JSONArray(preferences.getString(key, "[]"));
            for (int i = 0; i < array.length(); i++) {
                list.add(array.getString(i));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list;
    }
}
