/*
 * Builds and posts notifications on one app channel, and turns push data into a notification that
 * opens ExploreActivity. showCommentQuestion fetches a comment over the API, stores the parsed
 * Question in the push bundle and passes it to showPushNotification. showPushNotification picks an
 * icon and copies the push data into the launch intent. On API 23 and later, for pushes without a
 * feedback code, it folds the notifications already shown into one inbox-style notification and
 * cancels them. A random int serves as both the notification id and the PendingIntent request
 * code.
 */
package app.prefs;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.service.notification.StatusBarNotification;

import androidx.core.app.NotificationCompat;

import com.obretia.ride_allinone.R;
import com.obretia.ride_allinone.controller.ExploreActivity;
import com.obretia.ride_allinone.model.JsonObjectWrapper;
import com.obretia.ride_allinone.model.Question;

import requests.ApiUrls;

import java.util.Random;

import org.json.JSONException;

public class NotificationHelper {

  /**
   * Every builder targets this channel id, which createChannel registers first.
   */
  private static final String CHANNEL_ID = "riders_channel_id";


  public static NotificationCompat.Builder buildNotification(int iconId, Context context, String text) {
    return buildNotificationWithTitle(iconId, context, text, context.getString(R.string.app_name));
  }


  public static NotificationCompat.Builder buildNotificationWithTitle(int iconId, Context context, String text, String title) {
    // The channel is registered on every build; on API 26 and later, creating a channel whose id
    // already exists makes no duplicate, and earlier versions skip it.
    createChannel(context);
    // BigTextStyle lets long text expand, and showPushNotification later recognises such
    // notifications by that template when merging.
    return new NotificationCompat.Builder(context, CHANNEL_ID)
        .setSmallIcon(iconId)
        .setContentTitle(title)
        .setStyle(new NotificationCompat.BigTextStyle().bigText(text))
        .setContentText(text)
        .setCategory(Notification.CATEGORY_SOCIAL);
  }


