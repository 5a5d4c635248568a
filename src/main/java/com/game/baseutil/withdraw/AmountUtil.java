/*
 * Formats money with thousands separators and at most two decimals, dropping the decimals when
 * they are zero.
 */
package com.game.baseutil.withdraw;

import java.text.DecimalFormat;

public class AmountUtil {

    /** 12345.6 -> "12,345.6", 123.0 -> "123". */
    public static String formatAmount(double amount) {
        return new DecimalFormat("#,##0.##").format(amount);
    }
}
