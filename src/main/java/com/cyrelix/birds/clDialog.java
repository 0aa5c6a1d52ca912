/*
 * Shows an HSV colour-picker dialog that keeps the chosen colour in one shared hsv array. The
 * touch listeners write into the array and then call update, which repaints the square's hue
 * layer, refreshes the new-colour swatch and moves the markers. The markers are positioned through
 * RelativeLayout margins, and they are placed again on every global layout pass, because view
 * positions are only known after layout. OK reports the colour from the hsv array; Cancel and the
 * back key both report a cancel.
 */
package com.cyrelix.birds;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;

/**
 * HSV colour dialog: the hue bar sets the hue from the height touched, the square sets the
 * saturation from x and the value from y. OK hands the chosen colour to the listener.
 */
public class clDialog
{
    final AlertDialog dialog;
    final OnColorListener listener;
    final View viewHue, viewSatBri, viewCursor, viewTarget, viewNewColor;
    /**
     * The bottom layer of the square, recoloured to the pure hue at full saturation and value
     * whenever the hue changes.
     */
    final ColorDrawable hueColor = new ColorDrawable();
    /**
     * The single source of truth for the selection: hue in 0..360, and saturation and value in
     * 0..1.
     */
    final float[] hsv = new float[3];

    public clDialog(Context context, int color, OnColorListener listener)
    {
        this.listener = listener;
        Color.colorToHSV(color, hsv);
        View view = LayoutInflater.from(context).inflate(R.layout.colordiag, null);
        viewHue = view.findViewById(R.id.cl_viewHue);
        viewSatBri = view.findViewById(R.id.cl_viewSatBri);
        viewCursor = view.findViewById(R.id.cl_cursor);
        viewTarget = view.findViewById(R.id.cl_target);
        viewNewColor = view.findViewById(R.id.cl_warnaBaru);
        // The old-colour swatch is set once to the starting colour and is never updated, so the
        // user can compare the two.
        view.findViewById(R.id.cl_warnaLama).setBackgroundColor(color);

        // The square: the hue, white fading out to the right, black fading in to the bottom.
        viewSatBri.setBackgroundDrawable(new LayerDrawable(new Drawable[] {hueColor,
                new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, new int[] {Color.WHITE, Color.TRANSPARENT}),
                new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[] {Color.TRANSPARENT, Color.BLACK})}));

        viewHue.setOnTouchListener(new View.OnTouchListener()
        {
            public boolean onTouch(View v, MotionEvent event)
            {
                // The top of the bar is hue 0 and the bottom is 360; a touch at half the height
                // gives 180, which is cyan.
                hsv[0] = 360f * clamp(event.getY() / v.getHeight());
                update();
                return true;
            }
        });
        viewSatBri.setOnTouchListener(new View.OnTouchListener()
        {
            public boolean onTouch(View v, MotionEvent event)
            {
                hsv[1] = clamp(event.getX() / v.getWidth());
                // y is inverted, so the top edge is full value and the bottom edge is black;
                // touching the top-right corner gives saturation 1 and value 1.
                hsv[2] = 1f - clamp(event.getY() / v.getHeight());
                update();
                return true;
            }
        });
        view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
        {
            public void onGlobalLayout()
            {
                // Markers placed before the first layout use zero sizes and positions, so they are
                // placed again here once real values exist.
                placeMarkers();
            }
        });

        dialog = new AlertDialog.Builder(context).setView(view)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface d, int which)
                    {
                        // Only OK reports a colour; the value is read from hsv at the moment of
                        // the click.
                        clDialog.this.listener.onOk(clDialog.this, getColor());
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface d, int which)
                    {
                        clDialog.this.listener.onCancel(clDialog.this);
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener()
                {
                    public void onCancel(DialogInterface d)
                    {
                        // The back key or an outside tap cancels without pressing a button, so the
                        // listener hears onCancel on that path too.
                        clDialog.this.listener.onCancel(clDialog.this);
                    }
                }).create();
        // Runs once before the dialog is shown, so the square's hue layer and the new-colour
        // swatch match the starting colour.
        update();
    }

    public void show()
    {
        dialog.show();
    }

    int getColor()
    {
        return Color.HSVToColor(hsv);
    }

    private static float clamp(float f)
    {
        return Math.max(0f, Math.min(1f, f));
    }

    private void update()
    {
        hueColor.setColor(Color.HSVToColor(new float[] {hsv[0], 1f, 1f}));
        viewSatBri.invalidate();
        viewNewColor.setBackgroundColor(getColor());
        placeMarkers();
    }

    /** The cursor points at the hue beside the bar; the target sits on the chosen point. */
    private void placeMarkers()
    {
        // The cursor sits just left of the bar, with its vertical centre on the hue's position
        // along the bar.
        place(viewCursor, viewHue.getLeft() - viewCursor.getMeasuredWidth(),
                (int) (viewHue.getTop() + hsv[0] / 360f * viewHue.getHeight()) - viewCursor.getMeasuredHeight() / 2);
        // The target is centred on the chosen point: x follows saturation, and y follows one minus
        // value.
        place(viewTarget, (int) (viewSatBri.getLeft() + hsv[1] * viewSatBri.getWidth()) - viewTarget.getMeasuredWidth() / 2,
                (int) (viewSatBri.getTop() + (1f - hsv[2]) * viewSatBri.getHeight()) - viewTarget.getMeasuredHeight() / 2);
    }

    private static void place(View v, int left, int top)
    {
        // The cast requires the marker's parent to be a RelativeLayout.
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) v.getLayoutParams();
        // setLayoutParams requests a new layout, which fires the global layout listener again;
        // writing only on a change stops that loop.
        if (lp.leftMargin != left || lp.topMargin != top)
        {
            lp.leftMargin = left;
            lp.topMargin = top;
            v.setLayoutParams(lp);
        }
    }
}
