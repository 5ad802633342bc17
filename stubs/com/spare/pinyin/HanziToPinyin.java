// Stand-in for a Hanzi-to-pinyin helper (not available here): splits a text into tokens and
// gives the pinyin of its Chinese characters through the platform's ICU transliterator
// (android.icu.text.Transliterator, Android 10 / API 29 and up). Below API 29, or when the
// transform is missing, Chinese characters are kept as they are, as type-3 tokens.
package com.spare.pinyin;

import android.os.Build;

import java.util.ArrayList;

public class HanziToPinyin {

    private static final int LATIN = 1;
    private static final int PINYIN = 2;
    private static final int UNKNOWN = 3;

    private static final HanziToPinyin INSTANCE = new HanziToPinyin();

    /**
     * One run of the input. type is 1 for Latin letters, 2 for Chinese characters (target then
     * holds their lowercase, toneless pinyin with no spaces) and 3 for anything else. For types
     * 1 and 3 target equals source.
     */
    public static class Token {
        public int type;
        public String source;
        public String target;

        Token(int type, String source, String target) {
            this.type = type;
            this.source = source;
            this.target = target;
        }
    }

    private HanziToPinyin() {
    }

    public static HanziToPinyin getInstance() {
        return INSTANCE;
    }

    /**
     * Splits input into runs of the same kind; whitespace only separates runs and is dropped.
     *
     * @return the tokens in input order; empty, never null, for a null or empty input
     */
    public ArrayList<Token> get(String input) {
        ArrayList<Token> tokens = new ArrayList<Token>();
        if (input == null || input.length() == 0) {
            return tokens;
        }
        StringBuilder run = new StringBuilder();
        int runType = 0;
        int i = 0;
        while (i < input.length()) {
            int cp = input.codePointAt(i);
            i += Character.charCount(cp);
            int type = Character.isWhitespace(cp) ? 0 : typeOf(cp);
            if (type != runType) {
                addToken(tokens, runType, run.toString());
                run.setLength(0);
                runType = type;
            }
            if (type != 0) {
                run.appendCodePoint(cp);
            }
        }
        addToken(tokens, runType, run.toString());
        return tokens;
    }

    private static int typeOf(int cp) {
        Character.UnicodeScript script = Character.UnicodeScript.of(cp);
        if (script == Character.UnicodeScript.HAN) {
            return PINYIN;
        }
        if (script == Character.UnicodeScript.LATIN) {
            return LATIN;
        }
        return UNKNOWN;
    }

    private static void addToken(ArrayList<Token> tokens, int type, String source) {
        if (type == 0 || source.length() == 0) {
            return;
        }
        if (type == PINYIN) {
            String pinyin = toPinyin(source);
            if (pinyin == null) {
                tokens.add(new Token(UNKNOWN, source, source));
            } else {
                tokens.add(new Token(PINYIN, source, pinyin));
            }
        } else {
            tokens.add(new Token(type, source, source));
        }
    }

    /**
     * @return the pinyin of the Chinese text, or null when no transliterator is available
     */
    private static String toPinyin(String han) {
        if (Build.VERSION.SDK_INT < 29 || Icu.HAN_TO_LATIN == null) {
            return null;
        }
        String latin;
        synchronized (Icu.HAN_TO_LATIN) {
            latin = Icu.HAN_TO_LATIN.transliterate(han);
        }
        StringBuilder sb = new StringBuilder(latin.length());
        for (int i = 0; i < latin.length(); i++) {
            char c = latin.charAt(i);
            if (!Character.isWhitespace(c)) {
                // This stub gives the pinyin in lower case; Android's own HanziToPinyin, which
                // this class imitates, gives it in upper case.
                sb.append(Character.toLowerCase(c));
            }
        }
        return sb.toString();
    }

    /**
     * Kept apart so that the ICU class is only loaded on API 29 and up.
     */
    private static final class Icu {
        static final android.icu.text.Transliterator HAN_TO_LATIN = create();

        private static android.icu.text.Transliterator create() {
            // The Names variant reads a leading character as a surname, which suits contact
            // names; fall back to the plain transform if a device lacks it.
            String[] ids = { "Han-Latin/Names; Latin-ASCII", "Han-Latin; Latin-ASCII" };
            for (String id : ids) {
                try {
                    return android.icu.text.Transliterator.getInstance(id);
                } catch (RuntimeException e) {
                    // try the next one
                }
            }
            return null;
        }
    }
}
