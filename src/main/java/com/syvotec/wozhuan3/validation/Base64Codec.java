package com.syvotec.wozhuan3.validation;

/**
 * Text to Base64 text and back (UTF-8).
 */
public interface Base64Codec {
    String encode(String str);

    String decode(String str);
}
