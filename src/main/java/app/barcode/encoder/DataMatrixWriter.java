/*
 * Encodes a string as a Data Matrix symbol using ZXing's encoder stages and returns it as a
 * BitMatrix. encode checks its arguments and reads shape and size hints. It then runs high-level
 * encoding, picks a symbol size from the encoded length, appends error correction and places the
 * codewords into a data grid. buildMatrix wraps each data region of that grid in its finder and
 * timing border, and convertToBitMatrix turns the result into set bits.
 */
package app.barcode.encoder;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Dimension;
import com.google.zxing.EncodeHintType;
import com.google.zxing.Writer;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.datamatrix.encoder.DefaultPlacement;
import com.google.zxing.datamatrix.encoder.ErrorCorrection;
import com.google.zxing.datamatrix.encoder.HighLevelEncoder;
import com.google.zxing.datamatrix.encoder.SymbolInfo;
import com.google.zxing.datamatrix.encoder.SymbolShapeHint;
import com.google.zxing.qrcode.encoder.ByteMatrix;

import java.util.Map;

public final class DataMatrixWriter implements Writer {

    /**
     * Copies each ByteMatrix cell holding 1 into a set bit at the same coordinates, so the output
     * has exactly the symbol's width and height with no scaling or quiet zone.
     */
    private static BitMatrix convertToBitMatrix(ByteMatrix matrix) {
        int symbolWidth = matrix.getWidth();
        int symbolHeight = matrix.getHeight();
        BitMatrix output = new BitMatrix(symbolWidth, symbolHeight);

        output.clear();
        for (int y = 0; y < symbolHeight; y++) {
            for (int x = 0; x < symbolWidth; x++) {
                if (matrix.get(x, y) == 1) {
                    output.set(x, y);
                }
            }
        }
        return output;
    }


    /**
     * Encode the given symbol info to a bit matrix.
     *
     * @param symbolInfo The symbol info to encode.
     * @return The bit matrix generated.
     */
    private static BitMatrix buildMatrix(DefaultPlacement placement, SymbolInfo symbolInfo) {
        int matrixWidth = symbolInfo.getSymbolDataWidth();
        int matrixHeight = symbolInfo.getSymbolDataHeight();
        int matrixY = 0;
        ByteMatrix matrix = new ByteMatrix(symbolInfo.getSymbolWidth(), symbolInfo.getSymbolHeight());
        // Walks the data rows while matrixY, the output row, advances separately, because each
        // data region adds one border row above and one below its rows.
        for (int y = 0; y < matrixHeight; y++) {
            // At the start of each data region, a row of alternating modules is written, set at
            // even columns. With a region height of 8, data rows 0, 8, 16 and so on each get such
            // a row above them.
            if (y % symbolInfo.matrixHeight == 0) {
                int matrixX = 0;
                for (int x = 0; x < symbolInfo.getSymbolWidth(); x++) {
                    matrix.set(matrixX, matrixY, x % 2 == 0);
                    matrixX++;
                }
                matrixY++;
            }
            int matrixX = 0;
            for (int x = 0; x < matrixWidth; x++) {
                // At the first column of each region, a solid module goes in before the data bit.
                // A region width of 8 therefore turns each 8-bit slice into 10 output modules.
                if (x % symbolInfo.matrixWidth == 0) {
                    matrix.set(matrixX, matrixY, true);
                    matrixX++;
                }
                matrix.set(matrixX, matrixY, placement.getBit(x, y));
                matrixX++;
                // After the last data column of a region, a module is added that is set only on
                // even data rows, which makes an alternating right edge.
                if (x % symbolInfo.matrixWidth == symbolInfo.matrixWidth - 1) {
                    matrix.set(matrixX, matrixY, y % 2 == 0);
                    matrixX++;
                }
            }
            matrixY++;
            // After the last data row of a region, a fully set row is appended, which closes the
            // region at the bottom.
            if (y % symbolInfo.matrixHeight == symbolInfo.matrixHeight - 1) {
                int borderX = 0;
                for (int x = 0; x < symbolInfo.getSymbolWidth(); x++) {
                    matrix.set(borderX, matrixY, true);
                    borderX++;
                }
                matrixY++;
            }
        }
        return convertToBitMatrix(matrix);
    }

    @Override
    public BitMatrix encode(String contents, BarcodeFormat format, int width, int height) {
        return encode(contents, format, width, height, null);
    }

    @Override
    public BitMatrix encode(String contents,
                      BarcodeFormat format,
                      int width, int height,
                      Map<EncodeHintType, ?> hints) {

        // Empty contents are rejected before any encoding, and a null string fails here on the
        // isEmpty call.
        if (contents.isEmpty()) {
            throw new IllegalArgumentException("Found empty contents");
        }

        if (format != BarcodeFormat.DATA_MATRIX) {
            throw new IllegalArgumentException("Can only encode DATA_MATRIX, but got " + format);
        }

        // Only negative sizes are rejected, and width and height take no further part in the
        // matrix built below.
        if (width < 0 || height < 0) {
            throw new IllegalArgumentException(
                    "Requested dimensions are too small: " + width + 'x' + height);
        }

        // Try to get force shape & min / max size
        SymbolShapeHint shape = SymbolShapeHint.FORCE_NONE;
        Dimension minSize = null;
        Dimension maxSize = null;
        // Without hints, the shape stays FORCE_NONE and both size limits stay null, which leaves
        // the symbol size to the lookup below.
        if (hints != null) {
            SymbolShapeHint requestedShape = (SymbolShapeHint) hints.get(EncodeHintType.DATA_MATRIX_SHAPE);
            if (requestedShape != null) {
                shape = requestedShape;
            }
            minSize = (Dimension) hints.get(EncodeHintType.MIN_SIZE);
            if (minSize == null) {
                minSize = null;
            }
            maxSize = (Dimension) hints.get(EncodeHintType.MAX_SIZE);
            if (maxSize == null) {
                maxSize = null;
            }
        }

        //1. step: Data encodation
        String encoded = HighLevelEncoder.encodeHighLevel(contents, shape, minSize, maxSize);

        // The symbol size is chosen from the length of the high-level codewords, not from the raw
        // input, and the same shape and size limits are passed on.
        SymbolInfo symbolInfo = SymbolInfo.lookup(encoded.length(), shape, minSize, maxSize, true);

        //2. step: ECC generation
        String codewords = ErrorCorrection.encodeECC200(encoded, symbolInfo);

        //3. step: Module placement in Matrix
        DefaultPlacement placement = new DefaultPlacement(codewords,
                symbolInfo.getSymbolDataWidth(),
                symbolInfo.getSymbolDataHeight());
        // place must run before buildMatrix, since buildMatrix reads the placed bits through
        // getBit.
        placement.place();

        //4. step: low-level encoding
        return buildMatrix(placement, symbolInfo);
    }

}
