// Stand-in for the Gprinter SDK's EscCommand: builds the ESC/POS bytes of a receipt job.
package com.gprinter.command;

import android.graphics.Bitmap;
import android.graphics.Color;

import java.util.Vector;

public class EscCommand {

    public enum JUSTIFICATION {
        LEFT(0), CENTER(1), RIGHT(2);

        private final int value;

        JUSTIFICATION(int value) { this.value = value; }
    }

    private final Vector<Byte> command = new Vector<>();

    private void add(int... bytes) {
        for (int b : bytes) command.add((byte) b);
    }

    /** ESC @ */
    public void addInitializePrinter() {
        add(0x1B, 0x40);
    }

    /** ESC a n */
    public void addSelectJustification(JUSTIFICATION justification) {
        add(0x1B, 0x61, justification.value);
    }

    /** ESC d n */
    public void addPrintAndFeedLines(byte lines) {
        add(0x1B, 0x64, lines);
    }

    /** GS v 0 m: the bitmap scaled to width dots (nearest pixel), dark pixels printed black. */
    public void addRastBitImage(Bitmap bitmap, int width, int mode) {
        int srcW = bitmap.getWidth(), srcH = bitmap.getHeight();
        int height = Math.max(1, Math.round((float) srcH * width / srcW));
        int rowBytes = (width + 7) / 8;
        int[] pixels = new int[srcW * srcH];
        bitmap.getPixels(pixels, 0, srcW, 0, 0, srcW, srcH);
        add(0x1D, 0x76, 0x30, mode, rowBytes & 0xFF, rowBytes >> 8, height & 0xFF, height >> 8);
        for (int y = 0; y < height; y++) {
            int srcRow = y * srcH / height * srcW;
            for (int xByte = 0; xByte < rowBytes; xByte++) {
                int b = 0;
                for (int bit = 0; bit < 8; bit++) {
                    int x = xByte * 8 + bit;
                    if (x < width && isBlack(pixels[srcRow + x * srcW / width])) b |= 0x80 >> bit;
                }
                add(b);
            }
        }
    }

    /** Luminance blended over white paper by alpha, black below half. */
    private static boolean isBlack(int pixel) {
        int lum = (Color.red(pixel) * 299 + Color.green(pixel) * 587 + Color.blue(pixel) * 114) / 1000;
        int gray = 255 - Color.alpha(pixel) * (255 - lum) / 255;
        return gray < 128;
    }

    public Vector<Byte> getCommand() {
        return command;
    }
}
