package com.tortetro.sdkcore.util;

import android.util.Base64;

import android.util.Pair;

import java.nio.ByteBuffer;
import java.security.Key;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * 加密方法
 */
public final class CryptoUtils {

    /**
     * parseHex strips either prefix before reading base 16; toHex always emits the lowercase form.
     */
    private static String HEX_PREFIX_LOWER = "0x";
    private static String HEX_PREFIX_UPPER = "0X";

    /**
     * Digest names handed to MessageDigest.getInstance through getMessageDigest.
     */
    private static String MD5_ALGORITHM = "MD5";
    private static String SHA1_ALGORITHM = "SHA-1";
    private static String SHA256_ALGORITHM = "SHA-256";
    private static String SHA384_ALGORITHM = "SHA-384";
    private static String SHA512_ALGORITHM = "SHA-512";

    /**
     * Cipher names handed to Cipher.getInstance; doCipher also reuses the cipher's algorithm
     * string for the SecretKeySpec, so the key is tagged with this same name.
     */
    private static String BLOWFISH_ALGORITHM = "blowfish";
    private static String AES_ALGORITHM = "AES";
    private static String RC2_ALGORITHM = "RC2";

    private static final char[] HEX_CHARS_LOWER = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c',
            'd', 'e', 'f'};
    /**
     * bytesToHex and hexDigitChar both read digits from this table, so every hex string this class
     * produces is uppercase.
     */
    private static final char[] HEX_CHARS_UPPER = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C',
            'D', 'E', 'F'};

    /**
     * Unicode编码.
     *
     * @param src 字符串
     * @return
     */
    private static String unicodeEncode(String src) {
        // Maps each char through write and joins the escapes; the doubled capacity is only a
        // starting size, since one char can expand to six.
        int i = 0;
        int len = src.length();
        StringBuilder out = new StringBuilder(len << 1);

        for (i = 0; i < len; i++) {
            char ch = src.charAt(i);
            char[] esc = write(ch);

            out.append(esc);
        }

        return out.toString();
    }

    /**
     * Unicode解码.
     *
     * @param src 字符串
     * @return
     */
    private static String unicodeDecode(String src) {
        int i = 0;
        int firstX = 0;
        int len = src.length();
        char[] x = src.toCharArray();
        StringBuilder out = new StringBuilder(len);

        firstX = i = 0;
        // Input must not end with a lone backslash or a cut-off escape: the read after a backslash
        // and the arraycopy of two or four digits would index past the array and throw.
        while (i < len + firstX) {
            char ch = x[i++];

            // After a backslash, 'u' takes four hex digits and 'x' takes two; any other char is
            // kept as is, so a doubled backslash decodes to one, matching what write emits for it.
            if (ch == '\\') {
                ch = x[i++];

                if (ch == 'u') {
                    char[] hex = new char[4];
                    System.arraycopy(x, i, hex, 0, 4);
                    ch = hexToChar(hex);
                    out.append(ch);

                    i += 4;
                } else if (ch == 'x') {
                    char[] hex = new char[2];
                    System.arraycopy(x, i, hex, 0, 2);
                    ch = hexToChar(hex);
                    out.append(ch);

                    i += 2;
                } else {
                    out.append(ch);
                }
            } else {
                out.append(ch);
            }
        }

        return out.toString();
    }

    /**
     * 将16进制字符串转换成16进制数字.
     *
     * @param hex 16进制字符串
     * @return
     */
    private static Integer parseHex(String hex) {
        // Only prefixed input is read as hex; unprefixed text is decimal, so "0x1F" and "31" both
        // give 31, while "1F" or a bare "0x" fails and yields null. A null argument throws
        // NullPointerException at startsWith, which is not caught.
        Integer num = null;
        try {
            if (hex.startsWith(HEX_PREFIX_LOWER) || hex.startsWith(HEX_PREFIX_UPPER)) {
                hex = hex.substring(2);
                num = Integer.parseInt(hex, 16);
            } else {
                num = Integer.parseInt(hex);
            }
        } catch (NumberFormatException e) {
            num = null;
        }

        return num;
    }

    /**
     * 将16进制数转换成16进制字符串.
     *
     * @param num 16进制数
     * @return
     */
    private static String toHex(Integer num) {
        // Negative numbers come out in two's complement, e.g. -1 gives "0xffffffff", while 31
        // gives "0x1f"; a null argument fails on unboxing.
        String hex = Integer.toHexString(num);

        return HEX_PREFIX_LOWER + hex;
    }

    /**
     * 16进制编码.
     *
     * @param src 字节数组
     * @return
     */
    private static String hexEncode(byte[] src) {
        // Each byte becomes two uppercase digits, e.g. {0x0A, (byte) 0xFF} becomes "0AFF"; a null
        // array throws NullPointerException.
        return new String(bytesToHex(src, false));
    }

    /**
     * 16进制解码.
     *
     * @param src 字符串
     * @return
     */
    private static byte[] hexDecode(String src) {
        char[] hexs = src.toCharArray();
        int len = hexs.length;
        // Each byte needs two digits, so an odd length cannot be decoded; an empty string yields
        // an empty array.
        if ((len & 0x01) != 0) {
            throw new IllegalArgumentException("Odd number of characters.");
        }

        byte[] out = new byte[len >> 1];

        // 2 digits per byte
        for (int i = 0, j = 0; j < len; i++) {
            // The first digit is the high nibble: for "3C", 3 << 4 gives 0x30, then OR with 0xC
            // gives 0x3C.
            int f = hexCharToDigit(hexs[j], j) << 4;
            j++;
            f |= hexCharToDigit(hexs[j], j);
            j++;
            out[i] = (byte) (f & 0xFF);
        }

        return out;
    }

    /**
     * base64编码.
     *
     * @param src 字符串
     * @return
     */
    private static String base64Encode(String src) {
        // Two layers: the text's default-charset bytes are Base64 encoded, then the Base64
        // characters themselves are written as hex, so the result holds only hex digits.
        return hexEncode(Base64.encode(src.getBytes(), Base64.DEFAULT));
    }

    /**
     * base64解码.
     *
     * @param src 字符串
     * @return
     */
    private static String base64Decode(String src) {
        // Undoes base64Encode in reverse order: hex to Base64 bytes, Base64 to raw bytes, then to
        // a string in the default charset.
        return new String(Base64.decode(hexDecode(src), Base64.DEFAULT));
    }

    /**
     * MD5摘要算法摘要.
     *
     * @param src 字符串
     * @return
     */
    private static String md5(String src) {
        MessageDigest md = null;
        byte[] dig = null;

        // getMessageDigest returns null if MD5 is unavailable, and update then throws
        // NullPointerException; otherwise the 16-byte digest becomes 32 hex digits.
        md = getMessageDigest(MD5_ALGORITHM);
        md.update(src.getBytes());

        dig = md.digest();

        return hexEncode(dig);
    }

    /**
     * MD5摘要算法摘要.
     *
     * @param buffer 输入
     * @return
     */
    private static String md5(ByteBuffer buffer) {
        MessageDigest md = null;
        byte[] dig = null;

        md = getMessageDigest(MD5_ALGORITHM);
        // Reads the bytes from the buffer's position to its limit and leaves the position at the
        // limit, so the caller must rewind the buffer to read the data again.
        md.update(buffer);

        dig = md.digest();

        return hexEncode(dig);
    }

    /**
     * blowfish加密.
     *
     * @param content 输入
     * @param secret  密钥
     * @return
     */
    private static String blowfishEncrypt(String content, String secret) {
        return encrypt(content, secret, BLOWFISH_ALGORITHM);
    }

    /**
     * blowfish解密.
     *
     * @param content 输入
     * @param secret  密钥
     * @return
     */
    private static String blowfishDecrypt(String content, String secret) {
        return decrypt(content, secret, BLOWFISH_ALGORITHM);
    }

    /**
     * aes加密.
     *
     * @param content 输入
     * @param secret  密钥
     * @return
     */
    private static byte[] aesEncrypt(byte[] content, byte[] secret) {
        return doCipher(content, secret, AES_ALGORITHM, Cipher.ENCRYPT_MODE);
    }

    /**
     * aes解密.
     *
     * @param content 输入
     * @param secret  密钥
     * @return
     */
    private static byte[] aesDecrypt(byte[] content, byte[] secret) {
        return doCipher(content, secret, AES_ALGORITHM, Cipher.DECRYPT_MODE);
    }

    /**
     * aes加密(输出是16进制字符串).
     *
     * @param content 输入
     * @param secret  密钥
     * @return
     */
    public static String aesEncryptHex(String content, String secret) {
        return encrypt(content, secret, AES_ALGORITHM);
    }

    /**
     * aes解密(输入是16进制字符串).
     *
     * @param content 输入
     * @param secret  密钥
     * @return
     */
    public static String aesDecryptHex(String content, String secret) {
        return decrypt(content, secret, AES_ALGORITHM);
    }

    private static String encrypt(String content, String secret, String algorithm) {
        // Text and secret are converted with the platform default charset. doCipher returns null
        // on any cipher error, such as an AES secret that is not 16, 24 or 32 bytes long, and
        // hexEncode then throws NullPointerException.
        byte[] ret = doCipher(content.getBytes(), secret.getBytes(), algorithm, Cipher.ENCRYPT_MODE);

        return hexEncode(ret);
    }

    private static String decrypt(String content, String secret, String algorithm) {
        String ret = null;
        // Content must be the hex produced by encrypt; an odd length or a non-hex character throws
        // IllegalArgumentException before any decryption, and a null from doCipher makes the
        // String constructor throw.
        byte[] source = hexDecode(content);
        byte[] buf = doCipher(source, secret.getBytes(), algorithm, Cipher.DECRYPT_MODE);
        ret = new String(buf);

        return ret;
    }

    /**
     * 将高4字节和低4字节拼接成8字节的long.
     *
     * @param high  高4字节
     * @param lower 低4字节
     * @return
     */
    private static long longJoinHeightLowerBit(int high, int lower) {
        // The mask stops sign extension of the low half: high 1 and lower -1 give
        // 0x00000001FFFFFFFF, whereas the widened -1 without it would set all upper bits and the
        // result would be -1.
        return ((long) high << 32) | ((long) lower & 0xFFFFFFFFL);
    }

    /**
     * 将8字节的long拆开成高4字节和低4字节.
     *
     * @param num long
     * @return
     */
    private static Pair<Integer, Integer> longToIntegerPair(long num) {
        // Inverse of longJoinHeightLowerBit: 0x00000001FFFFFFFF splits into first 1 and second -1,
        // since the int cast keeps only the low 32 bits.
        return new Pair<Integer, Integer>((int) (num >>> 32), (int) num);
    }

    private static MessageDigest getMessageDigest(String algo) {
        MessageDigest ret = null;
        try {
            // Any failure, typically NoSuchAlgorithmException, is printed and turned into null, so
            // callers must be ready for a null digest.
            ret = MessageDigest.getInstance(algo);
        } catch (Exception e) {
            e.printStackTrace();
            ret = null;
        }

        return ret;
    }

    private static byte[] doCipher(byte[] source, byte[] secret, String algorithm, int mode) {
        byte[] ret = null;
        try {
            Cipher cipher = Cipher.getInstance(algorithm);
            // The secret bytes are used directly as the key with no derivation; an unsupported key
            // length makes init throw, and the catch below turns that into null.
            Key keySpec = new SecretKeySpec(secret, cipher.getAlgorithm());
            cipher.init(mode, keySpec);

            // With only an algorithm name as the transformation, mode and padding are the
            // provider's defaults; a wrong key or corrupted ciphertext on decryption usually fails
            // here and also yields null.
            ret = cipher.doFinal(source);
        } catch (Exception e) {
            e.printStackTrace();

            ret = null;
        }

        return ret;
    }

    private static byte[] hexCharsToBytes(char[] hexs) {
        int len = hexs.length;
        if ((len & 0x01) != 0) {
            throw new IllegalArgumentException("Odd number of characters.");
        }

        byte[] out = new byte[len >> 1];

        // 2 digits per byte
        for (int i = 0, j = 0; j < len; i++) {
            int f = hexCharToDigit(hexs[j], j) << 4;
            j++;
            f |= hexCharToDigit(hexs[j], j);
            j++;
            out[i] = (byte) (f & 0xFF);
        }

        return out;
    }

    private static char[] bytesToHex(byte[] bytes, boolean lower) {
        char[] digits = HEX_CHARS_UPPER;

        int i = 0;
        int j = 0;
        int len = bytes.length;
        char[] chars = new char[len << 1];
        // Output has two chars per byte; masking before the shift handles negative bytes: (byte)
        // 0xA7 is -89, 0xF0 & -89 is 0xA0, which shifts to 10 and 'A', and 0x0F & -89 is 7, giving
        // "A7".
        for (i = 0; i < len; i++) {
            // char #1
            chars[j++] = digits[(0xF0 & bytes[i]) >>> 4];
            // char #2
            chars[j++] = digits[0x0F & bytes[i]];
        }

        return chars;
    }

    private static int hexCharToDigit(char ch, int index) {
        // Character.digit accepts both letter cases, so "ff" and "FF" decode alike; index only
        // feeds the error message.
        int num = Character.digit(ch, 16);
        if (num == -1) {
            throw new IllegalArgumentException("Illegal hexadecimal character " + ch + " at index " + index);
        }

        return num;
    }

    /**
     * Same escape decoding as unicodeDecode, limited to chars from index firstX up to but not
     * including len; len is an end index, not a count.
     */
    private static String unicodeDecodeRange(char[] x, int firstX, int len) {
        int i = firstX;
        StringBuilder out = new StringBuilder(len);

        while (i < len) {
            char ch = x[i++];

            if (ch == '\\') {
                ch = x[i++];

                if (ch == 'u') {
                    char[] hex = new char[4];
                    System.arraycopy(x, i, hex, 0, 4);
                    ch = hexToChar(hex);
                    out.append(ch);

                    i += 4;
                } else if (ch == 'x') {
                    char[] hex = new char[2];
                    System.arraycopy(x, i, hex, 0, 2);
                    ch = hexToChar(hex);
                    out.append(ch);

                    i += 2;
                } else {
                    out.append(ch);
                }
            } else {
                out.append(ch);
            }
        }

        return out.toString();
    }

    private static char[] write(char ch) {
        // Printable ASCII from '!' to '~' passes through, except the backslash, which is doubled
        // so unicodeDecode cannot take it for an escape start; space and control chars fall
        // through to the escape branches.
        if (ch > 32 && ch < 127) {
            if (ch == '\\') {
                return new char[]{'\\', '\\'};
            }

            return new char[]{ch};
        }

        int i = 0;
        if (ch > 256) {
            // Each shift-and-mask extracts one nibble, highest first: for 0x4E2D the four steps
            // give 4, E, 2, D.
            i = 0xf & ch >> 12;
            char cHexChar = hexDigitChar(i);

            i = 0xf & ch >> 8;
            char dHexChar = hexDigitChar(i);

            i = 0xf & ch >> 4;
            char eHexChar = hexDigitChar(i);

            i = 0xf & ch;
            char fHexChar = hexDigitChar(i);

            return new char[]{'\\', 'u', cHexChar, dHexChar, eHexChar, fHexChar};
        } else {
            i = 0xf & ch >> 4;
            char eHexChar = hexDigitChar(i);

            i = 0xf & ch;
            char fHexChar = hexDigitChar(i);

            return new char[]{'\\', 'x', eHexChar, fHexChar};
        }
    }

    private static char hexToChar(char[] elaw) {
        int r = 0;
        // Builds the value one hex digit at a time, multiplying by 16 before adding:
        // {'4','E','2','D'} gives 4, 0x4E, 0x4E2, 0x4E2D.
        for (char rob : elaw) {
            switch (rob) {
                case '0':
                case '1':
                case '2':
                case '3':
                case '4':
                case '5':
                case '6':
                case '7':
                case '8':
                case '9':
                    r = (r << 4) + rob - '0';
                    break;
                case 'a':
                case 'b':
                case 'c':
                case 'd':
                case 'e':
                case 'f':
                    r = (r) * 16 + 10 + rob - 'a';
                    break;
                case 'A':
                case 'B':
                case 'C':
                case 'D':
                case 'E':
                case 'F':
                    r = (r) * 16 + 10 + rob - 'A';
                    break;
                default:
                    throw new IllegalArgumentException("Malformed \\uxxxx encoding.");
            }
        }

        return (char) r;
    }

    private static char hexDigitChar(int nibble) {
        // Masking keeps the index within 0 to 15 for any int.
        return HEX_CHARS_UPPER[nibble & 0xF];
    }

}
