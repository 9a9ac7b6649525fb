// Working replacement for the OpenWeatherMap helper library's OpenWeatherMapHelper: asks the current
// weather of a city from the stub server (system property "orbit.server"), answers on the main looper.
package com.kwabenaberko.openweathermaplib.implementation;

import android.os.Handler;
import android.os.Looper;

import com.kwabenaberko.openweathermaplib.implementation.callback.CurrentWeatherCallback;
import com.kwabenaberko.openweathermaplib.model.currentweather.CurrentWeather;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

public class OpenWeatherMapHelper {
    private final String apiKey;
    private String units;

    public OpenWeatherMapHelper(String apiKey) {
        this.apiKey = apiKey;
    }

    public void setUnits(String units) {
        this.units = units;
    }

    public void getCurrentWeatherByCityName(final String city, final CurrentWeatherCallback callback) {
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            try {
                // Queries the server in system property orbit.server, not the OpenWeatherMap
                // service the library calls.
                URL url = new URL(System.getProperty("orbit.server", "http://localhost:8089/")
                        + "data/2.5/weather?q=" + URLEncoder.encode(city, "UTF-8")
                        + "&units=" + units + "&appid=" + apiKey);
                HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    throw new IOException("HTTP " + connection.getResponseCode());
                }
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                try (InputStream in = connection.getInputStream()) {
                    byte[] buffer = new byte[8192];
                    for (int n; (n = in.read(buffer)) > 0; ) {
                        out.write(buffer, 0, n);
                    }
                }
                final CurrentWeather weather = new CurrentWeather(new JSONObject(new String(out.toByteArray(), StandardCharsets.UTF_8)));
                handler.post(() -> callback.onSuccess(weather));
            } catch (final Exception e) {
                handler.post(() -> callback.onFailure(e));
            }
        }).start();
    }
}
