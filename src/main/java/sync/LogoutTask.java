package sync;

import api.ApiTask;
import api.ApiUrls;
import api.RequestHandler;
import app.prefs.AppComponent;
import app.prefs.AppPrefs;
import com.obretia.ride_allinone.RidersApplication;

/**
 * Logs out on the server, then wipes local preferences and the stored sport translations.
 */
public class LogoutTask extends ApiTask {

    public LogoutTask(final String json, RequestHandler requestHandler) {
        super(json, requestHandler);
    }

    @Override
    public String execute() {
        final RidersApplication application = RidersApplication.getInstance();
        final String token = AppPrefs.getAccessToken(application);
        final String url = ApiUrls.getBaseUri().appendPath("logout").toString();
        final ApiUrls.HttpMethod method = ApiUrls.HttpMethod.POST;
        final String appLanguage = AppPrefs.getAppLanguage(application);
        // The token and language are read before clearAll, which discards them.
        method.request(null, token, url, null, appLanguage).execute();
        // Local data is cleared after the request returns, whatever the server replied.
        AppPrefs.clearAll(application);
        AppComponent.getComponent().getDaoSession().getSportTranslationDao().g();
        setResult("OK_STATUS");
        return "OK_STATUS";
    }
}
