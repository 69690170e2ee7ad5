/*
 * Sends GET and POST requests over HttpURLConnection and parses each reply body into a JSONObject.
 * Every connection comes from open, which may swap the scheme, host and port. POSTs first pass
 * through setupPost, which turns on output and sets a JSON content type, and then through
 * postBytes, which writes a fixed-length body and reads the reply. The overloads that take a
 * FromJson decoder turn any IO or JSON failure into a null result, while the others throw.
 */
package com.sytaren.printstudio.Util;

import android.support.annotation.WorkerThread;
import android.util.Log;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpUtil {
    /**
     * Builds the body, posts it and hands the parsed reply to fromJson. Callers must check for
     * null, because every failure is caught here.
     */
    public static <T> T postJson(String url, JsonObjectBuilder jsonObjectBuilder, FromJson<T> fromJson) {

        try{
            final URL _url = new URL(url);
            final JSONObject jsonResponse = postJson(_url, jsonObjectBuilder.build());
            return fromJson.decode(jsonResponse);
        } catch(FileNotFoundException e) {
            return null;
        } catch(JSONException e) {
            Log.w("HTTP", "Encountered json exception: "+e.getMessage());
            return null;
        } catch(IOException e) {
            Log.w("HTTP", "Encountered io exception: "+e.getMessage());
            return null;
        }
    }
    public static JSONObject postString(String url, String s) throws IOException, JSONException {
        final URL _url = new URL(url);
        final HttpURLConnection connection = setupPost(_url);
        // getBytes() uses the platform default charset, which is UTF-8 on Android.
        final byte[] bytes = s.getBytes();

        return postBytes(connection, bytes);
    }

    public static JSONObject postJson(String url, JSONObject jsonObject) throws IOException, JSONException {
        final URL _url = new URL(url);
        return postJson(_url, jsonObject);
    }

    public static JSONObject getJson(String url) throws IOException, JSONException {
        return getJson(new URL(url), 4096);
    }

    /**
     * Same contract as the POST variant: a missing resource, bad JSON or an IO error all give
     * null.
     */
    public static <T> T getJson(String url, FromJson<T> fromJson) {

        try{
            final URL _url = new URL(url);

            final JSONObject jsonResponse = getJson(_url, 10240);

            return fromJson.decode(jsonResponse);
        } catch(FileNotFoundException e) {
            return null;
        } catch(JSONException e) {
            Log.w("HTTP", "Encountered json exception: "+e.getMessage());
            return null;
        } catch(IOException e) {
            Log.w("HTTP", "Encountered io exception: "+e.getMessage());
            return null;
        }

    }

    @WorkerThread
    private static JSONObject getJson(URL url, int bufferSize) throws IOException, JSONException {
        final HttpURLConnection connection = open(url);


        // Reads the whole body into one String before parsing, so a partial or non-JSON body fails
        // as a JSONException.
        final String response = Stream.toString(connection.getInputStream());
        return new JSONObject(response);
    }

    private static JSONObject postJson(URL url, JSONObject jsonObject) throws IOException, JSONException {
        return postJson(setupPost(url), jsonObject);
    }
    /**
     * The system property printstudio.server (e.g. "http://127.0.0.1:8080", set by tests and the
     * start) replaces the scheme, host and port, keeping path and query; unset, nothing changes.
     */
    private static HttpURLConnection open(URL url) throws IOException {
        final String server = System.getProperty("printstudio.server");
        return (HttpURLConnection)(server == null ? url : new URL(server + url.getFile())).openConnection();
    }
    private static HttpURLConnection setupPost(URL url) throws IOException {
        final HttpURLConnection connection = open(url);

        // With doOutput on, HttpURLConnection sends the request as POST instead of its default
        // GET, so no request method is set explicitly.
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/json");

        return connection;
    }
    @WorkerThread
    private static JSONObject postJson(HttpURLConnection connection, JSONObject jsonObject) throws IOException, JSONException {
        final byte[] bytes = jsonObject.toString().getBytes();
        return postBytes(connection, bytes);
    }
    @WorkerThread
    private static JSONObject postBytes(HttpURLConnection connection, byte[] bytes) throws IOException, JSONException {
        // This must come before getOutputStream connects. A 12-byte body, for example, is sent
        // with Content-Length 12 and is not buffered first.
        connection.setFixedLengthStreamingMode(bytes.length);

        connection.getOutputStream().write(bytes);
        // Closing the output finishes the request body before the reply is read.
        connection.getOutputStream().close();

        // For an error status, getInputStream throws IOException here instead of returning a body.
        final String response = Stream.toString(connection.getInputStream());
        return new JSONObject(response);
    }

}
