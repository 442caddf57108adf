/*
 * Has a single method with no arguments and no return value, so it fits a lambda.
 */
package callbacks;

/** Redraws a view from its model. */
public interface UpdateCallback {
    void call();
}
