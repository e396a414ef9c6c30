/*
 * Logs the user out: posts to the logout endpoint with the stored access token and app language,
 * then wipes local preferences and every stored sport translation, and reports OK_STATUS as both
 * the response and the status.
 */
package sync;

import requests.ApiUrls;
import requests.RequestHandler;
import requests.Task2;
import app.prefs.AppComponent;
import app.prefs.AppPrefs;
import com.obretia.ride_allinone.RidersApplication;

public class LogoutTask extends Task2 {

    public LogoutTask(final String json, RequestHandler requestHandler) {
        super(json, requestHandler);
    }

    @Override
    public String perform() {
        final RidersApplication application = RidersApplication.getInstance();
        final String token = AppPrefs.getAccessToken(application);
        final String url = ApiUrls.baseUriBuilder().appendPath("logout").toString();
        final ApiUrls.HttpMethod method = ApiUrls.HttpMethod.POST;
        final String appLanguage = AppPrefs.getAppLanguage(application);
        // The request's return value is not examined, so the local wipe that follows runs whatever
        // this call returns.
        method.create(null, token, url, null, appLanguage).perform();
        AppPrefs.clearAll(application);
        AppComponent.getComponent().getDaoSession().getSportTranslationDao().deleteAll();
        setResponse("OK_STATUS");
        return "OK_STATUS";
    }
}
