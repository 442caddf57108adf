/*
 * Has a single method; the result comes as an untyped Object, so implementers must cast it.
 */
package callbacks;

/** Receives what the QR scanner read. */
public interface QrScannerCallback {
    void onScanned(Object result);
}
