/*
 * Encodes a non-empty string as a QR code and draws it into a BitMatrix at least as large as
 * requested. encode checks the input and reads the error-correction and margin hints, which
 * default to L and 4. It then passes ZXing's QRCode to renderMatrix, which scales the module grid
 * by a whole-number factor and centres it.
 */
package qrcode;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.Writer;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;
import com.google.zxing.qrcode.encoder.ByteMatrix;
import com.google.zxing.qrcode.encoder.Encoder;
import com.google.zxing.qrcode.encoder.QRCode;

import java.util.Map;

public final class QrCodeWriter implements Writer {
    // Scales every module to a square block and centres the code, keeping the quiet zone around it.
    private static BitMatrix renderMatrix(final QRCode qr, final int oldWidth, final int oldHeight, final int quietZone) {
        ByteMatrix input = qr.getMatrix();
        if (input != null) {
            int inputWidth = input.getWidth();
            int inputHeight = input.getHeight();
            // The quiet zone counts on both sides, so the smallest output is the code width plus
            // twice the margin.
            int padding = quietZone << 1;
            int qrWidth = inputWidth + padding;
            int qrHeight = padding + inputHeight;
            int outputWidth = Math.max(oldWidth, qrWidth);
            int outputHeight = Math.max(oldHeight, qrHeight);
            // Example: a 21-module code with margin 4 needs 29; at a requested 100x100 the factor
            // is 3, the code spans 63 pixels and starts at (100-63)/2 = 18 on each axis. A
            // requested size of 0 gives a 29x29 matrix at factor 1.
            int multiple = Math.min(outputWidth / qrWidth, outputHeight / qrHeight);
            int leftPadding = (outputWidth - (inputWidth * multiple)) / 2;
            int outputY = (outputHeight - (inputHeight * multiple)) / 2;
            BitMatrix output = new BitMatrix(outputWidth, outputHeight);
            for (int inputY = 0; inputY < inputHeight; inputY++) {
                int outputX = leftPadding;
                for (int inputX = 0; inputX < inputWidth; inputX++) {
                    // Only dark modules are painted; light ones stay clear in the new matrix.
                    if (input.get(inputX, inputY) == 1) {
                        output.setRegion(outputX, outputY, multiple, multiple);
                    }
                    outputX += multiple;
                }
                outputY += multiple;
            }
            return output;
        }
        throw new IllegalStateException();
    }

    @Override
    public BitMatrix encode(final String contents, final BarcodeFormat format, final int width, final int height) throws WriterException {
        // Same as the five-argument form with no hints.
        return encode(contents, format, width, height, null);
    }

    @Override
    public BitMatrix encode(final String contents, final BarcodeFormat format, final int oldWidth, final int oldHeight, final Map<EncodeHintType, ?> hints) throws WriterException {
        if (contents.isEmpty()) {
            throw new IllegalArgumentException("Found empty contents");
        }
        if (format == BarcodeFormat.QR_CODE) {
            // Zero is allowed and yields the smallest size that fits.
            if (oldWidth >= 0 && oldHeight >= 0) {
                ErrorCorrectionLevel errorCorrection = ErrorCorrectionLevel.L;
                int quietZone = 4;
                if (hints != null) {
                    EncodeHintType errorCorrectionHint = EncodeHintType.ERROR_CORRECTION;
                    if (hints.containsKey(errorCorrectionHint)) {
                        // The hint is matched by its text, so an unknown level name makes valueOf
                        // throw IllegalArgumentException.
                        errorCorrection = ErrorCorrectionLevel.valueOf(hints.get(errorCorrectionHint).toString());
                    }
                    EncodeHintType marginHint = EncodeHintType.MARGIN;
                    if (hints.containsKey(marginHint)) {
                        // A non-numeric margin makes parseInt throw NumberFormatException.
                        quietZone = Integer.parseInt(hints.get(marginHint).toString());
                    }
                }
                // The hints are also passed to the encoder itself.
                return renderMatrix(Encoder.encode(contents, errorCorrection, hints), oldWidth, oldHeight, quietZone);
            }
            throw new IllegalArgumentException("Requested dimensions are too small: " + oldWidth + "x" + oldHeight);
        }
        throw new IllegalArgumentException("Can only encode QR_CODE, but got ".concat(String.valueOf(format)));
    }
}
