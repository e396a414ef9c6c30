/*
 * Declares the Retrofit endpoints the app calls; each returns an RxJava 1 Observable that emits
 * the parsed response or an error. Methods with an @Url argument send the request to that string
 * as given, so callers must build the full or relative path themselves. The other methods use
 * fixed paths resolved against the Retrofit base URL, and each @QueryMap entry becomes a query
 * parameter.
 */
package app.databinding.font;

import com.obretia.ride_allinone.presenter.response.CoachMessageResponse;
import com.obretia.ride_allinone.presenter.response.CoachesResponse;
import com.obretia.ride_allinone.presenter.response.Geocode;
import com.obretia.ride_allinone.presenter.response.PopularCity;
import com.obretia.ride_allinone.presenter.response.ProfileResponse;
import com.obretia.ride_allinone.presenter.response.PurchaseProResponse;
import com.obretia.ride_allinone.presenter.response.PurchaseProVerifyBody;
import com.obretia.ride_allinone.presenter.response.UserPage;
import com.obretia.ride_allinone.presenter.response.UsersPage;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.QueryMap;
import retrofit2.http.Url;
import rx.Observable;

import java.util.List;
import java.util.Map;

public interface ApiService {

    /**
     * The first argument is the request URL, not only an id, despite its name.
     */
    @GET Observable<CoachesResponse> getCoaches(@Url String sportId, @QueryMap Map<String, String> options);

    @GET Observable<UsersPage> getCoachById(@Url String coachId);

    /**
     * Void response: the Observable only reports success or failure, with no body.
     */
    @POST Observable<Void> sendCoachMessage(@Url String coachId, @Body CoachMessageResponse message);

    @GET("profile/me") Observable<ProfileResponse> getProfile();

    @GET Observable<UserPage> getCoachProfile(@Url String coachId);

    @GET("geolocation/popular_cities") Observable<List<PopularCity>> getPopularCities();

    @GET("geocode") Observable<Geocode> geocodeAddress(@QueryMap Map<String, String> options);

    @POST("profile/purchases") Observable<PurchaseProResponse> verifyProPurchase(@Body PurchaseProVerifyBody body);
}
