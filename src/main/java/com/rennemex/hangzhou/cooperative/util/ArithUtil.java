/*
 * Turns an item count into a page count, rounding up, with 20 items per page unless a size is
 * given.
 */
package com.rennemex.hangzhou.cooperative.util;

public class ArithUtil {
    /* 默认每页条数 */
    private static final int DEF_PAGE_SIZE = 20;

    /**
     * 总页数, 每页 20 条
     */
    public static int getTotalPage(int total) {
        return getTotalPage(total, DEF_PAGE_SIZE);
    }

    /**
     * 总页数 = 总条数 / 每页条数, 有余数时进一
     */
    public static int getTotalPage(int total, int pageSize) {
        // Adding pageSize - 1 rounds up. 41 items at 20 per page give 60 / 20 = 3, and 0 items
        // give 0.
        return (total + pageSize - 1) / pageSize;
    }
}
