/*
 * Wraps one value as an f_2. Equality and hash code delegate to the value, and a writes the
 * value's toString bytes, encoded with f_2.a, into the digest.
 */
package app.signature;

import androidx.annotation.NonNull;

import b1.j_2;

import g0.f_2;

import java.security.MessageDigest;

public final class ObjectKey implements f_2 {
    public final Object value;

    public ObjectKey(@NonNull final Object value) {
        this.value = j_2.d(value);
    }

    @Override
    public void a(@NonNull final MessageDigest messageDigest) {
        // Two values with equal toString text feed identical bytes, even when equals tells them
        // apart.
        messageDigest.update(value.toString().getBytes(f_2.a));
    }

    @Override
    public boolean equals(final Object o) {
        if (o instanceof ObjectKey) {
            final ObjectKey objectKey = (ObjectKey) o;
            return value.equals(objectKey.value);
        }
        return false;
    }

    @Override
    public int hashCode() {
        return value.hashCode();
    }

    @Override
    public String toString() {
        return "ObjectKey{object=" + value + '}';
    }
}
