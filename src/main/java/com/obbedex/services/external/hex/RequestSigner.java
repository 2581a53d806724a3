package com.obbedex.services.external.hex;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Map;
import java.util.TreeMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Signs each request: HMAC-SHA256, keyed with the app key, over the method, the path with its
 * query, the signed headers and the body, one per line.
 */
public class RequestSigner {
    private static final SecureRandom RANDOM = new SecureRandom();
    private static volatile String key = "";

    public static void setKey(String appKey) {
        key = appKey == null ? "" : appKey;
    }

    /**
     * byteCount random bytes as lower-case hex: 8 give 16 characters.
     */
    public static String randomHex(int byteCount) {
        byte[] bytes = new byte[byteCount];
        RANDOM.nextBytes(bytes);
        return toHex(bytes);
    }

    /**
     * "name=value" pairs joined with "&", names in lower case and sorted, since header names
     * reach the server in any case.
     */
    public static String buildSortedQuery(Map<String, String> params) {
        TreeMap<String, String> sorted = new TreeMap<>();
        for (Map.Entry<String, String> e : params.entrySet()) {
            sorted.put(e.getKey().toLowerCase(), e.getValue() == null ? "" : e.getValue());
        }
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : sorted.entrySet()) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(e.getKey()).append('=').append(e.getValue());
        }
        return sb.toString();
    }

    public static String signDefault(String method, String pathQs, String signHeaders, String body) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(key.isEmpty() ? new byte[1] : key.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            String text = method + "\n" + pathQs + "\n" + signHeaders + "\n" + body;
            return toHex(mac.doFinal(text.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            SdkLog.logException(e);
            return "";
        }
    }

    private static String toHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }
}
