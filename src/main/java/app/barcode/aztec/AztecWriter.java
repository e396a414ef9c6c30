/*
 * Encodes a string as an Aztec symbol and draws it into a BitMatrix at least as large as
 * requested. The five-argument encode reads the charset, error-correction percentage and layer
 * count from optional hints, falling back to ISO-8859-1, 33 and 0. encodeAztec checks the format,
 * turns the text into bytes and passes them to the ZXing Encoder. renderToMatrix then scales the
 * encoder's module grid by one whole-number factor and centers it.
 */
package app.barcode.aztec;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.Writer;
import com.google.zxing.aztec.encoder.AztecCode;
import com.google.zxing.aztec.encoder.Encoder;
import com.google.zxing.common.BitMatrix;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.Map;

public final class AztecWriter implements Writer {

  @Override
  public BitMatrix encode(String contents, BarcodeFormat format, int width, int height) {
    // Null hints means every setting keeps its default.
    return encode(contents, format, width, height, null);
  }

  @Override
  public BitMatrix encode(String contents,
      BarcodeFormat format,
      int width,
      int height, Map<EncodeHintType,?> hints)
  {

    Charset charset = StandardCharsets.ISO_8859_1;
    int eccPercent = 33;
    int layers = 0;
    if (hints != null) {
      if (hints.containsKey(EncodeHintType.CHARACTER_SET)) {
        // The hint value is read through toString, so either a Charset or a charset name works;
        // Charset.forName throws for a name it does not know.
        charset = Charset.forName(hints.get(EncodeHintType.CHARACTER_SET).toString());
      }
      if (hints.containsKey(EncodeHintType.ERROR_CORRECTION)) {
        // A value that is not an integer string throws NumberFormatException here.
        eccPercent = Integer.parseInt(hints.get(EncodeHintType.ERROR_CORRECTION).toString());
      }
      if (hints.containsKey(EncodeHintType.AZTEC_LAYERS)) {
        layers = Integer.parseInt(hints.get(EncodeHintType.AZTEC_LAYERS).toString());
      }
    }
    return encodeAztec(contents, format, width, height, charset, eccPercent, layers);
  }

  private static BitMatrix encodeAztec(String contents, BarcodeFormat format,
      int width, int height,
      Charset charset, int eccPercent, int layers) {
    // The format is checked before any encoding work is done.
    if (format != BarcodeFormat.AZTEC) {
      throw new IllegalArgumentException("Can only encode AZTEC, but got " + format);
    }

    AztecCode encoding = Encoder.encode(contents.getBytes(charset), eccPercent, layers);
    return renderToMatrix(encoding, width, height);
  }

  // Scales the code up to the requested size and centers it.
  private static BitMatrix renderToMatrix(AztecCode enc, int width, int height) {
    BitMatrix matrix = enc.getMatrix();
    if (matrix == null) {
      throw new IllegalStateException();
    }
    int matrixWidth = matrix.getWidth();
    int matrixHeight = matrix.getHeight();
    // The output is never smaller than the symbol, so a 0x0 request gives the symbol at one pixel
    // per module.
    int outputWidth = Math.max(width, matrixWidth);
    int outputHeight = Math.max(height, matrixHeight);

    // One factor for both axes keeps modules square; a 23x23 symbol in 100x80 gives min(4, 3) = 3,
    // a 69x69 image, left padding (100-69)/2 = 15 and top padding (80-69)/2 = 5.
    int multiple = Math.min(outputWidth / matrixWidth, outputHeight / matrixHeight);
    int leftPadding = (outputWidth - (matrixWidth * multiple)) / 2;
    int topPadding = (outputHeight - (matrixHeight * multiple)) / 2;

    // The new matrix starts all clear, so only dark modules need writing.
    BitMatrix output = new BitMatrix(outputWidth, outputHeight);

    for (int inputY = 0, outputY = topPadding; inputY < matrixHeight; inputY++, outputY += multiple) {
      // Write the contents of this row of the bit matrix
      for (int inputX = 0, outputX = leftPadding; inputX < matrixWidth; inputX++, outputX += multiple) {
        if (matrix.get(inputX, inputY)) {
          output.setRegion(outputX, outputY, multiple, multiple);
        }
      }
    }

    return output;
  }

}
