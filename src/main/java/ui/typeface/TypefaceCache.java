/*
 * Keeps a process-wide, reference-counted table of typefaces keyed by int. acquire and release are
 * synchronized on the class, so threads share one count per key.
 */
package ui.typeface;

import android.graphics.Typeface;
import android.util.SparseArray;

public class TypefaceCache {
    public static SparseArray<TypefaceEntry> typefaces;

    public static synchronized void acquire(int key, Typeface typeface) {
        // Key 0 and null typefaces are ignored, so release(0) never finds an entry.
        if(key == 0 || typeface == null) {
            return;
        }
        if(typefaces == null) {
            typefaces = new SparseArray<TypefaceEntry>();
        }
        TypefaceEntry entry = typefaces.get(key);
        if(entry == null) {
            entry = new TypefaceEntry();
            entry.typeface = typeface;
            entry.refCount++;
            typefaces.put(key, entry);
        } else {
            // A later acquire only raises the count, and the typeface stored by the first acquire
            // is kept.
            entry.refCount++;
        }
    }

    public static synchronized void release(int key) {
        if(typefaces == null) {
            return;
        }
        TypefaceEntry entry = typefaces.get(key);
        if(entry == null) {
            return;
        }
        entry.refCount--;
        // The entry leaves the table once the count returns to zero, so each release should match
        // an earlier acquire.
        if(entry.refCount == 0) {
            typefaces.remove(key);
        }
    }
}
