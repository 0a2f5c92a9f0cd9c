/*
 * Encodes a string as an Aztec symbol and scales it into a bit matrix at least as large as the
 * requested size. encode reads the charset, error-correction percentage and layer count from the
 * hints, or uses ISO-8859-1, 33 and 0. encodeAztec checks the format, turns the text into bytes
 * with that charset and passes them to the zxing Encoder. renderCode then enlarges each module by
 * one whole-number factor and centres the result in the output.
 */
package barcode;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.Writer;

import com.google.zxing.aztec.encoder.AztecCode;
import com.google.zxing.aztec.encoder.Encoder;

import com.google.zxing.common.BitMatrix;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * This object renders a Aztec code as a {@link BitMatrix}.
 *
 */
public final class AztecWriter implements Writer {

  private static BitMatrix encodeAztec(String contents,
                                       BarcodeFormat format,
                                       int width,
                                       int height,
                                       Charset charset,
                                       int eccPercent,
                                       int layers) {
    // The format is checked before any encoding work, so a non-AZTEC format fails fast with
    // IllegalArgumentException.
    if (format != BarcodeFormat.AZTEC) {
      throw new IllegalArgumentException("Can only encode AZTEC, but got " + format);
    }

    AztecCode aztec = Encoder.encode(contents.getBytes(charset), eccPercent, layers);
    return renderCode(aztec, width, height);
  }

  private static BitMatrix renderCode(AztecCode aztec, int width, int height) {
    BitMatrix input = aztec.getMatrix();
    if (input == null) {
      throw new IllegalStateException();
    }
    int inputWidth = input.getWidth();
    int inputHeight = input.getHeight();
    // A requested size smaller than the symbol is raised to the symbol's own size, so the scale
    // factor below is at least 1.
    int outputWidth = Math.max(width, inputWidth);
    int outputHeight = Math.max(height, inputHeight);

    // Both axes share one factor so modules stay square; for a 23x23 symbol in 100x80 the factor
    // is min(4, 3) = 3, the drawn symbol is 69x69, left padding is (100-69)/2 = 15 and top padding
    // is (80-69)/2 = 5.
    int multiple = Math.min(outputWidth / inputWidth, outputHeight / inputHeight);
    int leftPadding = (outputWidth - (inputWidth * multiple)) / 2;
    int topPadding = (outputHeight - (inputHeight * multiple)) / 2;

    BitMatrix output = new BitMatrix(outputWidth, outputHeight);

    for (int inputY = 0, outputY = topPadding; inputY < inputHeight; inputY++, outputY += multiple) {
      // Write the contents of this row of the bitmap
      for (int inputX = 0, outputX = leftPadding; inputX < inputWidth; inputX++, outputX += multiple) {
        if (input.get(inputX, inputY)) {
          // Each dark input module becomes a filled multiple-by-multiple block at the scaled
          // position; light modules stay unset.
          output.setRegion(outputX, outputY, multiple, multiple);
        }
      }
    }
    return output;
  }

  @Override
  public BitMatrix encode(String contents, BarcodeFormat format, int width, int height) {
    // Null hints make the full overload take every default.
    return encode(contents, format, width, height, null);
  }

  @Override
  public BitMatrix encode(String contents,
                          BarcodeFormat format,
                          int width,
                          int height,
                          Map<EncodeHintType,?> hints) {

    Charset charset = StandardCharsets.ISO_8859_1;
    int eccPercent = 33;
    int layers = 0;
    if (hints != null) {
      if (hints.containsKey(EncodeHintType.CHARACTER_SET)) {
        // The hint value's toString() is taken as the charset name, so an unknown name makes
        // Charset.forName throw.
        charset = Charset.forName(hints.get(EncodeHintType.CHARACTER_SET).toString());
      }
      if (hints.containsKey(EncodeHintType.ERROR_CORRECTION)) {
        // The value is parsed from its string form, so an Integer and a numeric String both work,
        // and anything else throws NumberFormatException.
        eccPercent = Integer.parseInt(hints.get(EncodeHintType.ERROR_CORRECTION).toString());
      }
      if (hints.containsKey(EncodeHintType.AZTEC_LAYERS)) {
        // Layers default to 0, which lets the zxing encoder choose the symbol size itself.
        layers = Integer.parseInt(hints.get(EncodeHintType.AZTEC_LAYERS).toString());
      }
    }

    return encodeAztec(contents, format, width, height, charset, eccPercent, layers);
  }

}
