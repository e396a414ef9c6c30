package app.databinding.font;

import com.obretia.ride_allinone.presenter.response.CoachMessageResponse;
import com.obretia.ride_allinone.presenter.response.CoachesResponse;
import com.obretia.ride_allinone.presenter.response.Geocode;
import com.obretia.ride_allinone.presenter.response.PopularCity;
import com.obretia.ride_allinone.presenter.response.ProfileResponse;
import com.obretia.ride_allinone.presenter.response.PurchaseProResponse;
import com.obretia.ride_allinone.presenter.response.PurchaseProVerifyBody;

import nc.a_2;
import nc.f_2;
import nc.o_2;
import nc.u_2;
import nc.y_2;
import oc.d_2;

import responses.CoachProfileResponse;
import responses.CoachResponse;

import java.util.List;
import java.util.Map;

/**
 * Endpoints without a path in their annotation take the full URL from the first String argument.
 * Query maps are sent as key/value pairs.
 */
public interface ApiService {

    @f_2 d_2<CoachesResponse> getCoaches(@y_2 String sportId, @u_2 Map<String, String> options);

    @f_2 d_2<CoachResponse> getCoachById(@y_2 String coachId);

    @o_2 d_2<Void> sendCoachMessage(@y_2 String coachId, @a_2 CoachMessageResponse message);

    @f_2("profile/me") d_2<ProfileResponse> getProfile();

    @f_2 d_2<CoachProfileResponse> getCoachProfile(@y_2 String coachId);

    @f_2("geolocation/popular_cities") d_2<List<PopularCity>> getPopularCities();

    @f_2("geocode") d_2<Geocode> geocodeAddress(@u_2 Map<String, String> options);

    /**
     * Sends the purchase body to the server and returns the response of that verification.
     */
    @o_2("profile/purchases") d_2<PurchaseProResponse> verifyProPurchase(@a_2 PurchaseProVerifyBody body);
}
