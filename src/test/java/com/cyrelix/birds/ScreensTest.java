/*
 * Drives the rating and image-viewer screens under Robolectric and checks what each leaves behind:
 * the stored never-ask-again flag, the activity it starts, and whether it finishes. The rating
 * test presses each button on a fresh activity, reading the flag through MainActivityTest's
 * preferences.
 */
package com.cyrelix.birds;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
    static boolean never() {
        // An unset flag reads as false.
        return MainActivityTest.prefs().getBoolean(util.key_never, false);
    }

    RateActivity pressOnRate(int button) {
        // A new activity per press, so one press cannot affect the next.
        RateActivity r = Robolectric.setupActivity(RateActivity.class);
        r.findViewById(button).performClick();
        assertTrue(r.isFinishing());
        return r;
    }

    @Test
    public void rateStoresNeverAndOpensTheStoreNeverStoresNeverLaterStoresNothing() {
        pressOnRate(R.id.btn_later);
        assertFalse(never());
        Activity r = pressOnRate(R.id.btn_never);
        assertTrue(never());
        assertNull(shadowOf(r).getNextStartedActivity());
        // Clearing here means the true read after the rate press comes from that button, not from
        // the earlier never press.
        MainActivityTest.prefs().edit().clear().commit();
        r = pressOnRate(R.id.btn_rate);
        assertTrue(never());
        assertEquals(r.getString(R.string.rate_link), shadowOf(r).getNextStartedActivity().getDataString());
    }

    @Test
    public void showActivityShowsTheFileClosesOnATapAndAtOnceWithoutAName() throws Exception {
        // A real 8x8 PNG in the cache dir gives the activity a file it can decode.
        File png = new File(RuntimeEnvironment.getApplication().getCacheDir(), "x.png");
        try (FileOutputStream fos = new FileOutputStream(png)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, fos);
        }
        Intent i = new Intent(RuntimeEnvironment.getApplication(), ShowActivity.class).putExtra("SHOWFILE", png.getPath());
        ShowActivity s = Robolectric.buildActivity(ShowActivity.class, i).setup().get();
        ImageView img = (ImageView) s.findViewById(R.id.imgShow);
        assertNotNull(img.getDrawable());
        assertFalse(s.isFinishing());
        img.performClick();
        assertTrue(s.isFinishing());

        // Same intent with the extra replaced by an empty name; create() alone is enough, as the
        // activity is already finishing by then.
        i.putExtra("SHOWFILE", "");
        assertTrue(Robolectric.buildActivity(ShowActivity.class, i).create().get().isFinishing());
    }
}
