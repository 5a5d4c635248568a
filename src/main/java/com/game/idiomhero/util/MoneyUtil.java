package com.game.idiomhero.util;

import java.math.BigDecimal;

public class MoneyUtil {

    /** Cents as yuan without trailing zeros: 150 -> "1.5", 100 -> "1", 5 -> "0.05". */
    public static String formatCash(int cents) {
        return BigDecimal.valueOf(cents, 2).stripTrailingZeros().toPlainString();
    }
}
