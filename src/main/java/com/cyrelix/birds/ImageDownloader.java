/*
 * Produces the bitmap for one picture-grid ImageView, synchronously on the calling thread.
 * download picks the branch from the name prefix: saved files are decoded with a sample size that
 * roughly fits the cell, and any other name is drawn from its SVG asset, scaled to fit a white
 * sampleW by sampleH bitmap and centred.
 */
package com.cyrelix.birds;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.RectF;
import android.widget.ImageView;

import java.util.ArrayList;

/**
 * Fills a grid cell: "saved" followed by a path decodes that saved PNG scaled down to about the
 * cell size; any other name draws the thumbnail of that picture id from its SVG.
 */
public class ImageDownloader
{
    private Context context;

    public ImageDownloader(Context c)
    {
        context = c;
    }

    public void download(String name, ImageView imageView)
    {
        // The "saved" prefix is stripped, so the rest of the name must be a full file path.
        if (name.startsWith("saved"))
            imageView.setImageBitmap(decodeSaved(name.substring("saved".length())));
        else
            imageView.setImageBitmap(drawPicture(name));
    }

    private Bitmap decodeSaved(String fname)
    {
        BitmapFactory.Options opt = new BitmapFactory.Options();
        // A first pass with inJustDecodeBounds reads only the width and height, so the sample size
        // can be chosen before any pixels are allocated.
        opt.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(fname, opt);
        opt.inJustDecodeBounds = false;
        // Integer ratios, with the smaller of the two used so neither side shrinks below the cell;
        // for example, a 640x480 file with a 100x100 cell gives min(6, 4) = 4, and a file smaller
        // than the cell gives 0, which is raised to 1.
        opt.inSampleSize = Math.max(1, Math.min(opt.outWidth / MainActivity.sampleW, opt.outHeight / MainActivity.sampleH));
        return BitmapFactory.decodeFile(fname, opt);
    }

    private Bitmap drawPicture(String id)
    {
        ArrayList<drawElement> shape = new ArrayList<drawElement>();
        new SVGParser(context.getAssets(), "shapes/" + id + ".svg", shape);
        Bitmap bmp = Bitmap.createBitmap(MainActivity.sampleW, MainActivity.sampleH, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bmp);
        canvas.drawColor(Color.WHITE);
        RectF all = new RectF(), rc = new RectF();
        for (drawElement el : shape)
        {
            // Each path's exact bounds are merged into one rectangle, so the whole picture, not
            // the first path, sets the scale.
            el.path.computeBounds(rc, true);
            all.union(rc);
        }
        // An empty or zero-width shape skips the transform and is drawn at its own coordinates.
        if (all.width() > 0 && all.height() > 0)
        {
            // Uniform scale that fits the limiting side; a 200x100 picture in a 100x100 cell gives
            // sc = 0.5, and the 100x50 result is then shifted down by 25 to centre it.
            float sc = Math.min(MainActivity.sampleW / all.width(), MainActivity.sampleH / all.height());
            canvas.translate((MainActivity.sampleW - all.width() * sc) / 2, (MainActivity.sampleH - all.height() * sc) / 2);
            canvas.scale(sc, sc);
            // Applied last, so it runs first on each point: the picture's top-left corner moves to
            // the origin before scaling and centring.
            canvas.translate(-all.left, -all.top);
        }
        for (drawElement el : shape) el.draw(canvas);
        return bmp;
    }
}
