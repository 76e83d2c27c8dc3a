/*
 * Escapes text character by character with Guava's array-based escaper; characters outside the
 * safe range that have no mapped replacement are handed to JsonEscapes.escapeChar.
 */
package t3.utils.jsoneditor;

import com.google.common.escape.ArrayBasedCharEscaper;

import java.util.Map;

class JsonEscaper
        extends ArrayBasedCharEscaper {

        JsonEscaper(Map<Character, String> replacements, char safeMin, char safeMax) {
            super(replacements, safeMin, safeMax);
        }

        // Characters outside the safe range and without a replacement
        @Override
        protected char[] escapeUnsafe(char c) {
            return JsonEscapes.escapeChar(c);
        }
    }
