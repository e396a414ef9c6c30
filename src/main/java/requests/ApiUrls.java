/*
 * Runs one HTTP request described by a JSON payload and reduces the outcome to a status string
 * plus stored response text. HttpMethod.create packs method, URL, token, body and language into
 * the payload. perform, called from Task2.run, unpacks it, opens an HttpURLConnection, adds
 * headers and reads the answer through readResponse, with sendAndRead writing a body first. A
 * server answer that can be read, error codes included, is stored as JSON with RESPONSE_STATUS and
 * RESPONSE_TEXT and reported as OK_STATUS; earlier failures report NETWORK_ERROR or SSL_ERROR,
 * which also become the response.
 */
package requests;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;

import app.prefs.AppPrefs;
import app.prefs.DebugLog;

import com.obretia.ride_allinone.RidersApplication;
import com.obretia.ride_allinone.model.JsonObjectWrapper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.net.ssl.SSLPeerUnverifiedException;

import org.json.JSONException;
import org.json.JSONObject;

public class ApiUrls extends Task2 {

    /**
     * Each constant's name is stored as REQUEST and turned back into a constant in perform, whose
     * switch sets the matching HTTP method.
     */
    public enum HttpMethod {
        GET, POST, PUT, DELETE;

        /**
         * Returns null when the payload can't be built. The data argument goes under lang, and
         * apiVersion is captured now, not when the request runs.
         */
        public ApiUrls create(RequestHandler handler, String token, String apiUrl, String body, String data) {
            String payload = buildRequestJson(this.name(), apiUrl, token, body, data, apiVersion);
            if (payload == null) {
                return null;
            } else {
                return new ApiUrls(payload, handler);
            }
        }

    }

    public static String apiVersion = "2.15";
    static final boolean loggingEnabled = RidersApplication.getInstance().isDebug();
    static final boolean secureMode = AppPrefs.isDisabledFeature();



    /**
     * REQUEST and URI are always written, the rest only when non-null; perform then falls back to
     * "en" for lang and to apiVersion for the version. A JSONException is printed and yields null.
     */
    protected static String buildRequestJson(String method, String uri, String token, String body, String lang, String version) {
        JSONObject json = new JsonObjectWrapper();

        try {
            json.put("REQUEST", method);
            json.put("URI", uri);

            if (token != null) {
                json.put("TOKEN", token);
            }

            if (body != null) {
                json.put("BODY", body);
            }

            if (lang != null) {
                json.put("lang", lang);
            }

            if (version != null) {
                json.put("CONNECTION_API_VERSION", version);
            }


        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }

        return json.toString();
    }


