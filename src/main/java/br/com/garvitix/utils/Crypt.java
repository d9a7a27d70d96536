package br.com.garvitix.utils;

import org.springframework.util.DigestUtils;

import java.nio.charset.StandardCharsets;

public class Crypt {

    /**
     * The MD5 of the UTF-8 text, as 32 lower-case hex digits.
     */
    public static String md5(String text) {
        return DigestUtils.md5DigestAsHex(text.getBytes(StandardCharsets.UTF_8));
    }
}
