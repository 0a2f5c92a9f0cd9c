package app.barcode.encoder;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Dimension;
import com.google.zxing.EncodeHintType;
import com.google.zxing.Writer;
import com.google.zxing.datamatrix.encoder.SymbolShapeHint;

import f8.b_2;

import barcode.datamatrix.e_2;
import barcode.datamatrix.i_2;
import barcode.datamatrix.j_2;
import barcode.datamatrix.k_2;

import java.util.Map;

/**
 * Width and height are only checked for being non-negative. The output size comes from the chosen
 * symbol, not from them.
 */
public final class DataMatrixWriter implements Writer {

    private static b_2 convertToBitMatrix(o8.b_2 matrix) {
        int symbolWidth = matrix.e();
        int symbolHeight = matrix.d();
        b_2 output = new b_2(symbolWidth, symbolHeight);

        output.b();
        for (int y = 0; y < symbolHeight; y++) {
            for (int x = 0; x < symbolWidth; x++) {
                // Only cells equal to 1 are set in the output.
                if (matrix.b(x, y) == 1) {
                    output.h(x, y);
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
    private static b_2 buildMatrix(e_2 placement, k_2 symbolInfo) {
        int matrixWidth = symbolInfo.h();
        int matrixHeight = symbolInfo.g();
        int matrixY = 0;
        // For each region this adds an alternating row above, a solid row below, a solid column
        // before and an alternating column after. These are the Data Matrix finder and clock
        // edges. For example, region width 8 gives 1 + 8 + 1 = 10 modules per row.
        o8.b_2 matrix = new o8.b_2(symbolInfo.j(), symbolInfo.i());
        for (int y = 0; y < matrixHeight; y++) {
            if (y % symbolInfo.e == 0) {
                int matrixX = 0;
                for (int x = 0; x < symbolInfo.j(); x++) {
                    // The alternating top edge starts dark at x = 0.
                    matrix.g(matrixX, matrixY, x % 2 == 0);
                    matrixX++;
                }
                matrixY++;
            }
            int matrixX = 0;
            for (int x = 0; x < matrixWidth; x++) {
                if (x % symbolInfo.d == 0) {
                    // Solid left edge of each region.
                    matrix.g(matrixX, matrixY, true);
                    matrixX++;
                }
                matrix.g(matrixX, matrixY, placement.e(x, y));
                matrixX++;
                if (x % symbolInfo.d == symbolInfo.d - 1) {
                    // The alternating right edge is dark on even data rows.
                    matrix.g(matrixX, matrixY, y % 2 == 0);
                    matrixX++;
                }
            }
            matrixY++;
            // Each region row adds two output rows, so matrixY ends at data rows plus twice the
            // region count.
            if (y % symbolInfo.e == symbolInfo.e - 1) {
                int borderX = 0;
                for (int x = 0; x < symbolInfo.j(); x++) {
                    // Solid bottom edge of the region.
                    matrix.g(borderX, matrixY, true);
                    borderX++;
                }
                matrixY++;
            }
        }
        return convertToBitMatrix(matrix);
    }

    @Override
    public b_2 encode(String contents,
                      BarcodeFormat format,
                      int width, int height,
                      Map<EncodeHintType, ?> hints) {

        // Null contents throw NullPointerException here, before the format check.
        if (contents.isEmpty()) {
            throw new IllegalArgumentException("Found empty contents");
        }

        if (format != BarcodeFormat.DATA_MATRIX) {
            throw new IllegalArgumentException("Can only encode DATA_MATRIX, but got " + format);
        }

        // Zero passes this check.
        if (width < 0 || height < 0) {
            throw new IllegalArgumentException(
                    "Requested dimensions are too small: " + width + 'x' + height);
        }

        // Try to get force shape & min / max size
        SymbolShapeHint shape = SymbolShapeHint.FORCE_NONE;
        Dimension minSize = null;
        Dimension maxSize = null;
        if (hints != null) {
            // A hint value of the wrong type makes this cast throw ClassCastException.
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
        String encoded = j_2.b(contents, shape, minSize, maxSize);

        // The symbol is sized from the encoded length, under the same shape and size hints used
        // for encoding.
        k_2 symbolInfo = k_2.l(encoded.length(), shape, minSize, maxSize, true);

        //2. step: ECC generation
        String codewords = i_2.c(encoded, symbolInfo);

        //3. step: Module placement in Matrix
        e_2 placement = new e_2(codewords,
                symbolInfo.h(),
                symbolInfo.g());
        // This runs before buildMatrix reads the placement cells.
        placement.h();

        //4. step: low-level encoding
        return buildMatrix(placement, symbolInfo);
    }

}
