/*
 * Runs CDN reporting work one intent at a time on the IntentService worker thread. An intent
 * without NEED_TO_GET_ERROR carries a ready report JSON from CdnReport.sendReport, which is posted
 * as is. An intent with the flag comes from CdnReport.requestErrorCheck: its CONTENT_URL is probed
 * with a plain HTTP request, and the outcome becomes a report through CdnReport.buildReportJson.
 * Every post goes through postReport.
 */
package com.obretia.ride_allinone.utils.cdntrack;

import android.app.IntentService;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import requests.ApiUrls;

import com.obretia.ride_allinone.RidersApplication;

import java.io.EOFException;
import java.io.IOException;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.UnknownHostException;

import app.prefs.AppPrefs;

public class CdnTrackingService extends IntentService {

    public CdnTrackingService() {
        super("CdnTrackingService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // When ApiUrls.isNetworkAvailable() is false the intent is dropped, with nothing posted or
        // probed.
        if (!ApiUrls.isNetworkAvailable()) {
            return;
        }
        if (!intent.getBooleanExtra("NEED_TO_GET_ERROR", false)) {
            postReport(intent.getStringExtra("CDN_REPORT"));
        } else {
            final String contentUrl = intent.getStringExtra("CONTENT_URL");
            ConnectivityManager cm = (ConnectivityManager) RidersApplication.getInstance().getSystemService(CONNECTIVITY_SERVICE);
            final NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
            // The EOF, unknown-host and connect exceptions must be caught before IOException,
            // because they are its subclasses. A ConnectException is reported as
            // CONNECTION_TIMEOUT, and any other IOException is only printed.
            try {
                // Probe reports use the current time as the timestamp and 0 as the download time,
                // which buildReportJson writes as 0.0.
                URL url = new URL(contentUrl);
                HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                int responseCode = connection.getResponseCode();
                String responseMessage = connection.getResponseMessage();

                // A 200 is reported as OTHER with a generic message, and 4xx or 5xx codes carry
                // the code, so 404 gives "Error 404". Any other code, such as 301 or 204, posts
                // nothing.
                if (responseCode == 200) {
                    connection.disconnect();
                    postReport(CdnReport.buildReportJson(contentUrl, CdnReport.ReportStatus.OTHER,
                            "Some unknown network error happened", System.currentTimeMillis(), 0, activeNetwork));
                } else if (responseCode >= 400 && responseCode < 500) {
                    postReport(CdnReport.buildReportJson(contentUrl, CdnReport.ReportStatus.HTTP_4XX_ERROR,
                            "Error " + responseCode, System.currentTimeMillis(), 0, activeNetwork));
                } else if (responseCode >= 500) {
                    postReport(CdnReport.buildReportJson(contentUrl, CdnReport.ReportStatus.HTTP_5XX_ERROR,
                            "Error " + responseCode, System.currentTimeMillis(), 0, activeNetwork));
                }

            } catch (EOFException ex) {
                postReport(CdnReport.buildReportJson(contentUrl, CdnReport.ReportStatus.CONNECTION_DROPPED,
                        "", System.currentTimeMillis(), 0, activeNetwork));
            } catch (UnknownHostException ex) {
                postReport(CdnReport.buildReportJson(contentUrl, CdnReport.ReportStatus.HOSTNAME_LOOKUP_ERROR,
                        "", System.currentTimeMillis(), 0, activeNetwork));
            } catch (ConnectException ex) {
                postReport(CdnReport.buildReportJson(contentUrl, CdnReport.ReportStatus.CONNECTION_TIMEOUT,
                        "", System.currentTimeMillis(), 0, activeNetwork));
            } catch (final IOException ioe) {
                ioe.printStackTrace();
            }
        }
    }

    /**
     * Sends the report JSON as a POST body to AppPrefs.getNetworkReportAddress, together with the
     * stored access token and app language.
     */
    private void postReport(String report) {
        String postResult = ApiUrls.HttpMethod.POST.create(null, AppPrefs.getAccessToken(this),
                AppPrefs.getNetworkReportAddress(this), report, AppPrefs.getAppLanguage(this)).perform();
        if (!"OK_STATUS".equals(postResult)) {

        }
    }
}