    /**
     * False when there is no active network or it is not connected; perform checks this before
     * opening anything.
     */
    public static boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) RidersApplication.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }



    protected ApiUrls(String payload, RequestHandler handler) {
        super(payload, handler);
    }

    /**
     * Used for PUT and POST: output is enabled before writing, and a null body writes nothing.
     * getInputStream throws an IOException for HTTP error codes, which reaches the error-stream
     * branch in perform. An ArrayIndexOutOfBoundsException while reading stores a status 404
     * response with text Error, and OK_STATUS is still returned.
     */
    private String sendAndRead(HttpURLConnection urlConnection, String body, String token)
            throws IOException, JSONException {
        String status = "OK_STATUS";

        urlConnection.setDoOutput(true);


        if (body != null) {
            OutputStreamWriter writer = new OutputStreamWriter(urlConnection.getOutputStream());
            writer.write(body);
            writer.flush();
        }

        try {
            status = readResponse(urlConnection.getInputStream(), urlConnection.getResponseCode(),
                    urlConnection.getURL().toString(), token);
        } catch (ArrayIndexOutOfBoundsException e) {
            JSONObject json = new JsonObjectWrapper();
            json.put("RESPONSE_STATUS", 404);
            json.put("RESPONSE_TEXT", "Error");
            setResponse(json.toString());
        }
        return status;
    }


    /**
     * Always returns OK_STATUS, since the HTTP code travels inside the stored JSON. Lines are
     * joined without line breaks, so a body with lines a and b is stored as ab. A 503 answer is
     * first passed to logFailure, then stored the same way.
     */
    private String readResponse(InputStream stream, int statusCode, String apiUrl, String token) throws IOException, JSONException {
        String status;



        if ((statusCode >= 500 && statusCode <= 599) || statusCode == 0) {
            logFailure(apiUrl, statusCode, token, "Bad response");
        }

        BufferedReader in = new BufferedReader(new InputStreamReader(stream));
        String readLine;
        StringBuilder responseBuilder = new StringBuilder();
        while ((readLine = in.readLine()) != null) {
            responseBuilder.append(readLine);
        }
        in.close();

        status = "OK_STATUS";

        JSONObject json = new JsonObjectWrapper();
        json.put("RESPONSE_STATUS", statusCode);
        json.put("RESPONSE_TEXT", responseBuilder.toString());
        DebugLog.logDebug("RIDERS_CONNECTION", "Response: " + responseBuilder.toString());
        setResponse(json.toString());
        stream.close();
        return status;
    }

    /**
     * Request properties can only be added before connecting, which is why perform calls this
     * right after openConnection. Without a token, the token header is left out.
     */
    private static void addHeaders(HttpURLConnection urlConnection, String token, String lang,
                                   String apiVersion) {

        urlConnection.addRequestProperty("X-API-Version", apiVersion);
        urlConnection.addRequestProperty("Content-Type", "application/json; charset=UTF-8");
        urlConnection.addRequestProperty("Accept-Language", lang);
        urlConnection.addRequestProperty("X-Device-Language",  RidersApplication.getInstance().getLocaleTag() );
        if (token != null) {
            urlConnection.addRequestProperty("X-Access-Token", token);
        }
    }

    /**
     * A txtResponse of 1 always allows a retry, 0 allows it only for the listed error codes, and
     * any other value refuses. For example (0, 5) gives true, (0, 7) false and (2, 5) false.
     */
    public static boolean isRetryable(int txtResponse, int errorCode) {
        if (txtResponse == 1) {
            return true;
        }

        if (txtResponse == 0) {
            switch (errorCode) {
                case 3:
                case 5:
                case 6:
                case 8:
                case 9:
                case 10:
                case 12:
                case 13:
                case 14:
                case 15:
                    return true;
                default:
                    return false;
            }
        }

        return false;
    }

    /**
     * Only OK_STATUS counts as success: Task2.run turns any other result into a failure message.
     */
    @Override
    public String perform() {
        String result = "NETWORK_ERROR";

        if (!isNetworkAvailable()) {
            setResponse("NETWORK_ERROR");
            return "NETWORK_ERROR";
        }

        HttpURLConnection urlConnection = null;
        String apiUrl = null;
        String token = null;

        try {
            JsonObjectWrapper json = new JsonObjectWrapper(getPayload());
            apiUrl = json.getText("URI");
            HttpMethod httpMethod = HttpMethod.valueOf(json.getText("REQUEST"));
            String body = json.getTextOr("BODY", null);
            token = json.getTextOr("TOKEN", null);

            // Without a URI, no request is made and the result is OK_STATUS, leaving the stored
            // response as it was.
            if (apiUrl != null) {
                URL url = new URL(apiUrl);
                urlConnection = (HttpURLConnection) url.openConnection();
                // A read timeout after 25 seconds arrives as an IOException and is handled below.
                urlConnection.setReadTimeout(25000);
                DebugLog.logDebug("RIDERS_CONNECTION", urlConnection.toString());

                addHeaders(urlConnection, token, json.getTextOr("lang", "en"),
                        json.getTextOr("CONNECTION_API_VERSION", apiVersion));



                switch (httpMethod) {
                    case GET:
                        urlConnection.setRequestMethod("GET");
                        result = readResponse(urlConnection.getInputStream(), urlConnection.getResponseCode(),
                                apiUrl, token);
                        break;
                    case DELETE:
                        urlConnection.setRequestMethod("DELETE");
                        result = readResponse(urlConnection.getInputStream(), urlConnection.getResponseCode(),
                                apiUrl, token);
                        break;
                    case PUT:
                        urlConnection.setRequestMethod("PUT");
                        result = sendAndRead(urlConnection, body, token);
                        break;
                    case POST:
                        urlConnection.setRequestMethod("POST");
                        result = sendAndRead(urlConnection, body, token);
                        break;
                }

            } else {
                result = "OK_STATUS";
            }


        } catch (SSLPeerUnverifiedException e) {
            // SSLPeerUnverifiedException is itself an IOException, so this handler must come
            // before the general one to report SSL_ERROR.
            logFailure(apiUrl, 0, token, "Request error: SSLPeerUnverifiedException");
            result = "SSL_ERROR";
        } catch (IOException e) {
            e.printStackTrace();
            // No connection means the failure came before one was opened, such as a malformed URL,
            // so there is no answer to read.
            if(urlConnection == null) {
                logFailure(apiUrl, 0, token, "Request error: " + e.getMessage());
                result = "NETWORK_ERROR";
            } else {
                // The server answered with an error; its body is passed on as a normal response
                InputStream in = urlConnection.getErrorStream();
                // getErrorStream is null when there is no error body to read, which counts as a
                // network error.
                if (in != null) {
                    try {
                        result = readResponse(in, urlConnection.getResponseCode(),
                                apiUrl, token);
                    } catch (IOException e1) {
                        logFailure(apiUrl, 0, token, "Request error: " + e1.getMessage());
                        setResponse("NETWORK_ERROR");
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                        setResponse("NETWORK_ERROR");
                    }
                    result = "OK_STATUS";
                } else {
                    result = "NETWORK_ERROR";
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            result = "NETWORK_ERROR";
        } finally {
            if (urlConnection != null) {
                urlConnection.disconnect();
            }

        }

        // Any other result replaces the stored response, so the failure message carries the result
        // text itself.
        if (!"OK_STATUS".equals(result)) {
            setResponse(result);
        }

        return result;
    }

    // Failures are not reported anywhere.
    public static void logFailure(String apiUrl, int responseCode, String token, String message) {
    }

    /**
     * Only the scheme and authority of the base address are used. A path or query in the setting
     * is dropped, so callers add their own path.
     */
    public static Uri.Builder baseUriBuilder() {
        // The authority must be a bare host, because the scheme is set separately.
        // The address is the setting riders.api.base (scheme://host[:port]) when it is set.
        Uri base = Uri.parse(System.getProperty("riders.api.base", "https://api.service.example"));
        return new Uri.Builder().scheme(base.getScheme()).encodedAuthority(base.getEncodedAuthority());
    }

}
