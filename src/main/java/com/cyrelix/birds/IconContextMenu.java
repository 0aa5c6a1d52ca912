/*
 * Builds a titled list dialog whose rows show an icon to the left of the text. Each addItem call
 * appends to three parallel lists that share one index per row. createMenu wraps the titles list
 * in an adapter that looks up the icon at the same position, and a row tap maps that position back
 * to the tag given to addItem. Items are expected to be added before the dialog is created and
 * shown.
 */
package com.cyrelix.birds;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * A dialog menu of rows with an icon beside the text. A tap on a row closes the dialog and hands
 * the row's action tag to the listener.
 */
public class IconContextMenu
{
    public interface IconContextMenuOnClickListener
    {
        /**
         * Receives the actionTag that was passed to addItem for the tapped row, not the row
         * position.
         */
        public void onClick(int menuId);
    }

    private Activity parentActivity;
    private IconContextMenuOnClickListener clickHandler;
    /**
     * The titles, icons and tags lists stay in step: entry i of each describes row i, because
     * addItem always appends to all three together.
     */
    private ArrayList<String> titles = new ArrayList<String>();
    private ArrayList<Drawable> icons = new ArrayList<Drawable>();
    private ArrayList<Integer> tags = new ArrayList<Integer>();

    public IconContextMenu(Activity parent, int id)
    {
        parentActivity = parent;
    }

    public void addItem(Resources res, String title, int imageResourceId, int actionTag)
    {
        titles.add(title);
        // The drawable is loaded here, once per item, so drawing a row only has to read the icons
        // list.
        icons.add(res.getDrawable(imageResourceId));
        tags.add(actionTag);
    }

    public void setOnClickListener(IconContextMenuOnClickListener listener)
    {
        clickHandler = listener;
    }

    public Dialog createMenu(String menuTitle)
    {
        ArrayAdapter<String> rows = new ArrayAdapter<String>(parentActivity,
                android.R.layout.select_dialog_item, titles)
        {
            public View getView(int position, View convertView, ViewGroup parent)
            {
                // The stock select_dialog_item row is a TextView, so the base adapter already sets
                // the title text and this override only adds the icon.
                TextView row = (TextView) super.getView(position, convertView, parent);
                row.setCompoundDrawablesWithIntrinsicBounds(icons.get(position), null, null, null);
                // A 12 dp gap between icon and text, converted to pixels for the current screen
                // density.
                row.setCompoundDrawablePadding((int) util.convertDpToPixel(12));
                return row;
            }
        };
        AlertDialog.Builder builder = new AlertDialog.Builder(parentActivity);
        builder.setTitle(menuTitle);
        builder.setAdapter(rows, new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int which)
            {
                dialog.dismiss();
                // The dialog is closed first, so a listener that opens another dialog does not
                // stack it on this one; with no listener the tap only closes the menu.
                if (clickHandler != null) clickHandler.onClick(tags.get(which));
            }
        });
        return builder.create();
    }
}
