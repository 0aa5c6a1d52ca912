/*
 * Drives MainActivity under Robolectric on a 360x640 dp screen and checks painting, menus, colour
 * picking, zoom, saving and leaving. The helpers chain together: launch builds and resumes a fresh
 * activity; draw renders its colouring view, which updates the view's position fields; tap uses
 * those fields to turn a region's bitmap centre into screen coordinates. Menu and dialog helpers
 * act on the latest alert dialog, and each helper runs the main looper afterwards so posted work
 * is done before the asserts. A stored ad choice written before each test keeps every start from
 * making a network request.
 */
package com.cyrelix.birds;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Path;
import android.graphics.RectF;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class MainActivityTest {
    /**
     * Kept so a test can pause and resume the same activity.
     */
    ActivityController<MainActivity> controller;
    MainActivity a;

    /**
     * The default shared preferences of the test application, where the activity's counters and
     * flags are read back.
     */
    static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    static void idle() {
        // Runs every task now due on the main looper, such as posted clicks and layout.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Runs before every test, so each launch finds an ad choice stamped now.
     */
    @Before
    public void storedAdChoice() {
        // An ad choice of this hour: no start sends a request off this machine.
        prefs().edit().putLong("ad_time", System.currentTimeMillis()).putString("ad_param", "1").commit();
    }

    /**
     * setup drives create, start and resume, and idle flushes posted work; each call replaces
     * controller and a, so a second launch in one test acts on a new activity.
     */
    MainActivity launch() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        a = controller.get();
        idle();
        return a;
    }

    /**
     * Drawing also refreshes the view's bitmap offsets and zoom, which tap and later asserts read.
     */
    Bitmap draw() {
        Bitmap b = Bitmap.createBitmap(a.mView.getWidth(), a.mView.getHeight(), Bitmap.Config.ARGB_8888);
        a.mView.draw(new Canvas(b));
        return b;
    }

    void touch(int action, float x, float y) {
        // A single-pointer event with down time and event time 0, sent straight to the colouring
        // view.
        a.mView.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    /** Taps the middle of a region, from bitmap to screen coordinates as the view draws it. */
    int[] tap(drawElement el) {
        draw();
        RectF rc = new RectF();
        el.path.computeBounds(rc, true);
        ColorBookView v = a.mView;
        // screen = display offset + (bitmap point - bitmap offset) * zoom; a centre at 60 with
        // Xposbmp 10, Xposdis 0 and zoom 2 gives x = 100.
        float x = v.Xposdis + (rc.centerX() - v.Xposbmp) * v.zoom, y = v.Yposdis + (rc.centerY() - v.Yposbmp) * v.zoom;
        touch(MotionEvent.ACTION_DOWN, x, y);
        touch(MotionEvent.ACTION_UP, x, y);
        // The bitmap-space centre is returned so callers can read the pixel at that point in
        // mPaintBmp.
        return new int[] {(int) rc.centerX(), (int) rc.centerY()};
    }

    /** The innermost region of every picture is its last path. */
    drawElement innermost() {
        return a.mView.shape.get(a.mView.shape.size() - 1);
    }

    static List<Object> items() {
        // Lists the items of the most recently created alert dialog in display order.
        ListView lv = ShadowAlertDialog.getLatestAlertDialog().getListView();
        List<Object> titles = new ArrayList<Object>();
        for (int i = 0; i < lv.getAdapter().getCount(); i++) titles.add(lv.getAdapter().getItem(i));
        return titles;
    }

    void choose(int title) {
        // Looks up the item by its resource string and fails with the text when the menu lacks it.
        int i = items().indexOf(a.getString(title));
        if (i < 0) fail("no menu item " + a.getString(title));
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(i);
        idle();
    }

    static void answer(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        idle();
    }

    static View cell(GridView grid, int position) {
        // setSelection scrolls the cell into view, and child indexes count from the first visible
        // position.
        grid.setSelection(position);
        idle();
        return grid.getChildAt(position - grid.getFirstVisiblePosition());
    }

    static void clickCell(GridView grid, int position) {
        grid.performItemClick(cell(grid, position), position, 0);
        idle();
    }

    File saved(String ext) {
        // Saved work sits under BirdsImages in external storage, named after the current picture,
        // with .png for the image and .cl for the region data.
        return new File(Environment.getExternalStorageDirectory(), "BirdsImages/" + a.mView.image_name + ext);
    }

    @Test
    public void startOpensPaintingScreenOnAPictureAndCountsTheLaunch() {
        launch();
        // State 0 is the painting screen; the other tests enter state 1 for the colour grid, 2 for
        // the picture grid and 3 for saved pictures.
        assertEquals(0, a.app_state);
        assertFalse(a.mView.shape.isEmpty());
        assertEquals(41, a.mView.PictID.size());
        // Entry 20 of the 41 is "b00", the bonus entry that the bonus test replaces.
        assertEquals("b00", a.mView.PictID.get(20));
        assertEquals(a.mView.color_set[0], a.mView.mPaintColor);
        assertEquals(View.VISIBLE, a.colorToolbar.getVisibility());
        assertEquals(View.GONE, a.pictLayout.getVisibility());
        assertEquals(View.INVISIBLE, a.btn_cancel.getVisibility());
        // The launch counter starts at zero and is stored as 1 by the first start.
        assertEquals(1, prefs().getInt("paint_start_count", 0));
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void everyFifteenthLaunchAsksForARatingUnlessNever() {
        // 14 stored means this start is the fifteenth, which opens RateActivity; 29 makes the next
        // one the thirtieth, but the never-ask flag suppresses it.
        prefs().edit().putInt("paint_start_count", 14).commit();
        launch();
        assertEquals(RateActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        prefs().edit().putInt("paint_start_count", 29).putBoolean("paint_never_ask_rate", true).commit();
        launch();
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void tapFillsTheInnermostRegionAndUndoRestoresIt() {
        launch();
        drawElement el = innermost(), outer = a.mView.shape.get(0);
        int[] p = tap(el);
        // Only the innermost region takes the colour; the outer region stays white.
        assertEquals(a.mView.mPaintColor, el.color);
        assertEquals(Color.WHITE, outer.color);
        draw();
        // The pixel is read at the region's bitmap-space centre that tap returned.
        assertEquals(a.mView.mPaintColor, a.mView.mPaintBmp.getPixel(p[0], p[1]));
        assertEquals(View.VISIBLE, a.btn_cancel.getVisibility());

        // Undo restores the old colour and hides the button when no step is left.
        a.btn_cancel.performClick();
        assertEquals(Color.WHITE, el.color);
        assertEquals(View.INVISIBLE, a.btn_cancel.getVisibility());
    }

    @Test
    public void toolMenuSetsGradientShineAndPen() {
        launch();
        drawElement el = innermost();
        a.btn_finger.performClick();
        assertEquals(Arrays.asList("Fill", "Gradient", "Pen", "Shine"), items());
        choose(R.string.menu_shine);
        tap(el);
        // Shine toggles: a first tap sets shine_fg to 1 and a second clears it.
        assertEquals(1, el.shine_fg);
        tap(el);
        assertEquals(0, el.shine_fg);
        // A shine region under a pixel wide leaves the picture showing.
        drawElement dot = new drawElement(new Path());
        dot.path.addRect(10, 10, 10.5f, 10.5f, Path.Direction.CW);
        dot.shine_fg = 1;
        a.mView.shape.add(dot);
        assertNotEquals(0, draw().getPixel(a.mView.getWidth() / 2, a.mView.getHeight() / 2));
        a.mView.shape.remove(dot);

        a.btn_finger.performClick();
        choose(R.string.menu_grad);
        int[] p = tap(el);
        // Gradient sets type 1, creates a shader, and records the tapped bitmap x as its origin.
        assertEquals(1, el.type);
        assertNotNull(el.sh);
        assertEquals(p[0], el.Xpos);
        // The outline keeps its own colour over the gradient.
        RectF rc = new RectF();
        el.path.computeBounds(rc, true);
        draw();
        int ink = 0;
        for (int dx = -1; dx <= 1; dx++)
            ink += 0xff - Color.green(a.mView.mPaintBmp.getPixel(Math.round(rc.left) + dx, Math.round(rc.centerY())));
        assertTrue(ink > 0x80);
        // The tool button's icon shows which tool is active.
        assertEquals(R.drawable.mns_grad, shadowOf(a.btn_finger.getDrawable()).getCreatedFromResId());

        a.btn_finger.performClick();
        choose(R.string.menu_pen);
        touch(MotionEvent.ACTION_DOWN, 50, 100);
        touch(MotionEvent.ACTION_MOVE, 90, 140);
        touch(MotionEvent.ACTION_UP, 90, 140);
        assertEquals(1, a.mView.finger_shape.size());
        // A pen stroke becomes one finger_shape entry whose stroke colour has alpha 0x70.
        assertEquals(0x70, Color.alpha(a.mView.finger_shape.get(0).stroke_color));
        a.btn_cancel.performClick();
        assertTrue(a.mView.finger_shape.isEmpty());
    }

    @Test
    public void swatchTapPicksItsColourAndMarksIt() {
        launch();
        // The swatch bitmaps are sampled at 12 dp, their middle.
        int mid = (int) util.convertDpToPixel(12);
        a.btn_col[3].performClick();
        assertEquals(a.mView.color_set[3], a.mView.mPaintColor);
        // The selected swatch shows a mark over its centre rather than its own colour, while an
        // unselected one shows its colour there.
        assertNotEquals(a.mView.color_set[3], a.btn_bmp[3].getPixel(mid, mid));
        assertEquals(a.mView.color_set[0], a.btn_bmp[0].getPixel(mid, mid));
    }

    @Test
    public void colourGridPutsThePickIntoSlotZero() {
        launch();
        int first = a.mView.color_set[0];
        // Button 17 opens the colour grid (state 1) instead of choosing a colour.
        a.btn_col[17].performClick();
        idle();
        assertEquals(1, a.app_state);
        assertEquals(util.colTB.length, a.mColorGrid.getAdapter().getCount());
        clickCell(a.mColorGrid, 2);
        assertEquals(util.colTB[2], a.mView.color_set[0]);
        // The pick shifts the earlier colours along, so the old slot 0 moves to slot 1.
        assertEquals(first, a.mView.color_set[1]);
        assertEquals(util.colTB[2], a.mView.mPaintColor);
        assertEquals(0, a.app_state);
    }

    @Test
    public void colourPickerOkPutsTheColourIntoSlotZeroAndCancelChangesNothing() {
        launch();
        int[] before = a.mView.color_set.clone();
        a.btn_pick.performClick();
        idle();
        answer(AlertDialog.BUTTON_NEGATIVE);
        assertTrue(Arrays.equals(before, a.mView.color_set));

        a.btn_pick.performClick();
        idle();
        View d = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        View hue = d.findViewById(R.id.cl_viewHue), square = d.findViewById(R.id.cl_viewSatBri);
        // Half the hue bar's height gives hue 180; the square's top-right corner then gives
        // saturation 1 and value 1, which together make cyan.
        hue.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, hue.getHeight() / 2f, 0));
        square.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, square.getWidth(), 0, 0));
        answer(AlertDialog.BUTTON_POSITIVE);
        assertEquals(Color.CYAN, a.mView.color_set[0]);
        assertEquals(before[0], a.mView.color_set[1]);
        assertEquals(Color.CYAN, a.mView.mPaintColor);
    }

    @Test
    public void zoomButtonDoublesAndRecentresAndADragPans() {
        launch();
        float min = a.mView.min_zoom;
        a.btn_zoom.performClick();
        // Each press doubles the zoom from the minimum: 2, 4, then 8 times.
        assertEquals(2 * min, a.mView.zoom, 1e-6);
        draw();
        float x = a.mView.Xposbmp;
        touch(MotionEvent.ACTION_DOWN, 200, 300);
        touch(MotionEvent.ACTION_MOVE, 150, 250);
        touch(MotionEvent.ACTION_MOVE, 100, 200);
        // Dragging left and up shows more of the right side, so the bitmap x offset grows.
        assertTrue(a.mView.Xposbmp > x);
        a.btn_zoom.performClick();
        a.btn_zoom.performClick();
        assertEquals(8 * min, a.mView.zoom, 1e-5);
        a.btn_zoom.performClick();
        // One press past 8 times wraps back to the minimum.
        assertEquals(min, a.mView.zoom, 1e-6);

        // A pen stroke, then Fill: the pinch that follows leaves the stroke and the undo steps as they are.
        a.btn_finger.performClick();
        choose(R.string.menu_pen);
        touch(MotionEvent.ACTION_DOWN, 50, 100);
        touch(MotionEvent.ACTION_MOVE, 90, 140);
        touch(MotionEvent.ACTION_UP, 90, 140);
        a.btn_finger.performClick();
        choose(R.string.menu_fill);
        RectF stroke = new RectF(), moved = new RectF();
        a.mView.finger_shape.get(0).path.computeBounds(stroke, true);
        int steps = a.mView.actions.size();

        // Fingers start 100 px apart and end 400 px apart, so the zoom grows.
        pinch(50, 30);
        assertTrue(a.mView.zoom > 1.5 * min);
        assertEquals(1, a.mView.finger_shape.size());
        assertEquals(steps, a.mView.actions.size());
        a.mView.finger_shape.get(0).path.computeBounds(moved, true);
        // Zooming changes only the view; the stroke's path keeps its bitmap-space bounds.
        assertEquals(stroke, moved);
        a.btn_zoom.performClick();
        assertEquals(min, a.mView.zoom, 1e-6);

        // Zoomed in 8 times and dragged to the bottom right corner, a pinch out keeps the view on the picture.
        for (int i = 0; i < 3; i++) a.btn_zoom.performClick();
        // Lets main-looper work delayed by up to 300 ms run before the drag starts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        draw();
        touch(MotionEvent.ACTION_DOWN, 300, 500);
        // Twelve moves of 300 px each drag far past the corner, which checks that panning stays
        // inside the bitmap.
        for (int i = 1; i <= 12; i++) touch(MotionEvent.ACTION_MOVE, 300 - 300 * i, 500 - 300 * i);
        touch(MotionEvent.ACTION_UP, -3300, -3100);
        pinch(150, -20);
        ColorBookView v = a.mView;
        // The pinch moves the fingers from 300 px apart to 100 px apart, so the zoom drops below 8
        // times but stays above 2 times.
        assertTrue(v.zoom < 8 * min && v.zoom > 2 * min);
        // The visible width in bitmap pixels, mWidth / zoom, must still end inside the bitmap once
        // the pinch is over.
        assertTrue(v.Xposbmp + v.mWidth / v.zoom <= v.bm_width + 1e-3);
        assertTrue(v.Yposbmp + v.mHeight / v.zoom <= v.bm_height + 1e-3);
    }

    /** A whole pinch: both fingers down at from, five moves of step each, then both up. */
    void pinch(float from, float step) {
        pinch(MotionEvent.ACTION_DOWN, 1, 0, from);
        // The second finger's pointer index 1 is packed into the action bits, as Android reports a
        // pointer-down.
        pinch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2, 0, from);
        // Moves are 30 ms apart, and the lift events come later at 180 and 190 ms.
        for (int i = 1; i <= 5; i++) pinch(MotionEvent.ACTION_MOVE, 2, 30 * i, from + step * i);
        pinch(MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2, 180, from + 5 * step);
        pinch(MotionEvent.ACTION_UP, 1, 190, from + 5 * step);
    }

    /** Two fingers around the middle of the view, each moved out by d. */
    void pinch(int action, int fingers, int t, float d) {
        MotionEvent.PointerProperties[] pp = new MotionEvent.PointerProperties[fingers];
        MotionEvent.PointerCoords[] pc = new MotionEvent.PointerCoords[fingers];
        for (int i = 0; i < fingers; i++) {
            pp[i] = new MotionEvent.PointerProperties();
            pp[i].id = i;
            pc[i] = new MotionEvent.PointerCoords();
            // The fingers sit symmetrically about x = 180 at y = 250, 2d apart.
            pc[i].x = 180 + (i == 0 ? -d : d);
            pc[i].y = 250;
        }
        a.mView.dispatchTouchEvent(MotionEvent.obtain(0, t, action, fingers, pp, pc, 0, 0, 1, 1, 0, 0, 0, 0));
    }

    @Test
    public void mainMenuOpensFromTheButtonAndTheMenuKey() {
        launch();
        a.btn_menu.performClick();
        assertEquals(Arrays.asList("Select image", "Open saved", "Save", "Rate app", "Exit"), items());
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        // The hardware menu key opens the same menu and is reported as handled.
        assertTrue(a.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU)));
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        choose(R.string.rate_app);
        Intent store = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals(a.getString(R.string.rate_link), store.getDataString());
    }

    @Test
    public void pictureChooserOpensTheTappedPictureAndBackReturns() {
        launch();
        a.btn_menu.performClick();
        choose(R.string.select_image);
        assertEquals(2, a.app_state);
        assertEquals(a.mView.PictID.size(), a.mPictGrid.getAdapter().getCount());
        // The first cell already shows an image, drawn by the grid's adapter.
        assertNotNull(((android.widget.ImageView) cell(a.mPictGrid, 0)).getDrawable());
        clickCell(a.mPictGrid, 1);
        assertEquals(0, a.app_state);
        // Cell 1 opens a picture whose image_name begins with "im12_".
        assertTrue(a.mView.image_name.startsWith("im12_"));

        a.btn_menu.performClick();
        choose(R.string.select_image);
        // In the picture grid, back returns to painting instead of closing the activity.
        a.onBackPressed();
        assertEquals(0, a.app_state);
        assertFalse(a.isFinishing());
    }

    @Test
    public void bonusRateUnlocksTheBonusPicturesAndLaterDoesNot() {
        launch();
        a.btn_menu.performClick();
        choose(R.string.select_image);
        // Cell 20, the bonus entry, asks for a rating first; declining keeps the list as it was
        // and opens nothing.
        clickCell(a.mPictGrid, 20);
        answer(AlertDialog.BUTTON_NEGATIVE);
        assertEquals("b00", a.mView.PictID.get(20));
        assertNull(shadowOf(a).getNextStartedActivity());

        clickCell(a.mPictGrid, 20);
        answer(AlertDialog.BUTTON_POSITIVE);
        assertTrue(prefs().getBoolean("bonus_fg", false));
        assertFalse(a.mView.PictID.contains("b00"));
        // Accepting sets bonus_fg, replaces "b00" with the bonus pictures (50 in all) and opens
        // the rate link; a relaunch keeps all 50.
        assertEquals(50, a.mView.PictID.size());
        assertEquals(a.getString(R.string.rate_link), shadowOf(a).getNextStartedActivity().getDataString());
        launch();
        assertEquals(50, a.mView.PictID.size());
    }

    @Test
    public void saveWritesThePngAndFiveIntsAShape() {
        launch();
        a.btn_menu.performClick();
        choose(R.string.save_image);
        assertTrue(saved(".png").isFile());
        // The .cl file holds five 4-byte ints, 20 bytes, per shape.
        assertEquals(20L * a.mView.shape.size(), saved(".cl").length());
        assertEquals(saved(".png").getPath(), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void savedPicturesOpenEditSendAndDelete() {
        launch();
        tap(innermost());
        String name = a.mView.image_name;
        a.SaveImage(a);
        a.btn_menu.performClick();
        choose(R.string.open_saved);
        assertEquals(3, a.app_state);
        // Exactly one saved picture exists after one save, so its grid has one cell.
        assertEquals(1, a.mSavePictGrid.getAdapter().getCount());
        String png = a.mView.SavePictID.get(0);

        clickCell(a.mSavePictGrid, 0);
        assertEquals(Arrays.asList("Open", "Edit", "Send", "Delete"), items());
        choose(R.string.open_image);
        Intent show = shadowOf(a).getNextStartedActivity();
        assertEquals(png, show.getStringExtra("SHOWFILE"));

        clickCell(a.mSavePictGrid, 0);
        choose(R.string.send_image);
        Intent send = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(png, ((android.net.Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());

        View c = cell(a.mSavePictGrid, 0);
        a.mSavePictGrid.getOnItemLongClickListener().onItemLongClick(a.mSavePictGrid, c, 0, 0);
        // A long press offers the same actions without Edit.
        assertEquals(Arrays.asList("Open", "Send", "Delete"), items());
        ShadowAlertDialog.getLatestAlertDialog().dismiss();

        clickCell(a.mSavePictGrid, 0);
        choose(R.string.edit_image);
        assertEquals(0, a.app_state);
        assertEquals(name, a.mView.image_name);
        // Edit reloads the .cl data, so the tapped colour returns while the outer region stays
        // white.
        assertEquals(a.mView.mPaintColor, innermost().color);
        assertEquals(Color.WHITE, a.mView.shape.get(0).color);

        a.btn_menu.performClick();
        choose(R.string.open_saved);
        clickCell(a.mSavePictGrid, 0);
        choose(R.string.delete_image);
        answer(AlertDialog.BUTTON_POSITIVE);
        // Deleting after confirmation removes both the PNG and the .cl file and empties the grid.
        assertFalse(new File(png).exists());
        assertFalse(saved(".cl").exists());
        assertEquals(0, a.mSavePictGrid.getAdapter().getCount());
    }

    @Test
    public void exitAsksToSaveOnlyWhenThereIsSomethingToUndo() {
        launch();
        a.btn_menu.performClick();
        choose(R.string.exit);
        assertTrue(a.isFinishing());

        launch();
        tap(innermost());
        a.btn_menu.performClick();
        choose(R.string.exit);
        // With an undo step pending, Exit asks first; Yes saves the PNG and then finishes.
        assertFalse(a.isFinishing());
        answer(AlertDialog.BUTTON_POSITIVE);
        assertTrue(a.isFinishing());
        assertTrue(saved(".png").isFile());
    }

    @Test
    public void backTwiceLeavesAndAsksToSaveFirstWhenThereIsSomethingToUndo() {
        launch();
        // The first back press only shows the exit_ask toast; the second one leaves.
        a.onBackPressed();
        assertFalse(a.isFinishing());
        assertEquals(a.getString(R.string.exit_ask), ShadowToast.getTextOfLatestToast());
        a.onBackPressed();
        assertTrue(a.isFinishing());

        launch();
        tap(innermost());
        a.onBackPressed();
        a.onBackPressed();
        assertFalse(a.isFinishing());
        // With something to undo, the second back press asks to save, and No still finishes.
        answer(AlertDialog.BUTTON_NEGATIVE);
        assertTrue(a.isFinishing());
    }

    @Test
    public void pauseFreesThePaintBufferAndResumeRedraws() {
        launch();
        draw();
        assertNotNull(a.mView.mPaintBmp);
        controller.pause();
        // Pausing drops the paint bitmap and clears redraw_fg; resuming sets the flag, and the
        // next draw creates the bitmap again.
        assertNull(a.mView.mPaintBmp);
        assertFalse(a.mView.redraw_fg);
        controller.resume();
        assertTrue(a.mView.redraw_fg);
        draw();
        assertNotNull(a.mView.mPaintBmp);
    }
}
