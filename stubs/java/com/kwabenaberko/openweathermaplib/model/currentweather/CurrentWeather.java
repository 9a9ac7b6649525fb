// Working replacement for the OpenWeatherMap helper library's CurrentWeather model: the parts of the
// current-weather JSON the app reads (coord, weather, main, wind, name, sys).
package com.kwabenaberko.openweathermaplib.model.currentweather;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class CurrentWeather {
    private final Coord coord;
    private final List<Weather> weather = new ArrayList<>();
    private final Main main;
    private final Wind wind;
    private final String name;
    private final Sys sys;

    /**
     * Any missing key here throws JSONException, which the helper passes to onFailure; the library
     * maps the response with Gson instead, where a missing field is left null or zero rather than
     * failing the call.
     */
    public CurrentWeather(JSONObject json) throws JSONException {
        JSONObject c = json.getJSONObject("coord");
        coord = new Coord(c.getDouble("lat"), c.getDouble("lon"));
        JSONArray array = json.getJSONArray("weather");
        for (int i = 0; i < array.length(); i++) {
            JSONObject w = array.getJSONObject(i);
            weather.add(new Weather(w.getString("description"), w.getString("icon")));
        }
        main = new Main(json.getJSONObject("main").getDouble("temp_max"));
        wind = new Wind(json.getJSONObject("wind").getDouble("speed"));
        name = json.getString("name");
        sys = new Sys(json.getJSONObject("sys").getString("country"));
    }

    public Coord getCoord() {
        return coord;
    }

    public List<Weather> getWeather() {
        return weather;
    }

    public Main getMain() {
        return main;
    }

    public Wind getWind() {
        return wind;
    }

    public String getName() {
        return name;
    }

    public Sys getSys() {
        return sys;
    }

    public static class Coord {
        private final double lat;
        private final double lon;

        Coord(double lat, double lon) {
            this.lat = lat;
            this.lon = lon;
        }

        public double getLat() {
            return lat;
        }

        public double getLon() {
            return lon;
        }
    }

    public static class Weather {
        private final String description;
        private final String icon;

        Weather(String description, String icon) {
            this.description = description;
            this.icon = icon;
        }

        public String getDescription() {
            return description;
        }

        public String getIcon() {
            return icon;
        }
    }

    public static class Main {
        private final double tempMax;

        Main(double tempMax) {
            this.tempMax = tempMax;
        }

        public double getTempMax() {
            return tempMax;
        }
    }

    public static class Wind {
        private final double speed;

        Wind(double speed) {
            this.speed = speed;
        }

        public double getSpeed() {
            return speed;
        }
    }

    public static class Sys {
        private final String country;

        Sys(String country) {
            this.country = country;
        }

        public String getCountry() {
            return country;
        }
    }
}
