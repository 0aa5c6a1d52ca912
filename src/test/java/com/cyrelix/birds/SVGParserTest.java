/*
 * Checks SVGParser's path and colour parsing through Android's Path and Region types, run under
 * Robolectric. Two helpers turn a path string into a measurable result: one gives its bounding
 * box, the other tests whether a point falls inside the filled shape. The tests compare relative
 * and absolute commands, implicit line-tos and smooth curves, then check colour defaults and
 * loading shape files from the app's assets.
 */
package com.cyrelix.birds;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Region;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SVGParserTest {
    /**
     * Box of the parsed path, so two path strings can be compared by their extent.
     */
    static RectF bounds(String d) {
        RectF rc = new RectF();
        SVGParser.parsePath(d).computeBounds(rc, true);
        return rc;
    }

    static boolean inside(String d, int x, int y) {
        Path p = SVGParser.parsePath(d);
        Region r = new Region();
        // The clip region is a 1000 by 1000 square centred on the origin, so only points within it
        // can ever report true.
        r.setPath(p, new Region(-500, -500, 500, 500));
        return r.contains(x, y);
    }

    @Test
    public void relativeCommandsDrawTheSameShapeAsAbsoluteOnes() {
        String abs = "M10 10L50 10H90V50C90 70 70 90 50 90S10 70 10 50Q10 30 30 20T10 10Z";
        // Each relative step is the absolute target minus the current point: from (10,10), "l40 0"
        // lands on (50,10), the absolute L target.
        String rel = "m10 10l40 0h40v40c0 20-20 40-40 40s-40-20-40-40q0-20 20-30t-20-10z";
        assertEquals(bounds(abs), bounds(rel));
        assertEquals(new RectF(10, 10, 90, 90), bounds(abs));
        // Numbers after a move are lines: an L-shaped triangle holds (20,80) but not (80,20).
        String implicit = "M10 10 10 90 90 90z";
        assertTrue(inside(implicit, 20, 80));
        assertTrue(!inside(implicit, 80, 20));
        assertEquals(bounds(implicit), bounds("m10 10 0 80 80 0z"));
        // A smooth curve mirrors the last control point: the bulge reaches y = 110 on both halves.
        assertEquals(110, bounds("M0 50C0 110 50 110 50 50S100 -10 100 50").bottom, 1e-3);
        assertEquals(-10, bounds("M0 50C0 110 50 110 50 50S100 -10 100 50").top, 1);
    }

    @Test
    public void fillAndStrokeFollowSvgDefaultsAndAnUnreadableFileAddsNothing() {
        assertEquals(Color.BLACK, SVGParser.parseColor(null, Color.BLACK));
        // "none" yields transparent rather than the given default.
        assertEquals(Color.TRANSPARENT, SVGParser.parseColor("none", Color.BLACK));
        // Each shorthand digit is doubled (f to ff), and alpha comes out as ff.
        assertEquals(0xffff0000, SVGParser.parseColor("#f00", Color.BLACK));
        assertEquals(0xff102030, SVGParser.parseColor("#102030", Color.BLACK));

        ArrayList<drawElement> shape = new ArrayList<drawElement>();
        // The parser appends to the list it is given.
        new SVGParser(RuntimeEnvironment.getApplication().getAssets(), "shapes/b00.svg", shape);
        assertEquals(4, shape.size());
        assertEquals(Color.WHITE, shape.get(0).color);
        assertEquals(Color.BLACK, shape.get(0).stroke_color);
        // A missing asset neither throws nor clears the list, so the count stays at 4.
        new SVGParser(RuntimeEnvironment.getApplication().getAssets(), "shapes/missing.svg", shape);
        assertEquals(4, shape.size());
    }
}
