/*
 * Runs a ContentResolver query with an optional cancellation signal taken from the provider. It
 * turns the platform cancellation exception into the androidx one, so callers catch a single type.
 */
package content.compat;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.os.OperationCanceledException;

import cancellation.CancellationSignalProvider;

public final class CursorQuery {
    public static Cursor query(
        ContentResolver cr, Uri uri, String projection[], String selection, String[] selectionArgs, 
        String sortOrder, CancellationSignalProvider csp) {
        try {
            // A null provider means the query gets no cancellation signal.
            return cr.query(uri, projection, selection, selectionArgs, sortOrder, null == csp ? null : csp.createCancellationSignal());
        } catch (Exception e) {
            if (e instanceof OperationCanceledException) {
                // Rethrow cancellation as the androidx exception type
                throw new androidx.core.os.OperationCanceledException();
            }
            // Rethrowing the caught Exception compiles because the try body throws no checked
            // exception. Every other exception passes through unchanged.
            throw e;
        }
    }
    
}
