package carrier.auth;

import android.content.Context;

/**
 * Stand-in for the carrier's one-key sign-in service, which is not rebuilt here: one-key sign-in
 * is never available, so every call answers that.
 */
public abstract class CarrierAuth {
    private static final String UNAVAILABLE = "one-key sign-in is unavailable";

    public interface Listener {
        void onSuccess(String token);

        void onFailed(String message);
    }

    public static void init(Context context, String appInfo, Listener listener) {
        listener.onFailed(UNAVAILABLE);
    }

    public static void getToken(Context context, Listener listener) {
        listener.onFailed(UNAVAILABLE);
    }
}
