/*
 * Requests a session for uploading a tip video from a computer and shows the address the server
 * returns. On resume, if no request is pending and no session URL is known, it asks for
 * tricks/{TRICK_ID}/tips/video_upload_session under the key "SESSION_ID". A successful reply
 * stores the session id and its "human_string" URL, refreshes the views, and reports the id to the
 * target fragment through StateRestorer. The id and URL are saved across recreation so the request
 * is not sent again.
 */
package app.tips;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import addmedia.BaseFragment;
import addmedia.StateRestorer;

import requests.ApiUrls;
import requests.ResponseType;

import app.analytics.ScreenName;

import com.obretia.ride_allinone.R;
import com.obretia.ride_allinone.model.JsonObjectWrapper;

import java.net.HttpURLConnection;

import org.json.JSONException;

public class TipUploadComputerFragment extends BaseFragment {

	private long sessionId;
	private String sessionUrl;

	
	@Override
	protected ScreenName createTracker() {
		return ScreenName.TIP_NEW_VIDEO_PC;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null) {
			sessionUrl = savedInstanceState.getString("SESSION_URL");
			sessionId = savedInstanceState.getLong("SESSION_ID");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.tip_upload_computer, container, false);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Requests only when nothing is pending and no URL is known, so repeated resumes send a
		// single request.
		if (getDialogManager().getHandlerId() == null && sessionUrl == null) {
			getDialogManager().requestGet("SESSION_ID",
					ApiUrls.baseUriBuilder()
							.appendPath("tricks")
							.appendPath(Long.toString(getArguments().getLong("TRICK_ID")))
							.appendPath("tips")
							.appendPath("video_upload_session")
							.toString());
		}
		updateViews();
	}

	private void updateViews() {
		View view = getView();
		if (view != null ) {
			// True while a request is outstanding: the progress view shows and the URL view is
			// hidden until the reply arrives.
			boolean hasSession = getDialogManager().getHandlerId() != null;
			view.findViewById(R.id.tipUploadComputerProgress).setVisibility(hasSession ? View.VISIBLE : View.INVISIBLE);

			TextView urlView = (TextView) view.findViewById(R.id.tipUploadComputerUrl);
			urlView.setVisibility(hasSession ? View.INVISIBLE : View.VISIBLE);
			if (sessionUrl != null) {
				urlView.setText(sessionUrl);
			}
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		outState.putLong("SESSION_ID", sessionId);
		outState.putString("SESSION_URL", sessionUrl);
	}

	@Override
	public boolean isLoadingEnabled(String key) {
		return true;
	}

	@Override
	public boolean isAllowed(String key) {
		return false;
	}

	@Override
	public void showResult(ResponseType type, String key, String result) {
		if (type == ResponseType.ERROR) {
			super.showResult(type, key, result);
		} else if (type != ResponseType.STRING) {
			return;
		}
		if (result == null) {
			return;
		}

		JsonObjectWrapper json;
		try {
			json = new JsonObjectWrapper(result);
		} catch (JSONException e) {
			return;
		}

		try {
			int status = json.getInt("RESPONSE_STATUS");
			String response = json.getText("RESPONSE_TEXT");
			if ("SESSION_ID".equals(key)) {
				if (status == HttpURLConnection.HTTP_OK) {
					// The inner response is parsed as a second JSON object; a missing "id" or
					// "human_string" throws, and the exception is only printed.
					json = new JsonObjectWrapper(response);
					sessionId = json.getLong("id");
					sessionUrl = json.getText("human_string");
					updateViews();
					//notify the target fragment
					Fragment parentFragment = getTargetFragment();
					if (parentFragment instanceof StateRestorer) {
						Bundle args = new Bundle();
						// The bundle is keyed by enum names: the UPLOADING_PC key carries the
						// session id, and the DONE key carries the ordinal of UPLOADING_PC.
						args.putLong(TipAddFragment.UploadState.UPLOADING_PC.name(), sessionId);
						args.putInt(TipAddFragment.UploadState.DONE.name(), TipAddFragment.UploadState.UPLOADING_PC.ordinal());
						((StateRestorer) parentFragment).restoreState(args);
					}
				} else {
					Toast.makeText(getActivity(), R.string.networkError, Toast.LENGTH_SHORT).show();
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		

	}

}
