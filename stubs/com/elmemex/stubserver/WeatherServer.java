// Stand-in for the weather service, which can't be had here: plain Java on the JDK's HTTP server,
// started on 127.0.0.1 by the tests and the start command. It answers
// "/{longitude},{latitude}/realtime.json" and ".../forecast.json" in the JSON the app's beans
// read, computed from the place and the date: temperatures from the latitude, the season and the
// hour, sunrise and sunset from the sun's position, and the sky, wind and air from a generator
// seeded by the place and the day, so one place on one day always gets the same weather.
package com.elmemex.stubserver;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public final class WeatherServer {

    private static final String[] SKIES = {"CLEAR_DAY", "PARTLY_CLOUDY_DAY", "CLOUDY", "RAIN", "WIND", "HAZE"};

    private final HttpServer server;
    private final Gson gson = new Gson();

    private WeatherServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::serve);
        server.start();
    }

    public static WeatherServer start() throws IOException {
        return new WeatherServer();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/v2";
    }

    public void stop() {
        server.stop(0);
    }

    private void serve(HttpExchange exchange) throws IOException {
        String[] parts = exchange.getRequestURI().getPath().split("/");
        int code = 200;
        Object answer;
        try {
            String[] place = parts[parts.length - 2].split(",");
            double lng = Double.parseDouble(place[0]);
            double lat = Double.parseDouble(place[1]);
            ZoneOffset zone = ZoneOffset.ofHours((int) Math.round(lng / 15));
            ZonedDateTime now = ZonedDateTime.now(zone);
            switch (parts[parts.length - 1]) {
                case "realtime.json":
                    answer = realtime(lat, lng, now);
                    break;
                case "forecast.json":
                    answer = forecast(lat, lng, now);
                    break;
                default:
                    throw new IllegalArgumentException();
            }
        } catch (RuntimeException e) {
            code = 404;
            answer = map("status", "failed", "error", "no such place or service");
        }
        byte[] bytes = gson.toJson(answer).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** The weather of one place on one day. */
    private static final class Day {
        final String sky;
        final double wind;
        final int windDirection;
        final int aqi;
        final double humidity;

        Day(double lat, double lng, LocalDate date) {
            Random random = new Random(Math.round(lat * 100) * 31 + Math.round(lng * 100) * 17 + date.toEpochDay());
            double mean = meanTemperature(lat, date);
            String sky = SKIES[random.nextInt(SKIES.length)];
            this.sky = sky.equals("RAIN") && mean < 1 ? "SNOW" : sky;
            wind = this.sky.equals("WIND") ? 30 + random.nextInt(30) : random.nextInt(25);
            windDirection = random.nextInt(360);
            aqi = this.sky.equals("HAZE") ? 150 + random.nextInt(100) : 20 + random.nextInt(100);
            humidity = this.sky.equals("RAIN") || this.sky.equals("SNOW") ? 0.8 + random.nextInt(15) / 100.0 : 0.3 + random.nextInt(40) / 100.0;
        }

        String skyAt(int hour) {
            boolean night = hour < 6 || hour >= 18;
            return night && sky.endsWith("_DAY") ? sky.replace("_DAY", "_NIGHT") : sky;
        }
    }

    /** The day's mean temperature: warmer near the equator and in the hemisphere's summer. */
    private static double meanTemperature(double lat, LocalDate date) {
        double season = Math.cos(2 * Math.PI * (date.getDayOfYear() - 200) / 365.0) * Math.signum(lat);
        return 27 - 0.55 * Math.abs(lat) + 0.3 * Math.abs(lat) * season;
    }

    /** The temperature at an hour: lowest at dawn, highest at 14:00. */
    private static double temperature(double lat, LocalDate date, int hour) {
        return Math.round((meanTemperature(lat, date) + 4 * Math.cos(2 * Math.PI * (hour - 14) / 24.0)) * 10) / 10.0;
    }

    /** Sunrise and sunset, local "HH:mm", from the sun's declination and the place. */
    private static String[] sun(double lat, double lng, LocalDate date, ZoneOffset zone) {
        double declination = Math.toRadians(-23.44 * Math.cos(2 * Math.PI * (date.getDayOfYear() + 10) / 365.0));
        double cos = -Math.tan(Math.toRadians(lat)) * Math.tan(declination);
        double hourAngle = Math.toDegrees(Math.acos(Math.max(-1, Math.min(1, cos))));
        double noon = 12 - (lng - zone.getTotalSeconds() / 240.0) / 15;
        return new String[]{clock(noon - hourAngle / 15), clock(noon + hourAngle / 15)};
    }

    private static String clock(double hours) {
        int minutes = (int) Math.round(((hours % 24) + 24) % 24 * 60) % (24 * 60);
        return String.format("%02d:%02d", minutes / 60, minutes % 60);
    }

    private static String uvDesc(int index) {
        if (index <= 2) return "最弱";
        if (index <= 4) return "弱";
        if (index <= 6) return "中等";
        if (index <= 9) return "强";
        return "很强";
    }

    private Object realtime(double lat, double lng, ZonedDateTime now) {
        LocalDate date = now.toLocalDate();
        Day day = new Day(lat, lng, date);
        int hour = now.getHour();
        String sky = day.skyAt(hour);
        int uv = hour < 7 || hour > 17 ? 0 : sky.startsWith("CLEAR") ? 8 : sky.startsWith("PARTLY") ? 5 : 2;
        return map("status", "ok", "server_time", now.toEpochSecond(), "result", map(
                "temperature", temperature(lat, date, hour),
                "skycon", sky,
                "humidity", day.humidity,
                "wind", map("direction", day.windDirection, "speed", day.wind),
                "aqi", day.aqi,
                "pm25", Math.round(day.aqi * 0.6),
                "pm10", Math.round(day.aqi * 0.9),
                "so2", Math.round(day.aqi * 0.1),
                "no2", Math.round(day.aqi * 0.3),
                "co", Math.round(day.aqi * 0.01 * 10) / 10.0,
                "ultraviolet", map("index", uv, "desc", uvDesc(uv))));
    }

    private Object forecast(double lat, double lng, ZonedDateTime now) {
        ZoneOffset zone = now.getOffset();
        List<Object> temperature = new ArrayList<>(), aqi = new ArrayList<>(), skycon = new ArrayList<>(), astro = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            LocalDate date = now.toLocalDate().plusDays(i);
            Day day = new Day(lat, lng, date);
            String d = date.toString();
            temperature.add(map("date", d, "min", temperature(lat, date, 2), "max", temperature(lat, date, 14),
                    "avg", Math.round(meanTemperature(lat, date) * 10) / 10.0));
            aqi.add(map("date", d, "avg", day.aqi));
            skycon.add(map("date", d, "value", day.sky));
            String[] sun = sun(lat, lng, date, zone);
            astro.add(map("date", d, "sunrise", map("time", sun[0]), "sunset", map("time", sun[1])));
        }
        List<Object> sky = new ArrayList<>(), temp = new ArrayList<>(), air = new ArrayList<>(),
                visibility = new ArrayList<>(), humidity = new ArrayList<>(), precipitation = new ArrayList<>();
        boolean rainSoon = false;
        ZonedDateTime hour = now.withMinute(0).withSecond(0).withNano(0);
        for (int i = 0; i < 24; i++, hour = hour.plusHours(1)) {
            Day day = new Day(lat, lng, hour.toLocalDate());
            String at = String.format("%s %02d:00", hour.toLocalDate(), hour.getHour());
            boolean wet = day.sky.equals("RAIN") || day.sky.equals("SNOW");
            double rain = wet ? 0.5 + (hour.getHour() % 5) / 10.0 : 0;
            if (i < 2 && rain > 0) rainSoon = true;
            sky.add(map("datetime", at, "value", day.skyAt(hour.getHour())));
            temp.add(map("datetime", at, "value", temperature(lat, hour.toLocalDate(), hour.getHour())));
            air.add(map("datetime", at, "value", day.aqi));
            visibility.add(map("datetime", at, "value", day.sky.equals("HAZE") ? 3.0 : wet ? 8.0 : 20.0));
            humidity.add(map("datetime", at, "value", day.humidity));
            precipitation.add(map("datetime", at, "value", rain));
        }
        return map("status", "ok", "server_time", now.toEpochSecond(), "result", map(
                "forecast_keypoint", rainSoon ? "未来两小时有降水，出门记得带伞" : "未来两小时不会下雨，放心出门吧",
                "daily", map("temperature", temperature, "aqi", aqi, "skycon", skycon, "astro", astro),
                "hourly", map("skycon", sky, "temperature", temp, "aqi", air, "visibility", visibility,
                        "humidity", humidity, "precipitation", precipitation)));
    }

    private static Map<String, Object> map(Object... pairs) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < pairs.length; i += 2) {
            map.put((String) pairs[i], pairs[i + 1]);
        }
        return map;
    }
}
