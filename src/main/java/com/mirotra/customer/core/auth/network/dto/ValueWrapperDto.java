/*
 * A generic holder: the payload of type T is in the public value field.
 */
package com.mirotra.customer.core.auth.network.dto;

/** An API value wrapped in an object. */
public class ValueWrapperDto<T> {
    public T value;
}
