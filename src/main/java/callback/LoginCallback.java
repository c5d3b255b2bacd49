/*
 * Receives a login outcome as one string, on success or on failure.
 */
package callback;

public interface LoginCallback {
    void onSuccess(String message);

    void onFailed(String message);
}
