/*
 * Turns an SVG asset into drawElements by pulling each path start tag in document order. Each
 * element's Path is built from the d attribute, and its fill and stroke colours come from the
 * matching attributes. Any I/O or parse failure is printed and swallowed, so the caller's list
 * keeps the paths added before the failure. parsePath splits the data into tokens. It then carries
 * the current point, the subpath start and the last control point from one command to the next, so
 * relative coordinates and smooth curves resolve against earlier segments.
 */
package com.cyrelix.birds;

import android.content.res.AssetManager;
import android.graphics.Color;
import android.graphics.Path;
import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads the path elements of an SVG asset into drawElements, in document order.
 */
public class SVGParser
{
    /**
     * A token is either one command letter or one number with an optional sign, fraction and
     * exponent; commas and spaces never match, so find skips them, and "10-5" splits into "10" and
     * "-5".
     */
    private static final Pattern TOKEN = Pattern.compile(
            "[MmLlHhVvCcSsQqTtZz]|[-+]?(?:\\d+\\.?\\d*|\\.\\d+)(?:[eE][-+]?\\d+)?");

    public SVGParser(AssetManager am, String fname, ArrayList<drawElement> shape)
    {
        // The constructor fills the caller's list rather than returning one, and it never throws.
        try
        {
            InputStream is = am.open(fname);
            try
            {
                XmlPullParser xp = Xml.newPullParser();
                xp.setInput(is, null);
                for (int ev = xp.getEventType(); ev != XmlPullParser.END_DOCUMENT; ev = xp.next())
                {
                    if (ev == XmlPullParser.START_TAG && xp.getName().equals("path"))
                    {
                        drawElement el = new drawElement(parsePath(xp.getAttributeValue(null, "d")));
                        // SVG defaults apply: a missing fill paints black, and a missing stroke
                        // draws nothing because it is transparent.
                        el.color = parseColor(xp.getAttributeValue(null, "fill"), Color.BLACK);
                        el.stroke_color = parseColor(xp.getAttributeValue(null, "stroke"), Color.TRANSPARENT);
                        shape.add(el);
                    }
                }
            } finally
            {
                is.close();
            }
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /** #rgb or #rrggbb; "none" is transparent, a missing value gives def. */
    static int parseColor(String value, int def)
    {
        if (value == null) return def;
        if (value.equals("none")) return Color.TRANSPARENT;
        // Short hex is widened by doubling each digit, so "#f80" becomes "#ff8800" before
        // Color.parseColor sees it.
        if (value.length() == 4 && value.charAt(0) == '#')
        {
            value = "#" + value.charAt(1) + value.charAt(1) + value.charAt(2) + value.charAt(2)
                    + value.charAt(3) + value.charAt(3);
        }
        // Any other form that Color.parseColor rejects throws here; inside the constructor the
        // catch stops parsing at that path.
        return Color.parseColor(value);
    }

    /**
     * Path data with M, L, H, V, C, S, Q, T and Z, absolute (upper case) or relative (lower case).
     * Numbers without a command repeat the last one, and after a move they are lines.
     */
    static Path parsePath(String d)
    {
        ArrayList<String> tk = new ArrayList<String>();
        Matcher m = TOKEN.matcher(d);
        while (m.find()) tk.add(m.group());

        Path p = new Path();
        float x = 0, y = 0, startX = 0, startY = 0, ctrlX = 0, ctrlY = 0;
        // cmd starts as 'M' so that leading numbers follow the move-then-line rule, and last
        // starts blank so the first S or T finds no previous curve.
        char cmd = 'M', last = ' ';
        int i = 0;
        while (i < tk.size())
        {
            String t = tk.get(i);
            // A letter token sets the command and is consumed; a number token leaves i in place
            // and reuses the previous command, except that extra pairs after M or m become L or l.
            if (Character.isLetter(t.charAt(0)))
            {
                cmd = t.charAt(0);
                i++;
            } else if (cmd == 'M') cmd = 'L';
            else if (cmd == 'm') cmd = 'l';
            else if (cmd == 'Z' || cmd == 'z') throw new IllegalArgumentException("number after Z: " + d);

            // Lower-case commands add the current point to every coordinate; upper-case ones add
            // 0.
            float ox = Character.isLowerCase(cmd) ? x : 0, oy = Character.isLowerCase(cmd) ? y : 0;
            // prev is the previous command in upper case; S and T reflect a control point only
            // when it follows the same curve family.
            char up = Character.toUpperCase(cmd), prev = Character.toUpperCase(last);
            float x1, y1;
            switch (up)
            {
                case 'Z':
                    p.close();
                    // Closing returns the current point to the subpath start, so a relative
                    // command after Z is measured from there.
                    x = startX;
                    y = startY;
                    break;
                case 'M':
                    x = ox + num(tk, i++);
                    y = oy + num(tk, i++);
                    p.moveTo(x, y);
                    // The subpath start is updated only by moves, which Z depends on.
                    startX = x;
                    startY = y;
                    break;
                case 'L':
                    x = ox + num(tk, i++);
                    y = oy + num(tk, i++);
                    p.lineTo(x, y);
                    break;
                case 'H':
                    x = ox + num(tk, i++);
                    p.lineTo(x, y);
                    break;
                case 'V':
                    y = oy + num(tk, i++);
                    p.lineTo(x, y);
                    break;
                case 'C':
                case 'S':
                    if (up == 'C')
                    {
                        x1 = ox + num(tk, i++);
                        y1 = oy + num(tk, i++);
                    } else if (prev == 'C' || prev == 'S')
                    {
                        // The first control point mirrors the previous second control point
                        // through the current point; a previous control at (30,10) and a current
                        // point at (40,20) give (50,30).
                        x1 = 2 * x - ctrlX;
                        y1 = 2 * y - ctrlY;
                    } else
                    {
                        // Without a preceding C or S, the first control point coincides with the
                        // current point.
                        x1 = x;
                        y1 = y;
                    }
                    // ctrlX and ctrlY keep this curve's second control point for a following S to
                    // reflect.
                    ctrlX = ox + num(tk, i++);
                    ctrlY = oy + num(tk, i++);
                    x = ox + num(tk, i++);
                    y = oy + num(tk, i++);
                    p.cubicTo(x1, y1, ctrlX, ctrlY, x, y);
                    break;
                case 'Q':
                case 'T':
                    if (up == 'Q')
                    {
                        ctrlX = ox + num(tk, i++);
                        ctrlY = oy + num(tk, i++);
                    } else if (prev == 'Q' || prev == 'T')
                    {
                        // T reflects the previous quadratic control point the same way; with no
                        // preceding Q or T the control point is the current point, and the segment
                        // becomes a straight line.
                        ctrlX = 2 * x - ctrlX;
                        ctrlY = 2 * y - ctrlY;
                    } else
                    {
                        ctrlX = x;
                        ctrlY = y;
                    }
                    x = ox + num(tk, i++);
                    y = oy + num(tk, i++);
                    p.quadTo(ctrlX, ctrlY, x, y);
                    break;
            }
            // Records the command as written, so implicit repeats count as the same command for
            // the next smooth-curve check.
            last = cmd;
        }
        return p;
    }

    private static float num(ArrayList<String> tk, int i)
    {
        // Running out of tokens throws IndexOutOfBoundsException, and a letter where a number is
        // expected throws NumberFormatException; either one ends parsePath.
        return Float.parseFloat(tk.get(i));
    }
}
