package com.melvalix.qyteacher.util;

import java.math.BigDecimal;

public class MathUtil {

    /**
     *  保留xx位小数
     * @param d 需要处理的数值
     * @param num 保留位数
     * @param isCarry 是否四舍五入
     */
    public static double DoubleFormat(double d, int num, boolean isCarry) {
        double res = 0;
        // BigDecimal.valueOf(double) uses the double's decimal string, so DoubleFormat(2.675, 2, true)
        // gives 2.68. ROUND_DOWN truncates toward zero.
        BigDecimal bg = BigDecimal.valueOf(d);
        if (isCarry) {
            res = bg.setScale(num, BigDecimal.ROUND_HALF_UP).doubleValue();
        } else {
            res = bg.setScale(num, BigDecimal.ROUND_DOWN).doubleValue();
        }
        return res;
    }
}
