/*
 * Casts any object to the caller's inferred type; a mismatch fails later, where the result is
 * used.
 */
package com.quarinor.zlapp.utils;

public class UncheckedCast {

    @SuppressWarnings("unchecked")
    public static <T> T cast(Object instance) throws ClassCastException {
        return (T) instance;
    }

}
