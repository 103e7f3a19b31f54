package com.lantatix.customizedbatterywidget.servant;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

/**
 * Stateless helpers that compose a skin from layered drawables.
 */
public class BatteryDrawable {

    /**
     * Draws one skin into a bitmap of the colour band's size: bg behind, the colour band filling
     * the body from the bottom up to level percent, then indicator and outline on top. An id of 0
     * is a part the skin lacks and is left out. pos, the skin's place in R.array.icon_sort, is
     * already resolved into the ids by createWidgetBitmap. dialog_ic asks for the main screen's
     * chooser preview, drawn at half size so that all skins fit in one row.
     */
    public static Bitmap createBatteryBitmapBig(Resources res, int bg, int indicator, int color, int outline, int level, int pos,
            boolean dialog_ic) {
        Drawable colorBand = res.getDrawable(color);
        // The colour band sets the bitmap size and every part is stretched to it. A band without
        // an intrinsic size (-1) makes createBitmap throw.
        int width = colorBand.getIntrinsicWidth();
        int height = colorBand.getIntrinsicHeight();
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawPart(res, canvas, bg);
        canvas.save();
        // Integer maths: at height 100 and level 57 the fill starts at y 43. Level is not clamped;
        // above 100 fills fully, below 0 draws nothing.
        canvas.clipRect(0, height - height * level / 100, width, height);
        drawPart(res, canvas, color);
        // Restored before the indicator and outline, or they would be clipped to the fill.
        canvas.restore();
        drawPart(res, canvas, indicator);
        drawPart(res, canvas, outline);
        // Integer halving drops a pixel from an odd width or height.
        return dialog_ic ? Bitmap.createScaledBitmap(bitmap, width / 2, height / 2, true) : bitmap;
    }

    private static void drawPart(Resources res, Canvas canvas, int id) {
        if (id != 0) {
            Drawable part = res.getDrawable(id);
            part.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            part.draw(canvas);
        }
    }
}
