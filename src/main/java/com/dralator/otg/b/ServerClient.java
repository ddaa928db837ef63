/*
 * Posts form-encoded parameters to a server over HTTP and returns the reply body as text. post
 * adds device and app details through addDeviceParams, encodes and consumes the map with
 * encodeParams, accepts gzip, and reads the body with readStream. Any failure is logged and turned
 * into the string "nok". ping uses post as a round-trip check, and PingTask runs it off the main
 * thread.
 */
package com.dralator.otg.b;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.StrictMode;

import com.dralator.otg.Config;
import com.dralator.otg.R;
import com.google.firebase.perf.network.FirebasePerfUrlConnection;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.zip.GZIPInputStream;

import javax.net.ssl.SSLHandshakeException;

public class ServerClient {

    private Context context;

    public ServerClient(Context context) {

        this.context = context;
    }


    /**
     * Reads line by line and appends '\n' after each line, so any text read ends with a newline.
     * If reading fails partway, the text read so far is returned, and the stream is closed in
     * every case.
     */
    private String readStream(InputStream in) {
        BufferedReader reader = new BufferedReader(new InputStreamReader(in));
        StringBuilder out = new StringBuilder();
        String line;
        try {
            while ((line = reader.readLine()) != null) {
                out.append(line);
                out.append('\n');
            }
        } catch (IOException e) {
            new ErrorLogger().logException(e);
            return out.toString();
        } finally {
            try {
                in.close();
            } catch (IOException e) {
                new ErrorLogger().logException(e);
            }
        }

        return out.toString();
    }

    /**
     * Fills the map in place and also returns it. Package name and version are added outside the
     * try, so a failed lookup inside it still leaves "langapp" and "langdevice" set to "?".
     * langapp is the lang string followed by lang_extra in parentheses.
     */
    private HashMap<String, String> addDeviceParams(HashMap<String, String> params) {

        String languageid = "?";
        params.put("apppackagename", getPackageName());
        params.put("appversion", getAppVersion());
        String applang = "?";
        try {
            // Falls back to "0" when there is no context or no platform id string.
            params.put("appplateforme", (context != null && context.getString(R.string.plateforme_id) != null) ? context.getString(R.string.plateforme_id) : "0");
            applang = context.getString(R.string.lang) + "(" + context.getString(R.string.lang_extra) + ")";
            languageid = Locale.getDefault().getLanguage();

        } catch (Exception e) {
            new ErrorLogger().logException(e);
        }
        params.put("langapp", applang);
        params.put("langdevice", languageid);
        return params;
    }

    /**
     * Joins the entries as key=value pairs separated by "&", URL-encoding keys and values as
     * UTF-8, e.g. a value "x y" becomes "x+y"; the order is the HashMap's iteration order.
     */
    private String encodeParams(HashMap<String, String> params) throws UnsupportedEncodingException {
        StringBuilder result = new StringBuilder();
        boolean first = true;
        for (Iterator<Map.Entry<String, String>> it = params.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry entry = it.next();
            if (first)
                first = false;
            else
                result.append("&");

            result.append(URLEncoder.encode(entry.getKey().toString(), "UTF-8"))
                    .append("=")
                    .append(URLEncoder.encode(entry.getValue().toString(), "UTF-8"));

            it.remove(); // the map is emptied as its entries are encoded
        }
        return result.toString();
    }

    public String getPackageName() {
        return context.getPackageName();
    }

    /**
     * post calls addDeviceParams again, which writes the same keys with the same values.
     */
    public String postWithDefaults(String url) {
        HashMap<String, String> params = new HashMap<>();
        params = addDeviceParams(params);

        return post(url, params);
    }

    /**
     * The caller's map is changed: device parameters are added, then encodeParams removes every
     * entry, so the map is empty once encoding finishes.
     */
    public String post(String url, HashMap<String, String> params) {
        String response = null;

        try {
            params = addDeviceParams(params);

            URL urlObject = new URL(url);
            HttpURLConnection urlConnection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(urlObject.openConnection());

            // gzip is requested, but the reply is unzipped only when the Content-Encoding header
            // says gzip, compared without regard to case.
            urlConnection.setRequestProperty("Accept-Encoding", "gzip");
            urlConnection.setRequestMethod("POST");
            urlConnection.setDoInput(true);
            urlConnection.setDoOutput(true);
            // allow network access on the calling thread
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
            OutputStream os = urlConnection.getOutputStream();
            BufferedWriter writer = new BufferedWriter(
                    new OutputStreamWriter(os, "UTF-8"));
            String urlParameters = encodeParams(params);
            writer.write(urlParameters);
            writer.flush();
            writer.close();
            os.close();
            urlConnection.connect();
            BufferedInputStream stream = new BufferedInputStream(urlConnection.getInputStream());
            String contentEncoding = urlConnection.getHeaderField("Content-Encoding");
            boolean gzipEnabled = contentEncoding != null && contentEncoding.equalsIgnoreCase("gzip");

            InputStream realStream = null;
            if (gzipEnabled)
                realStream = new GZIPInputStream(stream);
            else realStream = stream;
            response = readStream(realStream);

        } catch (MalformedURLException | ProtocolException | SSLHandshakeException e) {
            new ErrorLogger().logException(e);
        } catch (IOException e) {
            new ErrorLogger().logException(e);
        } catch (Exception e) {
            new ErrorLogger().logException(e);
        }
        // "nok" stands for any failure; a real reply cannot equal it, because readStream ends
        // every line it reads with '\n'.
        return response == null ? "nok" : response;
    }


    public String getAppVersion() {
        PackageInfo pInfo = null;
        String version = "";
        try {
            pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            version = pInfo.versionName;

        } catch (PackageManager.NameNotFoundException e) {
            new ErrorLogger().logException(e);
        }
        return version;
    }

    /**
     * Sends a random number from 0 to 9999 with the extra text and succeeds only if the parsed
     * reply is that number plus one, e.g. question 41 needs "42"; a null or any other reply gives
     * false.
     */
    public boolean ping(String extra) {

        int question = new Random().nextInt(10000);
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("question", String.valueOf(question));
        params.put("extra", extra);

        String response = new ResponseParser().parse(post(Config.SERVER_PING, params));
        return response != null && response.equals(String.valueOf(question + 1));
    }

    /**
     * Runs ping on a background thread and discards its result.
     */
    public void pingAsync(String extra) {
        new PingTask(extra).execute();
    }

    public boolean pingDefault() {
        return ping("");
    }

    /**
     * onPreExecute and onPostExecute only call super; doInBackground catches any exception, so a
     * failed ping is only logged.
     */
    private class PingTask extends AsyncTask<Void, Void, Void> {

        private String extra;

        public PingTask(String extra) {
            this.extra = extra;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... arg0) {
            try {
                ping(extra);
            } catch (Exception e) {
                new ErrorLogger().logException(e);
            }

            return null;
        }


        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
        }

    }
}
