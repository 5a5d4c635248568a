package com.game.baseutil.withdraw;

import java.text.DecimalFormat;

public class AmountUtil {

    /** 12345 -> "12,345". */
    public static String formatAmount(int amount) {
        return new DecimalFormat("#,##0").format(amount);
    }
}
