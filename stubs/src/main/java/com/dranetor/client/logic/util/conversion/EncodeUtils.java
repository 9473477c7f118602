// Stand-in (stubs/) for the client logic's base64 helpers.
package com.dranetor.client.logic.util.conversion;

import java.util.Base64;

public class EncodeUtils {
    public static String base64Encode(byte[] data) {
        return Base64.getEncoder().encodeToString(data);
    }

    public static byte[] base64Decode(String text) {
        return Base64.getMimeDecoder().decode(text);
    }
}