  private static void createChannel(Context context) {
    // Create the NotificationChannel
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      String channelName = context.getString(R.string.channel_name);
      String channelDescription = context.getString(R.string.channel_description);
      int importance = NotificationManager.IMPORTANCE_DEFAULT;
      NotificationChannel channel = new NotificationChannel(CHANNEL_ID, channelName, importance);
      channel.setDescription(channelDescription);
      // register the channel with the system; you can't change the importance
      // or other notification behaviors after this
      NotificationManager notificationManager = context.getSystemService(NotificationManager.class);
      notificationManager.createNotificationChannel(channel);
    }
  }


  @SuppressLint("UnspecifiedImmutableFlag")
  private static PendingIntent createContentIntent(Context context, int requestCode, Intent intent) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
      // FLAG_IMMUTABLE exists from API 23. FLAG_UPDATE_CURRENT makes a matching pending intent
      // take the new extras, which the rebuilt intent in showPushNotification relies on.
      return PendingIntent.getActivity(context, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }
    else {
      return PendingIntent.getActivity(context, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }
  }


  public static void showNotification(Context context, int notiId, NotificationCompat.Builder notificationBuilder) {
    NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    // Posting with an id that is already shown replaces that notification.
    notificationManager.notify(notiId, notificationBuilder.build());
  }


  /**
   * Fetches the comment named by the object_id extra with the stored access token and language. A
   * notification is shown only when the request reports OK_STATUS, the body parses and a Question
   * results; otherwise nothing is shown, and a JSON error is printed.
   */
  public static void showCommentQuestion(Context context, Bundle data) {
    String commentId = data.getString("object_id");
    Uri.Builder paramsBuilder = ApiUrls.baseUriBuilder().appendPath("tricks").appendPath("comments").appendPath(commentId);
    String url = paramsBuilder.toString();
    String requestStatus;
    String result;
    ApiUrls request = ApiUrls.HttpMethod.GET.create(null, AppPrefs.getAccessToken(context), url, null, AppPrefs.getAppLanguage(context));
    requestStatus = request.perform();
    result = request.getResponse();
    if ("OK_STATUS".equals(requestStatus) && result != null) {
      try {
        // The body is an object whose RESPONSE_TEXT field is itself a JSON string, so it is parsed
        // twice.
        final JsonObjectWrapper jsonObject = new JsonObjectWrapper(result);
        final String responseText = jsonObject.getString("RESPONSE_TEXT");
        final JsonObjectWrapper responseTextObj = new JsonObjectWrapper(responseText);
        final Question q = Question.fromJson(responseTextObj);
        if (q == null) {
          return;
        }
        // The Question travels in the bundle that becomes the notification intent's extras.
        data.putParcelable("QUESTION", q);
        showPushNotification(data, context);

      } catch (JSONException e) {
        e.printStackTrace();
      }
    }
  }


  public static void showPushNotification(Bundle pushData, Context context) {
    // One random int is the notification id and the request code for both content intents, so
    // pushes are unlikely to replace each other or share a pending intent.
    final int random = new Random().nextInt();
    Bundle bundleToContext = new Bundle();
    PendingIntent pendingIntent;
    Intent notiIntent;
    String message;
    int foto;
    String feedbackMsg;
    NotificationCompat.Builder builder;
    // Feedback pushes get their own icon and a namespaced copy of the code for the intent. They
    // also get a marker in the notification extras, which later merges check so feedback
    // notifications are never folded in.
    if (pushData.containsKey("feedback_code")) {
      foto = R.drawable.noti_icon;
      feedbackMsg = pushData.getString("feedback_code");
      pushData.putString("com.obretia.ride_allinone.feedback_code", feedbackMsg);
      bundleToContext.putBoolean("com.obretia.ride_allinone.feedback_code", true);
    } else {
      foto = R.drawable.like_pressed;
    }
    // The concatenation turns a missing message into the text null rather than failing.
    message = "" + pushData.getString("message");
    notiIntent = new Intent(context, ExploreActivity.class);
    notiIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    notiIntent.putExtra("SPORT_LIST_ACTION", -2);
    notiIntent.putExtras(pushData);
    notiIntent.putExtra("com.obretia.ride_allinone.test", "com.obretia.ride_allinone.test");
    notiIntent.putExtra("GCM_NOTIFICATION_CODE", random);

    builder = NotificationHelper.buildNotification(foto, context, message);
    // Only a sound value of default turns on the vibration pattern and the default notification
    // sound.
    if (pushData.containsKey("sound") && "default".equals(pushData.getString("sound"))) {
      builder.setVibrate(new long[]{100, 500, 100, 500});
      Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
      builder.setSound(notification);
    }
    pendingIntent = createContentIntent(context, random, notiIntent);
    builder.setContentIntent(pendingIntent);
    // Merging is skipped for feedback pushes and below API 23, where getActiveNotifications is
    // unavailable.
    if (!bundleToContext.containsKey("com.obretia.ride_allinone.feedback_code")
        && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
      final NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
      final StatusBarNotification[] statusBarNotifications = notificationManager.getActiveNotifications();
      if ((statusBarNotifications != null) && statusBarNotifications.length > 0) {
        NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle();
        inboxStyle.setSummaryText(context.getString(R.string.notifications));
        boolean addLines = false;
        for (final StatusBarNotification statusBarNotification : statusBarNotifications) {
          final String extraTemplate = statusBarNotification.getNotification().extras.getString(Notification.EXTRA_TEMPLATE);
          if (extraTemplate != null) {
            String extraText;
            // Notifications from buildNotification carry the BigTextStyle template: each
            // non-feedback one is cancelled and its text kept as a line. An earlier merged inbox
            // notification is cancelled too and its lines carried over, so repeated pushes keep
            // collapsing into one.
            if (!statusBarNotification.getNotification().extras.containsKey("com.obretia.ride_allinone.feedback_code")
                && extraTemplate.contains("BigTextStyle")) {
              notificationManager.cancel(statusBarNotification.getId());
              extraText = statusBarNotification.getNotification().extras.getString(Notification.EXTRA_TEXT);
              inboxStyle.addLine(extraText);
              addLines = true;
            } else if (extraTemplate.contains("InboxStyle")) {
              CharSequence[] extraTextLines = statusBarNotification.getNotification().extras.getCharSequenceArray(Notification.EXTRA_TEXT_LINES);
              notificationManager.cancel(statusBarNotification.getId());
              // addLines is set even when the inbox has no lines, so a merged notification still
              // replaces the cancelled one.
              addLines = true;
              if (extraTextLines != null) {
                for (CharSequence extraLine : extraTextLines) {
                  inboxStyle.addLine(extraLine);
                }
              }
            }
          }
        }
        // When anything was merged, the new message becomes the last line and the intent gets a
        // screen extra. The pending intent is rebuilt because the first one was created before
        // that extra was added.
        if (addLines) {
          inboxStyle.addLine(pushData.getString("message"));
          builder.setStyle(inboxStyle);
          notiIntent.putExtra("screen", "activity list");
          pendingIntent = createContentIntent(context, random, notiIntent);
          builder.setContentIntent(pendingIntent);
        }
      }
    }
    // Attaches the feedback marker, if any, so later pushes can recognise this notification.
    builder.addExtras(bundleToContext);
    showNotification(context, random, builder);
  }
}
