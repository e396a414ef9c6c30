package com.obretia.ride_allinone.utils.cdntrack;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import requests.ApiUrls;

import com.obretia.ride_allinone.RidersApplication;
import com.obretia.ride_allinone.model.JsonObjectWrapper;

import org.json.JSONException;
import org.json.JSONObject;

public class CdnReport {

	/**
	 * message is the text posted in the report's "status" field, so changing it changes what the
	 * server receives.
	 */
	public enum ReportStatus {
		SUCCESS("Success"),
		CONNECTION_TIMEOUT("Connection Timeout"),
		CONNECTION_DROPPED("Dropped Connection"),
		INVALID_HOSTNAME("Invalid Hostname"),
		HOSTNAME_LOOKUP_ERROR("Hostname Lookup Error"),
		HTTP_5XX_ERROR("HTTP 5xx"),
		HTTP_4XX_ERROR("HTTP 4xx"),
		CONNECTION_ERROR("ConnectionError"),
		OTHER("Other");

		private ReportStatus(final String message) {
			this.message = message;
		}

		public String message;
	}

	/**
	 * Hands the report to {@link CdnTrackingService}, which posts it to the network report address.
	 * 
	 * @param contentUrl - url of the content against which the report is to be made
	 * @param reportStatus - Status of the content download
	 * @param errorMessage - Optional error message in case of error
	 * @param requestTimeStamp - Request timestamp in Milliseconds with epoch
	 * @param downloadTimeTaken - Content download time in milliseconds
	 */
    public static void sendReport(final String contentUrl, ReportStatus reportStatus, final String errorMessage, long requestTimeStamp,
                                  int downloadTimeTaken) {
        Context context = RidersApplication.getInstance();
        ConnectivityManager cm = (ConnectivityManager) RidersApplication.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        // A SUCCESS report is sent only when there is an active network and ApiUrls.isRetryable
        // accepts its type and subtype. Every other status always goes to the service.
        if (reportStatus == ReportStatus.SUCCESS) {
            if (activeNetwork == null || !ApiUrls.isRetryable(activeNetwork.getType(), activeNetwork.getSubtype())) {
                return;
            }
        }
        Intent intent = new Intent(context, CdnTrackingService.class);
        context.startService(intent.putExtra("CDN_REPORT", buildReportJson(contentUrl, reportStatus, errorMessage,
                requestTimeStamp, downloadTimeTaken, activeNetwork)));
    }

	/**
	 * Returns the report as a JSON string, or null if a put fails.
	 */
	public static String buildReportJson(String contentUrl, ReportStatus reportStatus, String errorMessage,
                                         long requestTimeStamp, int downloadTimeTaken, NetworkInfo activeNetwork) {
        JSONObject report = new JsonObjectWrapper();
		StringBuilder connectionType = new StringBuilder();
        if (activeNetwork == null) {
            connectionType.append("No connection");
        } else {
            connectionType.append(activeNetwork.getTypeName());
            // Subtype 0 adds nothing, which gives e.g. "WIFI". A mobile network gives e.g. "MOBILE
            // : LTE".
            if (activeNetwork.getSubtype() != 0) {
                connectionType.append(" : ").append(activeNetwork.getSubtypeName());
            }
        }
		try {
			// Both numbers are sent as strings. request_timestamp is in whole seconds (12,345 ms
			// gives "12"), and download_time is in fractional seconds (1,500 ms gives "1.5").
			report.put("requested_url", contentUrl)
					.put("status", reportStatus.message)
					.put("error_message", errorMessage)
                    .put("connection_type", connectionType.toString())
					.put("request_timestamp", String.valueOf((int) (requestTimeStamp / 1000L)))
					.put("download_time", String.valueOf(downloadTimeTaken / 1000.0f));
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
		return report.toString();
	}

    /**
     * Make a request to the url to check the error status and report back.
     * @param uri url of the content to check
     */
    public static void requestErrorCheck(String uri) {
        // The service makes a fresh request to the URL and turns the outcome into a report.
        Context context = RidersApplication.getInstance();
        context.startService(new Intent(context, CdnTrackingService.class).putExtra("NEED_TO_GET_ERROR", true)
                .putExtra("CONTENT_URL", uri));
    }
}
