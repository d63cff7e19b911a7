/*
 * Stand-in for the weather web service that HostUrl names, which can't be reached here: a JDK
 * HttpServer on a free loopback port. It answers /data/2.5/forecast with {"list":[...]} of 40
 * three-hour entries from the current slot on, and /data/2.5/weather with one entry for now. The
 * values are computed from lat, lon and the time: temperature from latitude, season, local hour
 * and a wave of a few days; humidity and wind from slow waves over place and time; the icon and
 * description from those, day or night from the local solar hour. A missing or invalid lat/lon
 * answers 400 with a JSON error. The appid is not checked.
 */
package com.elsatro.stubs;

import com.elsatro.HostUrl;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class WeatherService
{
    private static final long SLOT = 3 * 3600;
    private static final DateTimeFormatter DT_TXT = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss").withZone(ZoneOffset.UTC);

    private final HttpServer server;

    public WeatherService() throws IOException
    {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/data/2.5/forecast", exchange -> answer(exchange, true));
        server.createContext("/data/2.5/weather", exchange -> answer(exchange, false));
        server.start();
    }

    /** Points HostUrl's two URLs at this service. */
    public void pointHostUrl()
    {
        String base = "http://" + InetAddress.getLoopbackAddress().getHostAddress() + ":" + server.getAddress().getPort() + "/data/2.5/";
        HostUrl.apiUrlForcast = base + "forecast?";
        HostUrl.apiUrlWeather = base + "weather?";
    }

    public void stop()
    {
        server.stop(0);
    }

    private void answer(HttpExchange exchange, boolean forecast) throws IOException
    {
        Map<String, String> query = new HashMap<String, String>();
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&"))
        {
            int eq = pair.indexOf('=');
            if (eq > 0)
                query.put(pair.substring(0, eq), pair.substring(eq + 1));
        }
        int status = 200;
        String body;
        try
        {
            double lat = Double.parseDouble(query.get("lat"));
            double lon = Double.parseDouble(query.get("lon"));
            if (!(Math.abs(lat) <= 90 && Math.abs(lon) <= 180))
                throw new NumberFormatException("out of range");
            long now = Instant.now().getEpochSecond();
            if (forecast)
            {
                StringBuilder list = new StringBuilder();
                for (int i = 0; i < 40; i++)
                    list.append(i == 0 ? "" : ",").append(entry(lat, lon, now / SLOT * SLOT + i * SLOT));
                body = "{\"cod\":\"200\",\"cnt\":40,\"list\":[" + list + "]}";
            }
            else
            {
                body = entry(lat, lon, now);
            }
        }
        catch (RuntimeException e)
        {
            status = 400;
            body = "{\"cod\":\"400\",\"message\":\"wrong or missing lat/lon\"}";
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody())
        {
            out.write(bytes);
        }
    }

    /** The weather at a place and a time (epoch seconds), as one entry of the service. */
    static String entry(double lat, double lon, long time)
    {
        double localHour = ((time % 86400) / 3600.0 + lon / 15 + 48) % 24;
        double yearPart = time / (365.2425 * 86400) % 1;
        // Warmest in late July in the north and in late January in the south.
        double season = Math.cos(2 * Math.PI * (yearPart - 0.56)) * lat / 90;
        double temp = 299 - 0.4 * Math.abs(lat) + 15 * season
                + 4 * Math.cos(2 * Math.PI * (localHour - 15) / 24) + 3 * Math.sin(time / 259200.0 + lon);
        int humidity = (int) Math.round(55 + 35 * Math.sin(0.7 * lat + 0.3 * lon + time / 172800.0));
        double wind = 1 + 6 * Math.abs(Math.sin(0.3 * lat - 0.2 * lon + time / 86400.0));
        double spread = 2 - humidity / 100.0;

        String code, description;
        if (humidity < 45) { code = "01"; description = "clear sky"; }
        else if (humidity < 55) { code = "02"; description = "few clouds"; }
        else if (humidity < 65) { code = "03"; description = "scattered clouds"; }
        else if (humidity < 72) { code = "04"; description = "broken clouds"; }
        else if (humidity < 78) { code = "50"; description = "mist"; }
        else if (humidity < 82) { code = "09"; description = "shower rain"; }
        else if (temp < 273.15) { code = "13"; description = "snow"; }
        else if (temp > 295) { code = "11"; description = "thunderstorm"; }
        else { code = "10"; description = "rain"; }
        String icon = code + (localHour >= 6 && localHour < 18 ? "d" : "n");

        return String.format(Locale.ROOT,
                "{\"dt\":%d,\"main\":{\"temp\":%.2f,\"temp_min\":%.2f,\"temp_max\":%.2f,\"humidity\":%d},"
                        + "\"weather\":[{\"description\":\"%s\",\"icon\":\"%s\"}],\"wind\":{\"speed\":%.2f},\"dt_txt\":\"%s\"}",
                time, temp, temp - spread, temp + spread, humidity, description, icon, wind, DT_TXT.format(Instant.ofEpochSecond(time)));
    }
}
