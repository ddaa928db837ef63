/*
 * Sends URL-encoded POST requests and returns the body as text, or "nok" when nothing could be
 * read. Every request first gets the package name, version, platform id and two language fields
 * added to its map. pingServer sends a random number to Config.SERVER_PING and passes the reply
 * through ResponseParser. It succeeds when that result equals the number plus one. pingServerAsync
 * runs the same check on an AsyncTask and throws the result away.
 */
package com.dralator.otg.libs;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.StrictMode;

import com.dralator.otg.Config;
import com.dralator.otg.R;
import com.dralator.otg.b.ResponseParser;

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

public class HttpHandler {

    private Context context;

    public HttpHandler(Context c) {
        this.context = c;
    }

    /**
     * Changes the given map and returns that same map, overwriting any keys with these names. If a
     * resource lookup throws, the error is logged and both language fields keep "?".
     */
    private HashMap<String,String> addInfos (HashMap<String,String> POSTdata) {
        POSTdata.put("apppackagename", getAppPackageName());
        POSTdata.put("appversion", getAppVersion());

        String langDevice = "?";
        String langApp = "?";
        try {
            if (context != null && context.getString(R.string.plateforme_id) != null) {
                POSTdata.put("appplateforme", context.getString(R.string.plateforme_id));
            } else {
                POSTdata.put("appplateforme", "0");
            }
            langApp = context.getString(R.string.lang) + "(" + context.getString(R.string.lang_extra) + ")";
            langDevice = Locale.getDefault().getLanguage();
        } catch (Exception e) {
            new Logger().logError(e);
        }

        POSTdata.put("langapp", langApp);
        POSTdata.put("langdevice", langDevice);

        return POSTdata;
    }

    /**
     * Making service call
     * @param url - url to make request
     * @return response
     */
    public String makeServiceCall(String url) {
        // The empty map is filled here and filled again inside SendPostData; the second pass only
        // overwrites the same keys.
        return SendPostData(url, addInfos(new HashMap<String, String>()));
    }

    public String SendPostData(String url, HashMap<String, String> POSTdata) {
        String response = null;
        InputStream in = null;

        try {
            POSTdata = addInfos(POSTdata);
            URL url_obj = new URL(url);
            HttpURLConnection conn = (HttpURLConnection) url_obj.openConnection();
            // Asks the server for gzip; the matching decode happens once the Content-Encoding
            // header has been read.
            conn.setRequestProperty("Accept-Encoding", "gzip");
            conn.setRequestMethod("POST");
            conn.setDoInput(true);
            conn.setDoOutput(true);

            // Allows network access on the calling thread, so StrictMode does not flag the request
            // even when it runs on the main thread.
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);

            // getOutputStream opens the connection itself, so the body is fully written before the
            // explicit connect call.
            OutputStream os = conn.getOutputStream();
            BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
            String query = getQuery(POSTdata);
            writer.write(query);
            writer.flush();
            writer.close();
            os.close();

            conn.connect();

            in = new BufferedInputStream(conn.getInputStream());
            String encoding = conn.getHeaderField("Content-Encoding");
            if (encoding != null && encoding.equalsIgnoreCase("gzip")) {
                in = new GZIPInputStream(in);
            }
            response = convertStreamToString(in);

        } catch (MalformedURLException e) {
            new Logger().logError(e);
        } catch (ProtocolException e) {
            new Logger().logError(e);
        } catch (SSLHandshakeException e) {
            new Logger().logError(e);
        } catch (IOException e) {
            new Logger().logError(e);
        } catch (Exception e) {
            new Logger().logError(e);
        }

        // Callers never get null. An empty body comes back as "", not "nok".
        return response == null ? "nok" : response;
    }

    /**
     * Builds key=value pairs joined by "&", each part URL-encoded as UTF-8, so {a: "x y"} becomes
     * "a=x+y". Order follows HashMap iteration.
     */
    private String getQuery(HashMap<String, String> params) throws UnsupportedEncodingException {
        StringBuilder result = new StringBuilder();
        boolean first = true;

        Iterator it = params.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry pairs = (Map.Entry) it.next();
            if (first)
                first = false;
            else
                result.append("&");

            result.append(URLEncoder.encode(pairs.getKey().toString(), "UTF-8"));
            result.append("=");
            result.append(URLEncoder.encode(pairs.getValue().toString(), "UTF-8"));

            // Each entry is removed once written, so the caller's map is empty after the query is
            // built.
            it.remove();
        }

        return result.toString();
    }

    /**
     * Converting InputStream to String
     * @param is - inpustream type
     * @return String
     */
    private String convertStreamToString(InputStream is) {

        // Decodes with the platform default charset. Every line gets a trailing '\n', so a body of
        // "ok" comes back as "ok\n".
        BufferedReader reader = new BufferedReader(new InputStreamReader(is));
        StringBuilder sb = new StringBuilder();

        String line;
        try {
            while ((line = reader.readLine()) != null) {
                sb.append(line).append('\n');
            }
        } catch (IOException e) {
            new Logger().logError(e);
        } finally {
            try {
                is.close();
            } catch (IOException e) {
                new Logger().logError(e);
            }
        }

        return sb.toString();
    }

    /**
     * Runs pingServer off the main thread; the boolean is dropped and any exception is only
     * logged.
     */
    private class sendAsync extends AsyncTask<Void, Void, Void> {
        private String extra;

        public sendAsync(String str) {
            this.extra = str;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... arg0) {
            try {
                pingServer(extra);
            } catch (Exception e) {
                new Logger().logError(e);
            }
            return null;
       }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
        }

    }

    public void pingServerAsync(String extra) {
        new sendAsync(extra).execute();
    }

    public boolean pingServer() {
        return pingServer("");
    }

    /**
     * nextInt(10000) gives 0 to 9999; a question of 4821 passes only when the parsed reply is
     * exactly "4822".
     */
    public boolean pingServer(String extra) {
        int random = new Random().nextInt(10000);
        HashMap<String,String> POSTdata = new HashMap<String, String>();
        POSTdata.put("question", String.valueOf(random));
        POSTdata.put("extra", extra);
        // Even a "nok" from SendPostData is passed through the parser before the comparison.
        String response = new ResponseParser().parse(SendPostData(Config.SERVER_PING, POSTdata));
        return (response  != null && response.equals(String.valueOf(random + 1)));
    }

    public String getAppPackageName() {
        return context.getPackageName();
    }

    /**
     * Returns "" when the package lookup fails.
     */
    public String getAppVersion() {
        String appVersion = "";
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            appVersion = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            new Logger().logError(e);
        }
        return appVersion;
    }

}
