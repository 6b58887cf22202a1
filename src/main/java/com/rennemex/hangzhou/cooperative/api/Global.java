/*
 * Process-wide mutable static settings: printer flags, a size value and default screen dimensions.
 */
package com.rennemex.hangzhou.cooperative.api;

public class Global {
    public static int CONN_PRINTER;

    public static int NEED_PRINTER = 1; //需要打印
    public static int SIZE = 5;

    public static int SCREEN_WIDTH = 720;
    public static int SCREEN_HEIGHT = 1280;
}
