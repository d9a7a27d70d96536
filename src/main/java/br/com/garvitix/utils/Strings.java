package br.com.garvitix.utils;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.fasterxml.jackson.datatype.jsr310.JavaTimeModule;

public class Strings {

    private static final ObjectMapper MAPPER = new ObjectMapper()
            .registerModule(new JavaTimeModule())
            .disable(SerializationFeature.WRITE_DATES_AS_TIMESTAMPS);

    public static boolean isEmpty(String text) {
        return text == null || text.isEmpty();
    }

    public static boolean isNonEmpty(String text) {
        return !isEmpty(text);
    }

    public static boolean equals(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }

    /**
     * False for null and "".
     */
    public static boolean isOnlyNumbers(String text) {
        return isNonEmpty(text) && text.chars().allMatch(Character::isDigit);
    }

    /**
     * Characters from position {@code from} to position {@code to}, both counted from 1 and both
     * included: copy("/api/42", 5, 7) gives "/42".
     */
    public static String copy(String text, int from, int to) {
        return text.substring(Math.max(from - 1, 0), Math.min(to, text.length()));
    }

    /**
     * Removes one trailing separator and nothing else: "/api/v1/tank/" gives "/api/v1/tank".
     */
    public static String removeLastWord(String text, String separator) {
        return text != null && text.endsWith(separator) ? text.substring(0, text.length() - separator.length()) : text;
    }

    /**
     * Replaces every match of each regular expression with the replacement.
     */
    public static String replaceAll(String text, String replacement, String... patterns) {
        for (String pattern : patterns) {
            text = text.replaceAll(pattern, replacement);
        }
        return text;
    }

    /**
     * The first of the candidates, in the order given, that the text contains; null when none.
     */
    public static String firstSubstring(String text, String... candidates) {
        for (String candidate : candidates) {
            if (text.contains(candidate)) {
                return candidate;
            }
        }
        return null;
    }

    public static String[] split(String text, String separator) {
        return isEmpty(text) ? new String[0] : text.split(java.util.regex.Pattern.quote(separator));
    }

    /**
     * The JSON text of a reply sent to the output queue.
     */
    public static String convertObjectToStringSendQueue(Object object) {
        try {
            return MAPPER.writeValueAsString(object);
        } catch (Exception e) {
            throw new RuntimeException("Erro ao converter resposta em JSON: " + e.getMessage(), e);
        }
    }
}
