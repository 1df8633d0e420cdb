/*
 * Wraps one public mutable value so code can replace it in place.
 */
package com.syrario.igcmobilemover.businesslogic;

public class Holder<T> {
    public T value;

    public Holder(T value) {
        this.value = value;
    }
}
