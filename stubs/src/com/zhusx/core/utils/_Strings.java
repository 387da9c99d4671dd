// Stand-in for the com.zhusx framework (not served by any registry), written from this project's callers.
package com.zhusx.core.utils;

import java.util.regex.Pattern;

public class _Strings {
    private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");
    private static final Pattern ID_CARD = Pattern.compile("^\\d{17}[\\dXx]$");
    private static final int[] ID_WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
    private static final String ID_CHECKS = "10X98765432";

    /** Mainland mobile number: 11 digits starting with 1 and 3-9. */
    public static boolean isMobilePhone(String phone) {
        return phone != null && MOBILE.matcher(phone.trim()).matches();
    }

    /** 18-character resident identity card number whose last character matches the check digit. */
    public static boolean isIdentityCardNo(String id) {
        if (id == null || !ID_CARD.matcher(id.trim()).matches()) return false;
        String s = id.trim();
        int sum = 0;
        for (int i = 0; i < 17; i++) sum += (s.charAt(i) - '0') * ID_WEIGHTS[i];
        return Character.toUpperCase(s.charAt(17)) == ID_CHECKS.charAt(sum % 11);
    }

    /** Keeps the first {@code start} and last {@code end} characters and masks the rest with '*'. */
    public static String hideMiddleText(String text, int start, int end) {
        if (text == null) return "";
        if (text.length() <= start + end) return text;
        StringBuilder sb = new StringBuilder(text.substring(0, start));
        for (int i = start; i < text.length() - end; i++) sb.append('*');
        return sb.append(text.substring(text.length() - end)).toString();
    }

    public static String valueOf(CharSequence text) {
        return text == null ? "" : text.toString();
    }
}
