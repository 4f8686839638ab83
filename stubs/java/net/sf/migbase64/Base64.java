// Stand-in for net.sf.migbase64.Base64 (MiGBase64; the served copy lives in another package,
// com.migcomponents.migbase64). Decoding only, as EpubUtil uses it.
package net.sf.migbase64;

public final class Base64 {
    private Base64() {
    }

    /**
     * Decodes Base64, skipping every byte outside the alphabet (line breaks and the like).
     * Returns null when what is left cannot be Base64 (its length is not a multiple of 4, or a
     * '=' sits inside it).
     */
    public static byte[] decode(byte[] source) {
        byte[] legal = new byte[source.length];
        int length = 0;
        for (byte b : source) {
            if ((b >= 'A' && b <= 'Z') || (b >= 'a' && b <= 'z') || (b >= '0' && b <= '9')
                    || b == '+' || b == '/' || b == '=') {
                legal[length++] = b;
            }
        }
        if (length % 4 != 0) return null;
        try {
            return java.util.Base64.getDecoder().decode(java.util.Arrays.copyOf(legal, length));
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}
