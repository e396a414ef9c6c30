/*
 * Encodes text as a PDF417 symbol through ZXing's encoder and lays the modules into a BitMatrix
 * fitted to a requested width and height. encode reads optional hints into the encoder and local
 * settings, and encodeToMatrix then picks the orientation and a whole-number scale. buildMatrix
 * finally adds the margin and flips the rows vertically. The output exceeds the scaled symbol by
 * twice the margin on each axis.
 */
package pdf417;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.Writer;
import com.google.zxing.WriterException;

import com.google.zxing.common.BitMatrix;
import com.google.zxing.pdf417.encoder.Compaction;
import com.google.zxing.pdf417.encoder.Dimensions;
import com.google.zxing.pdf417.encoder.PDF417;

import java.nio.charset.Charset;
import java.util.Map;

/**
 * This object renders a PDF417 code as a {@link BitMatrix}.
 */
public final class Pdf417Writer implements Writer {

  /**
   * default white space (margin) around the code
   */
  private static final int WHITE_SPACE = 30;


  /**
   * The second argument is used as the margin: it pads every side, and input row i lands at y =
   * height - margin - 1 - i. For example, 10 rows with margin 30 give height 70, with row 0 at y
   * 39 and row 9 at y 30.
   */
  private static BitMatrix buildMatrix(byte[][] reader, int roundedScaleFactor) {
    int outWidth = reader[0].length + 2 * roundedScaleFactor;
    int outHeight = reader.length + 2 * roundedScaleFactor;
    BitMatrix bm = new BitMatrix(outWidth, outHeight);
    bm.clear();
    // rows are written bottom-up, starting just above the bottom margin
    int maxHeight = bm.getHeight() - roundedScaleFactor - 1;
    for (int i = 0; i < reader.length; i++) {
      for (int j = 0; j < reader[0].length; j++) {
        if (reader[i][j] == 1) {
          bm.set(j + roundedScaleFactor, maxHeight - i);
        }
      }
    }

    return bm;
  }

  private static BitMatrix encodeToMatrix(PDF417 encoder, String contents, int errorCorrection, int width, int height, int margin) throws WriterException {
    encoder.generateBarcodeLogic(contents, errorCorrection);
    // This base matrix uses one unit per column and four per row, and it is used to judge
    // orientation and scale.
    byte[][] originalScale = encoder.getBarcodeMatrix().getScaledMatrix(1, 4);
    boolean rotated = false;
    // Rotates when the target's orientation (portrait if height > width) differs from the symbol's
    // (portrait if it has fewer columns than rows).
    if ((height > width) != (originalScale[0].length < originalScale.length)) {
      originalScale = rotate90(originalScale);
      rotated = true;
    }

    int scaleX = width / originalScale[0].length;
    int scaleY = height / originalScale.length;
    // Takes the largest whole scale that fits both axes; for example, a 100 x 40 base fitted into
    // 400 x 200 gives min(4, 5) = 4 and is re-rendered at 4 by 16. At a scale of 1 or 0 the base
    // matrix is used even if it exceeds the target.
    int scale = Math.min(scaleX, scaleY);

    if (scale > 1) {
      byte[][] scaledMatrix =
          encoder.getBarcodeMatrix().getScaledMatrix(scale, scale << 2);
      if (rotated) {
        scaledMatrix = rotate90(scaledMatrix);
      }
      return buildMatrix(scaledMatrix, margin);
    }
    return buildMatrix(originalScale, margin);
  }

  /**
   * Rotates the matrix by 90 degrees.
   *
   * @param input the module matrix, where 1 marks a set module
   * @return the rotated matrix
   */
  private static byte[][] rotate90(byte[][] input) {
    int height = input.length;
    int width = input[0].length;
    byte[][] result = new byte[width][height];
    for (int i = 0; i < height; i++) {
      int invertedY = height - i - 1;
      for (int j = 0; j < width; j++) {
        // Input row i becomes output column height-1-i, which turns the matrix clockwise; for
        // example, a 2 x 3 input yields a 3 x 2 result.
        result[j][invertedY] = input[i][j];
      }
    }
    return result;
  }

  @Override
  public BitMatrix encode(String contents, BarcodeFormat format, int width, int height) throws WriterException {
    // Behaves the same as the five-argument form called with no hints.
    return encode(contents, format, width, height, null);
  }

  @Override
  public BitMatrix encode(String contents,
                                  BarcodeFormat format,
                                  int width,
                                  int height,
                                  Map<EncodeHintType,?> hints) throws WriterException {

    // Any other format throws IllegalArgumentException before the encoder is created.
    if (format != BarcodeFormat.PDF_417) {
      throw new IllegalArgumentException("Can only encode PDF_417, but got " + format);
    }

    PDF417 encoder = new PDF417();

    int margin = WHITE_SPACE;
    int errorCorrection = 2;

    // Hint values are read through toString, so both strings and typed values work. A bad number
    // or name throws NumberFormatException or IllegalArgumentException, and PDF417_DIMENSIONS must
    // hold a Dimensions object.
    if (hints != null) {
      if (hints.containsKey(EncodeHintType.PDF417_COMPACT)) {
        encoder.setCompact(Boolean.valueOf(hints.get(EncodeHintType.PDF417_COMPACT).toString()));
      }
      if (hints.containsKey(EncodeHintType.PDF417_COMPACTION)) {
        encoder.setCompaction(Compaction.valueOf(hints.get(EncodeHintType.PDF417_COMPACTION).toString()));
      }
      if (hints.containsKey(EncodeHintType.PDF417_DIMENSIONS)) {
        Dimensions dimensions = (Dimensions) hints.get(EncodeHintType.PDF417_DIMENSIONS);
        encoder.setDimensions(dimensions.getMaxCols(), dimensions.getMinCols(),
            dimensions.getMaxRows(), dimensions.getMinRows());
      }
      if (hints.containsKey(EncodeHintType.MARGIN)) {
        margin = Integer.parseInt(hints.get(EncodeHintType.MARGIN).toString());
      }
      if (hints.containsKey(EncodeHintType.ERROR_CORRECTION)) {
        errorCorrection = Integer.parseInt(hints.get(EncodeHintType.ERROR_CORRECTION).toString());
      }
      if (hints.containsKey(EncodeHintType.CHARACTER_SET)) {
        Charset encoding = Charset.forName(hints.get(EncodeHintType.CHARACTER_SET).toString());
        encoder.setEncoding(encoding);
      }
    }

    return encodeToMatrix(encoder, contents, errorCorrection, width, height, margin);
  }
}
