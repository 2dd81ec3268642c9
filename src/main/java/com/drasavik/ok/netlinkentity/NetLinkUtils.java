/*
 * Three static string helpers with no shared state. Two rebuild a string by placing each decoded
 * character alternately at its end and at its start; the third drops the leading parts of a URL.
 */
package com.drasavik.ok.netlinkentity;

public class NetLinkUtils {

    // Shifts each char back by 3, alternately appending and prepending
    public static String isProperVideoUrl(String inString) {

        // j always ends a step one above x, so the inner loop exits on its first pass and x-- is
        // never reached. In effect, characters at even positions are appended and those at odd
        // positions prepended. Input "DEFG" gives A, B, C, D after the shift and builds A, BA,
        // BAC, then DBAC.
        int x = -1, i = 0, j = 0;
        String holeDecode = "";
        while ((i < inString.length())) {
            StringBuffer sb = new StringBuffer();
            char value = (char) (inString.charAt(i) - 3);
            while (true) {
                if (j % 2 == 0) {
                    holeDecode = holeDecode + value;
                    if (j > x) {
                        x++;
                        j++;
                        i++;
                        break;
                    }
                } else {
                    holeDecode = value + holeDecode;
                    if (j > x) {
                        x++;
                        j++;
                        i++;
                        break;
                    }
                }
                x--;
            }
        }
        return holeDecode;
    }

    public static String clearUrl(String url) {
        int index = 0;
        for (int i = 0; i < 3; i++) {
            index = url.indexOf("/") + 1;
            url = url.substring(index, url.length());
        }
        return url;
    }

    // Decodes hex pairs into chars, alternately appending and prepending
    public static String decodeDynamicValue(String inString) {
        // i and k index the two digits of each hex pair. An odd trailing digit is ignored because
        // k runs past the end first, and a non-hex pair makes Integer.parseInt throw
        // NumberFormatException. Characters are ordered as in isProperVideoUrl, so "41424344"
        // gives "DBAC".
        int x = -1, i = 0, j = 0, k = 1;
        String holeDecode = "";
        while ((i < inString.length() && k < inString.length())) {
            StringBuffer sb = new StringBuffer();
            sb.append("" + inString.charAt(i));
            sb.append("" + inString.charAt(k));
            char value = (char) Integer.parseInt(sb.toString(), 16);
            while (true) {
                if (j % 2 == 0) {
                    holeDecode = holeDecode + value;
                    if (j > x) {
                        x++;
                        j++;
                        i = i + 2;
                        k = k + 2;
                        break;
                    }
                } else {
                    holeDecode = value + holeDecode;
                    if (j > x) {
                        x++;
                        j++;
                        i = i + 2;
                        k = k + 2;
                        break;
                    }
                }
                x--;
            }
        }
        return holeDecode;
    }
}
