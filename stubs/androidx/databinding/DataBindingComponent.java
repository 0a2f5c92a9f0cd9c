// Stand-in for the androidx.databinding runtime, which Maven Central does not serve; written from
// this project's callers (called members only).
package androidx.databinding;

/** Gives bindings their adapter instances; the callers here need none, so it declares nothing. */
public interface DataBindingComponent {
}
