/*
 * A generic holder: the answer's payload of type T is in the public result field.
 */
package api;

/** An API answer that wraps its data in {@code result}. */
public class ApiResponse<T> {
    public T result;
}
