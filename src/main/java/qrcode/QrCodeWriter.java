package qrcode;

import a6.b_2;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.Writer;
import com.google.zxing.WriterException;

import j6.f_2;

import java.util.Map;

public final class QrCodeWriter implements Writer {
    // Scales every module to a square block and centres the code, keeping the quiet zone around it.
    private static b_2 renderMatrix(final f_2 qr, final int oldWidth, final int oldHeight, final int quietZone) {
        // A null matrix means nothing was encoded and ends in IllegalStateException, not an empty
        // bitmap.
        j6.b_2 input = qr.a();
        if (input != null) {
            int inputWidth = input.e();
            int inputHeight = input.d();
            // The quiet zone is added on both sides, so a margin of 4 adds 8 modules to each
            // dimension.
            int padding = quietZone << 1;
            int qrWidth = inputWidth + padding;
            int qrHeight = padding + inputHeight;
            // A requested size below the code plus its margins is raised to that minimum, so 0x0
            // yields one pixel per module.
            int outputWidth = Math.max(oldWidth, qrWidth);
            int outputHeight = Math.max(oldHeight, qrHeight);
            // The scale is a whole number, the same on both axes, so modules stay square. For
            // example, 21 modules with margin 4 in a 100x100 request gives a scale of min(100/29,
            // 100/29) = 3.
            int multiple = Math.min(outputWidth / qrWidth, outputHeight / qrHeight);
            // The offset centres only the data modules, so the quiet zone and any rounding
            // leftover share the border. In the example above, (100 - 63) / 2 = 18.
            int leftPadding = (outputWidth - (inputWidth * multiple)) / 2;
            int outputY = (outputHeight - (inputHeight * multiple)) / 2;
            b_2 output = new b_2(outputWidth, outputHeight);
            for (int inputY = 0; inputY < inputHeight; inputY++) {
                int outputX = leftPadding;
                for (int inputX = 0; inputX < inputWidth; inputX++) {
                    if (input.b(inputX, inputY) == 1) {
                        output.k(outputX, outputY, multiple, multiple);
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
    public b_2 encode(final String contents, final BarcodeFormat format, final int oldWidth, final int oldHeight, final Map<EncodeHintType, ?> hints) throws WriterException {
        // Empty contents are rejected before the format check, even for non-QR formats.
        if (contents.isEmpty()) {
            throw new IllegalArgumentException("Found empty contents");
        }
        if (format == BarcodeFormat.QR_CODE) {
            if (oldWidth >= 0 && oldHeight >= 0) {
                i6.a_2 errorCorrection = i6.a_2.L;
                int quietZone = 4;
                if (hints != null) {
                    EncodeHintType errorCorrectionHint = EncodeHintType.ERROR_CORRECTION;
                    if (hints.containsKey(errorCorrectionHint)) {
                        // Hint values are read through toString(). An unknown level name or a
                        // non-numeric margin throws an unchecked exception, not WriterException.
                        errorCorrection = i6.a_2.valueOf(hints.get(errorCorrectionHint).toString());
                    }
                    EncodeHintType marginHint = EncodeHintType.MARGIN;
                    if (hints.containsKey(marginHint)) {
                        quietZone = Integer.parseInt(hints.get(marginHint).toString());
                    }
                }
                return renderMatrix(j6.c_2.n(contents, errorCorrection, hints), oldWidth, oldHeight, quietZone);
            }
            throw new IllegalArgumentException("Requested dimensions are too small: " + oldWidth + "x" + oldHeight);
        }
        throw new IllegalArgumentException("Can only encode QR_CODE, but got ".concat(String.valueOf(format)));
    }
}
