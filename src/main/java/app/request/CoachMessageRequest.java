/*
 * Sends a coach message through the API. It posts a body prepared once in the constructor to the
 * given url and caches the reply under that url.
 */
package app.request;

import com.obretia.ride_allinone.model.ApiService;
import com.obretia.ride_allinone.presenter.response.CoachMessageResponse;

import rx.Observable;

public class CoachMessageRequest<T> extends BaseRequest<T> {
    private final CoachMessageResponse response;

    public CoachMessageRequest(Callback<T> callback, String url, String cacheKey,
                               String coachMessage, String senderEmail) {
        super(callback, url, cacheKey);
        response = new CoachMessageResponse();
        response.setMessage(coachMessage);

        // The sender email is set only when it is non-empty; otherwise the body is left without
        // it.
        if (senderEmail != null && !senderEmail.isEmpty()) {
            response.setSenderEmail(senderEmail);
        }
    }

    @Override
    protected Observable<T> createObservable(boolean forceNetwork, boolean cacheOnUI) {
        ApiService apiService = ApiService.getInstance();
        return apiService.cached(
                apiService.api().sendCoachMessage(this.url, response),
                url, forceNetwork, cacheOnUI);
    }
}
