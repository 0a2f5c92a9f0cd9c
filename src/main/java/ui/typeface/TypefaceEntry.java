/*
 * Holds one cached typeface and how many acquires still reference it.
 */
package ui.typeface;

import android.graphics.Typeface;

class TypefaceEntry {
    Typeface typeface;
    int refCount;

    TypefaceEntry() {
        typeface = null;
        refCount = 0;
    }
}
