package com.application.yibeals.Connections;

import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

public class JSONParser {
    /**
     * Address of the Yibeal server. Every service address is built from it; the system property
     * "yibeal.server" points the app at another server.
     */
    public static String SERVER_URL = System.getProperty("yibeal.server", "http://203.0.113.10");
    private static final String JSON_TAG = "YIBEAL_JSON_PARSER";

    /**
     * POSTs params as JSON to url and returns the reply parsed as a JSONObject, or null when no
     * reply could be read.
     */
    public JSONObject getJSONFromUrl(String url, JSONObject params) {
        JSONObject jObj = null;
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(20000);
            conn.setReadTimeout(20000);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            conn.setDoOutput(true);
            OutputStream os = conn.getOutputStream();
            os.write(params.toString().getBytes("UTF-8"));
            os.close();

            BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
            StringBuilder sb = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                sb.append(line).append("\n");
            }
            reader.close();
            jObj = new JSONObject(sb.toString());
        } catch (Exception e) {
            Log.e(JSON_TAG, "Error reading " + url + ": " + e.toString());
        }
        return jObj;
    }
}
