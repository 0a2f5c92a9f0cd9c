/*
 * Lets callers obtain an Android CancellationSignal through one factory method.
 */
package cancellation;

import android.os.CancellationSignal;

public interface CancellationSignalProvider {
    CancellationSignal createCancellationSignal();
}
