/*
 * Performs a blocking HTTP GET and returns the status code with the body as text. Callers set a
 * URL, timeouts and an optional log suffix on Builder, call build(), then call execute() with
 * optional headers. execute relies on fetchResponse to open the connection and obtain the response
 * stream, then reads that stream fully into a string and closes it. Failures are printed and
 * reported as a null result rather than thrown.
 */
package com.garlalin.androidsdk.utils;

import android.text.TextUtils;
import android.util.Pair;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.Scanner;

public class HttpRequest {

    /**
     * Unset timeouts stay -1 and build() turns them into 10000 ms.
     */
    public static final class Builder {
        private String  url;
        private String  suffix;
        private int     connectTimeout = -1,
                        readTimeout = -1;

        public final Builder setConnectTimeout(int connectTimeout) {
            this.connectTimeout = connectTimeout;
            return this;
        }

        public final Builder setUrl(String url) {
            this.url = url;
            return this;
        }

        public final HttpRequest build() {
            HttpRequest request = new HttpRequest(this.url, this.suffix);
            request.connectTimeout = this.connectTimeout;
            // -1 means unset; any other value, including 0, which HttpURLConnection treats as no
            // timeout, is passed through as is.
            if (request.connectTimeout == -1) {
                request.connectTimeout = 10000;
            }

            request.readTimeout = this.readTimeout;
            if (request.readTimeout == -1) {
                request.readTimeout = 10000;
            }

            return request;
        }

        public final Builder setReadTimeout(int readTimeout) {
            this.readTimeout = readTimeout;
            return this;
        }

        public final Builder setSuffix(String suffix) {
            this.suffix = suffix;
            return this;
        }
    }

    private String  url;
    private int     connectTimeout = -1,
                    readTimeout = -1;
    /**
     * A non-empty suffix is joined with a hyphen, e.g. suffix "cfg" gives the tag
     * "HttpRequest-cfg".
     */
    private String tag = HttpRequest.class.getSimpleName();

    private HttpRequest(String url, String suffix) {
        this.url = url;

        if (!TextUtils.isEmpty(suffix)) {
            tag += "-" + suffix;
        }
    }

    private static void applyHeaders(Map<String, String> map, HttpURLConnection urlConnection) {
        // A null or empty map adds nothing; setRequestProperty replaces any earlier value for the
        // same key.
        if (map != null && !map.isEmpty()) {
            for (String key : map.keySet()) {
                urlConnection.setRequestProperty(key, map.get(key));
            }
        }
    }

    private Pair<Integer, InputStream> fetchResponse(Map<String, String> headers) {
        Pair<Integer, InputStream> pair = null;
        try {
            HttpURLConnection httpUrlConnection = (HttpURLConnection) new URL(this.url).openConnection();
            httpUrlConnection.setRequestMethod("GET");
            httpUrlConnection.setConnectTimeout(connectTimeout);
            httpUrlConnection.setReadTimeout(readTimeout);
            httpUrlConnection.setDoInput(true);
            applyHeaders(headers, httpUrlConnection);
            // getResponseCode sends the request. getInputStream throws an IOException for error
            // statuses such as 404, so those, like connection failures, end with a null pair
            // rather than a status code.
            pair = Pair.create(httpUrlConnection.getResponseCode(), httpUrlConnection.getInputStream());
        } catch (IOException e) {
            e.printStackTrace();
        }
        return pair;
    }

    /**
     * Returns (status code, body text), or null when fetchResponse got no response. The text is
     * null when there was no stream and "" when the stream was empty.
     */
    public final Pair<Integer, String> execute(Map<String, String> headers) {
        String body = null;
        Pair<Integer, InputStream> response = fetchResponse(headers);
        if (response == null) {
            return null;
        }
        if (response.second != null) {
            // Reads the whole stream as a single token
            Scanner scanner = new Scanner(response.second).useDelimiter("\\A");
            body = scanner.hasNext() ? scanner.next() : "";

            try {
                // The stream is closed here because fetchResponse hands it over still open.
                response.second.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return Pair.create(response.first, body);
    }
}
