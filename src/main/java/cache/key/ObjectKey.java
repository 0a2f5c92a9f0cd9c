package cache.key;

import java.security.MessageDigest;

import q2.i_2;
import u1.b_2;

public final class ObjectKey implements b_2 {
    private final Object value;

    public ObjectKey(Object object) {
        value = i_2.d(object);
    }

    /**
     * The digest uses the value's string form, while equality uses equals, so unequal values with
     * the same text share a digest.
     */
    @Override
    public void a(MessageDigest messageDigest) {
        messageDigest.update(value.toString().getBytes(b_2.a));
    }

    /**
     * Equality and hash follow the wrapped value, so keys over equal objects match in hash maps.
     */
    @Override
    public boolean equals(Object o) {
        if (o instanceof ObjectKey) {
            ObjectKey other = (ObjectKey) o;
            return value.equals(other.value);
        }
        return false;
    }

    @Override
    public int hashCode() {
        return value.hashCode();
    }

    @Override
    public String toString() {
        return "ObjectKey{"
                + "object=" + value
                + '}';
    }
}
