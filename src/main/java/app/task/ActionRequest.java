/*
 * Handles a video request given as JSON: it copies the source content URI into the destination
 * file, takes a full-screen thumbnail from that copy, crops the thumbnail to the ratio the request
 * gives, and writes it as a PNG file obtained from CropAction.createOutputFile. The result is sent
 * through setResponse as JSON with the copy's size, its file URI and the thumbnail path, which is
 * null when no thumbnail was kept. perform returns "Error" only for a missing or empty payload;
 * its other exits, failure paths included, return "OK_STATUS".
 */
package app.task;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.provider.MediaStore;

import com.obretia.ride_allinone.RidersApplication;
import com.obretia.ride_allinone.controller.VideoCropActivity;
import com.obretia.ride_allinone.model.JsonObjectWrapper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

import app.media.MediaInfo;
import app.prefs.AppUtils;
import requests.RequestHandler;
import requests.Task2;

public class ActionRequest extends Task2 {

  public ActionRequest(String tag, RequestHandler handler) {
    super(tag, handler);
  }

  private void reportVideoResult(long fileSize, String path, String thumbPath) {
    try {
      JSONObject response = new JsonObjectWrapper();
      response.put("FILE_SIZE", fileSize);
      response.put("FILE_OUTPUT_URI", path);
      response.put("THUMBNAIL", thumbPath);
      setResponse(response.toString());
    } catch (JSONException e1) {
      e1.printStackTrace();
    }
  }

  @Override
  protected String perform() {
    final String payload = getPayload();
    if (payload == null || payload.isEmpty()) {
      return "Error";
    }
    JsonObjectWrapper request;
    try {
      request = new JsonObjectWrapper(payload);
    } catch (JSONException e2) {
      e2.printStackTrace();
      // A malformed payload returns "OK_STATUS" without setting any response.
      return "OK_STATUS";
    }
    try{
      final String sourcePath = request.optNullableString("SOURCE_URI");
      final String destPath = request.optNullableString("DEST_PATH");
      // getDouble throws when the key is absent, which skips the copy and goes to the fallback
      // report in the catch below.
      final double mediaRatio = request.getDouble(VideoCropActivity.mediaRatioKey);

      // This check comes after the ratio is read, so a missing ratio reaches the catch even when
      // the paths are empty.
      if (sourcePath == null || sourcePath.isEmpty() || destPath == null || destPath.isEmpty()) {
        return "OK_STATUS";
      }

      final File destination = new File(destPath);
      final Uri src = Uri.parse(sourcePath);

      final Context appContext = RidersApplication.getInstance();
      // The copy is made first so the thumbnail is taken from the local file, not the content URI.
      AppUtils.copyToFile(appContext
          .getContentResolver().openInputStream(src), destination);

      Bitmap thumb = ThumbnailUtils.createVideoThumbnail(destination.getCanonicalPath(), MediaStore.Images.Thumbnails.FULL_SCREEN_KIND);
      File thumbFile = CropAction.createOutputFile();
      // With no output file (storage not mounted or folder not creatable), the thumbnail step is
      // skipped and its path is reported as null.
      if (thumbFile != null) {
        FileOutputStream out = null;
        try {
          out = new FileOutputStream(thumbFile);
          final int thumbWidth = thumb.getWidth();
          final int thumbHeight = thumb.getHeight();

          final int destWidth;
          final int destHeight;

          MediaInfo info = MediaInfo.from(appContext, src);
          final int videoWidth = info.getWidthForRatio((float) mediaRatio);
          final int videoHeight = info.getHeightForRatio((float) mediaRatio);

          int xStart = 0;
          int yStart = 0;

          // When the ratio-fitted width equals the thumbnail width, the crop keeps the full width
          // and centers vertically: a 1280x720 thumbnail with video 1280x540 gives yStart
          // (720-540)/2 = 90. Otherwise it keeps the full height: video width 720 gives xStart
          // (1280-720)/2 = 280 and a 720x720 crop.
          if (videoWidth == thumbWidth) {
            destWidth = thumbWidth;
            destHeight = videoHeight;
            yStart = (thumbHeight - destHeight) / 2;
          } else {
            xStart = (thumbWidth - videoWidth) / 2;
            destWidth = videoWidth;
            destHeight = thumbHeight;
          }
          final Bitmap croppedImage = Bitmap.createBitmap(thumb, xStart, yStart, destWidth, destHeight);
          croppedImage.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e1) {
          e1.printStackTrace();
        } catch (Exception e) {
          String cropBase64;
          try {
            cropBase64 = CropAction.encodeBitmapToBase64(thumb);
          } catch (Exception | Error e1) {
            cropBase64 = "No bitmap info";
          }
          cropBase64 = "Thumb creating error:\n" + cropBase64;
          Exception logError = new Exception(cropBase64, e);
          logError.printStackTrace();
          thumbFile.delete();
          thumbFile = null;
        } finally {
          // The stream is closed on every path through the try.
          if (out != null) {
            try {
              out.close();
            } catch (IOException e2) {
              e2.printStackTrace();
            }
          }
        }
      }

      reportVideoResult(destination.length(), Uri.fromFile(destination).toString(),
          thumbFile == null ? null : thumbFile.getCanonicalPath());
    } catch (JSONException | IOException e) {
      e.printStackTrace();
      // The fallback echoes the request's FILE_SIZE (0 when absent) and the source URI, with no
      // thumbnail.
      reportVideoResult(request.optLong("FILE_SIZE"), request.optNullableString("SOURCE_URI"), null);
      return "OK_STATUS";
    }

    return "OK_STATUS";
  }
}
