/*
 * Reaches resources through the Application singleton, so callers without a Context can get
 * strings, formatted strings and pixel sizes. It also renders text as a QR bitmap with ZXing and
 * checks the layout direction.
 */
package com.mirotra.customer.core.common.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.mirotra.customer.core.common.application.Application;
import com.mirotra.customer.core.common.helpers.ErrorLogger;

/** The app's strings for code that has no Context at hand, QR codes of text and the layout direction. */
public final class StringResources {

    private static final int QR_SIZE = 512;

    private StringResources() {
    }

    public static int dpToPx(int dp) {
        // Rounds to the nearest pixel; for example, 10 dp at density 2.625 gives 26.
        return Math.round(dp * Application.getInstance().getResources().getDisplayMetrics().density);
    }

    public static String getString(int resId) {
        return Application.getInstance().getString(resId);
    }

    public static String format(int resId, Object... args) {
        return Application.getInstance().getString(resId, args);
    }

    /** The text as a QR code; {@code inverted} draws white on black. Null if it can't be encoded. */
    public static Bitmap createQrCode(String text, boolean inverted) {
        try {
            BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, QR_SIZE, QR_SIZE);
            int[] pixels = new int[QR_SIZE * QR_SIZE];
            for (int y = 0; y < QR_SIZE; y++) {
                for (int x = 0; x < QR_SIZE; x++) {
                    // Fills a row-major index. A set module is black when not inverted; when
                    // inverted, the unset modules turn black instead.
                    pixels[y * QR_SIZE + x] = matrix.get(x, y) != inverted ? Color.BLACK : Color.WHITE;
                }
            }
            // Always makes a 512×512 bitmap, whatever the length of the text; ZXing sizes the
            // modules to fill it.
            return Bitmap.createBitmap(pixels, QR_SIZE, QR_SIZE, Bitmap.Config.ARGB_8888);
        } catch (WriterException e) {
            ErrorLogger.logException(e);
            return null;
        }
    }

    public static boolean isRtl(Context context) {
        return context.getResources().getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
    }
}
