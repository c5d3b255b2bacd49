/*
 * Encodes bytes as standard Base64 on a single line, without line breaks.
 */
package utils.coder;

import android.util.Base64;

public class BASE64Encoder {
    public String encode(byte[] data) {
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }
}
