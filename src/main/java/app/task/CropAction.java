/*
 * Crops and rotates an image file named in a JSON payload, saves the result as a timestamped PNG
 * under the public Pictures directory, and reports size, path and crop extent through setResponse.
 * encodeBitmapToBase64 and createOutputFile are static helpers that ActionRequest also uses for
 * its thumbnails. Unlike ActionRequest, failures after parsing return "Error" here, and an
 * out-of-memory error also sets a response message built from free memory.
 */
package app.task;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Environment;
import android.util.Base64;

import com.obretia.ride_allinone.R;
import com.obretia.ride_allinone.RidersApplication;
import com.obretia.ride_allinone.model.JsonObjectWrapper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

import app.analytics.Analytics;
import app.analytics.AnalyticsCategory;
import app.prefs.AppUtils;
import app.prefs.DebugLog;
import requests.RequestHandler;
import requests.Task2;

public class CropAction extends Task2 {

  public CropAction(String tag, RequestHandler handler) {
    super(tag, handler);
  }

  /**
   * A null bitmap gives a placeholder string instead of throwing, so error paths can call this
   * without checking.
   */
  public static String encodeBitmapToBase64(Bitmap image) {
    String imageEncoded;
    if (image != null) {
      ByteArrayOutputStream baos = new ByteArrayOutputStream();
      image.compress(Bitmap.CompressFormat.PNG, 100, baos);
      byte[] b = baos.toByteArray();
      try {
        baos.close();
      } catch (IOException e) {
        e.printStackTrace();
      }
      // Base64.DEFAULT breaks the output into lines.
      imageEncoded = Base64.encodeToString(b, Base64.DEFAULT);
    } else {
      imageEncoded = "null bitmap";
    }
    return imageEncoded;
  }

  public static File createOutputFile() {
    // Returns null when external storage is not mounted or the folder cannot be created; callers
    // must check.
    String storageState = Environment.getExternalStorageState();
    if (!Environment.MEDIA_MOUNTED.equals(storageState))
      return null;

    File directory = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
        "RIDERS");

    if (!directory.exists()) {
      if (!directory.mkdirs()) {
        return null;
      }
    }
    // The name has one-second resolution, so two files made in the same second get the same name.
    String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());

    // Only the path is built here; the file appears when it is first opened for writing.
    return new File(directory.getPath() + File.separator + "IMG_" + timeStamp + ".png");
  }

  /**
   * x and y receive the crop width and height (RECT_X1 and RECT_Y1), not a corner.
   */
  private void reportCropResult(long fileSize, String path, int x, int y) {
    try {
      JSONObject response = new JsonObjectWrapper();
      response.put("FILE_SIZE", fileSize);
      response.put("FILE_OUTPUT_URI", path);
      response.put("RECT_X1", x);
      response.put("RECT_Y1", y);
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
      return "OK_STATUS";
    }

    String imageUri = request.optNullableString("SOURCE_URI");

    if (imageUri == null || imageUri.isEmpty()) {
      return "OK_STATUS";
    }

    File destination;
    FileOutputStream out = null;
    String fileDebugInfo = "";
    try {
      Bitmap croppedImage;
      // SOURCE_URI is used as a filesystem path; if decoding fails and returns null, the next line
      // throws and the general Exception handler returns "Error".
      Bitmap sourceImage = BitmapFactory.decodeFile(imageUri, null);
      // The summary is built before cropping so it is available for the log if the crop fails.
      fileDebugInfo = "Original: width = " + sourceImage.getWidth() + " height = " + sourceImage.getHeight()
          + "\nRotate = " + request.optInt("ROTATE") + " x = " + request.optInt("RECT_X0")
          + " y = " + request.optInt("RECT_Y0") + " width = " + request.optInt("RECT_X1")
          + " height = " + request.optInt("RECT_Y1");

      Matrix matrix = new Matrix();
      matrix.preRotate(request.optInt("ROTATE"));
      // RECT_X0 and RECT_Y0 are the origin and RECT_X1 and RECT_Y1 the width and height, cut
      // before rotating; for example, a 500,0 3000x3000 rectangle rotated by 90 gives 3000x3000. A
      // rectangle outside the source throws IllegalArgumentException.
      croppedImage = Bitmap
          .createBitmap(sourceImage, request.optInt("RECT_X0") , request.optInt("RECT_Y0"),
              request.optInt("RECT_X1"), request.optInt("RECT_Y1") , matrix, false);

      // The output file is picked only after the crop succeeds.
      destination = createOutputFile();
      if (destination == null) {
        return "Error";
      }

      out = new FileOutputStream(destination);

      croppedImage.compress(Bitmap.CompressFormat.PNG, 100, out);
      // The aspect ratio is sent with two decimals; 1600x900 gives "1.78".
      Analytics.trackEvent(AnalyticsCategory.POSTING, "Crop : Photo : Value",
          String.format(Locale.US, "%.2f", ((float) croppedImage.getWidth()) / croppedImage.getHeight()));

      try {
        reportCropResult(destination.length(), destination.getCanonicalPath(),
            request.optInt("RECT_X1"), request.optInt("RECT_Y1"));
      } catch (IOException e1) {
        e1.printStackTrace();
        return "Error";
      }
    } catch (OutOfMemoryError oomError) {
      oomError.printStackTrace();
      long freeMemory = AppUtils.getFreeMemory();
      DebugLog.logDebug("RIDE_SIZE", "free = " + freeMemory);
      Context context = RidersApplication.getInstance();
      setResponse(context.getString(R.string.tooLong, AppUtils.formatBytes((long) (freeMemory / 2.1), context)));
      return "Error";
    } catch (IOException e) {
      e.printStackTrace();
      return "Error";
    } catch (Exception e) {
      e.printStackTrace();
      try {
        // The dimension summary is replaced by a fresh decode of the source, encoded as Base64; if
        // that fails, the summary stays.
        fileDebugInfo = encodeBitmapToBase64(BitmapFactory.decodeFile(imageUri, null));
      } catch (Exception | Error ignored) {
        // keeps the earlier debug info when the source can't be encoded
      }
      Exception logError = new Exception("Image crop error:\n" + fileDebugInfo, e);
      return "Error";
    } finally {
      // This close runs on every exit, including the early returns inside the try.
      if (out != null) {
        try {
          out.close();
        } catch (IOException e2) {
          e2.printStackTrace();
        }
      }
    }

    return "OK_STATUS";
  }
}
