package host;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.webkit.JsPromptResult;
import android.webkit.WebView;

import com.rentedor.pi.MainActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.apache.cordova.ExposedJsApi;
import org.apache.cordova.PluginResult;

/**
 * The web page's side of Cordova's bridge, as its cordova.js uses it: plugin calls go in through
 * the "_cordovaNative" interface, answers come back encoded and are polled.
 */
public class Page {
    private final ExposedJsApi api;
    private final int secret;
    private int count;
    // answers polled but not yet taken by call()
    private final List<String> answers = new ArrayList<>();

    public Page(MainActivity main) {
        WebView webView = main.getWebView();
        // the start page loads, then its cordova.js asks for the bridge's secret
        String url = shadowOf(webView).getLastLoadedUrl();
        shadowOf(webView).getWebViewClient().onPageStarted(webView, url, null);
        shadowOf(webView).getWebViewClient().onPageFinished(webView, url);
        api = (ExposedJsApi) shadowOf(webView).getJavascriptInterface("_cordovaNative");
        // in the polling bridge mode (0)
        JsPromptResult prompt = new JsPromptResult(result -> { });
        shadowOf(webView).getWebChromeClient().onJsPrompt(webView, url, "", "gap_init:0", prompt);
        secret = Integer.parseInt(prompt.getStringResult());
    }

    /**
     * Sends a plugin call; returns the answers that came back at once, "callbackId STATUS message".
     */
    public List<String> exec(String service, String action, String args) throws Exception {
        return decode(api.exec(secret, service, action, service + (++count), args));
    }

    /**
     * The answers that came since.
     */
    public List<String> poll() throws Exception {
        return decode(api.retrieveJsMessages(secret, false));
    }

    /**
     * Sends a plugin call and runs the main thread until its first answer, "STATUS message" (null
     * after twenty seconds).
     */
    public String call(String service, String action, String args) throws Exception {
        answers.addAll(exec(service, action, args));
        String id = service + count + " ";
        for (long end = System.currentTimeMillis() + 20000; System.currentTimeMillis() < end; Thread.sleep(10)) {
            for (String answer : answers) {
                if (answer.startsWith(id)) {
                    answers.remove(answer);
                    return answer.substring(id.length());
                }
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            answers.addAll(poll());
        }
        return null;
    }

    /**
     * Decodes "<length> <message>" frames; a trailing "*" means more are waiting.
     */
    static List<String> decode(String encoded) {
        List<String> out = new ArrayList<>();
        int i = 0;
        while (encoded != null && i < encoded.length() && encoded.charAt(i) != '*') {
            int space = encoded.indexOf(' ', i);
            int end = space + 1 + Integer.parseInt(encoded.substring(i, space));
            String message = encoded.substring(space + 1, end);
            i = end;
            if (message.charAt(0) == 'J') {
                out.add("js " + message.substring(1));
                continue;
            }
            // S|F, keepCallback, status, ' ', callbackId, ' ', payload (s: a string)
            int a = message.indexOf(' ');
            int b = message.indexOf(' ', a + 1);
            String payload = message.substring(b + 1);
            out.add(message.substring(a + 1, b) + " " + PluginResult.Status.values()[Integer.parseInt(message.substring(2, a))]
                    + " " + plain(payload));
        }
        return out;
    }

    /**
     * A payload as the page reads it: s a string, n a number, t/f a boolean, N null, else JSON.
     */
    private static String plain(String payload) {
        switch (payload.isEmpty() ? ' ' : payload.charAt(0)) {
            case 's':
            case 'n':
                return payload.substring(1);
            case 't':
                return "true";
            case 'f':
                return "false";
            case 'N':
                return "null";
            default:
                return payload;
        }
    }
}
