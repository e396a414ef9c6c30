/*
 * Blocks the calling thread for the number of milliseconds in the payload's TIMEOUT field; a bad
 * payload or an interrupt is logged, and "OK_STATUS" is returned either way.
 */
package app.task;

import com.obretia.ride_allinone.model.JsonObjectWrapper;

import org.json.JSONException;

import requests.RequestHandler;
import requests.Task2;

public class TimeoutRequest extends Task2 {
	
	public TimeoutRequest(String tag, RequestHandler handler) {
		super(tag, handler);
	}

	@Override
	public String perform() {
		try {
			JsonObjectWrapper info = new JsonObjectWrapper(getPayload());
			Thread.sleep(info.getLong("TIMEOUT"));
		} catch (JSONException | InterruptedException e) {
			e.printStackTrace();
		}
		return "OK_STATUS";
	}
}
