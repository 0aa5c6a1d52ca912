/*
 * Runs the app's coloring screen. It wires an 18-button color bar, toolbars and a ColorBookView
 * into one layout, and switches between four screens held in app_state (0 painting, 1 color
 * palette grid, 2 picture chooser grid, 3 saved pictures grid) through SetActiveLayout. Click,
 * menu and grid handlers change fields of mView directly (paint color, fill mode, zoom, undo list,
 * shapes), so mView is the state that every handler shares. Saving writes a PNG plus a .cl file of
 * five big-endian ints per shape, which openColored and paintImage read back in the same order. At
 * startup it counts launches for a rate prompt, opens a random picture, and picks an ad banner
 * from a background thread, then adds it to bottomToolbar on the UI thread.
 */
package com.cyrelix.birds;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.adsdk.sdk.AdManager;
import com.google.ads.Ad;
import com.google.ads.AdListener;
import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;
import com.inmobi.androidsdk.IMAdListener;
import com.inmobi.androidsdk.IMAdRequest;
import com.inmobi.androidsdk.IMAdView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Random;

/**
 * Acts as the click, grid item and long-press listener for its own views, so each handler tells
 * its sources apart by comparing the View, or the view's parent grid, against the fields below. It
 * also receives the ad choice through AdsListener.onSelectAd.
 */
public class MainActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener,
        AdapterView.OnItemLongClickListener, AdsListener
{
    public static Random rn=new Random();
    public RelativeLayout mainLayout,colorLayout,pictLayout,savepictLayout,firstLayout;
    public Context mainContext;
    GridView mColorGrid,mPictGrid,mSavePictGrid;
    RelativeLayout topToolbar,colorToolbar,imageLayout;
    static RelativeLayout bottomToolbar;
    SharedPreferences mPreferences;
    static boolean first_fg=true;
    /**
     * app_state holds the visible screen: 0 is painting, and 1, 2 and 3 are the color, picture and
     * saved-picture grids. current_ad holds the chosen banner, 1 to 3.
     */
    public int app_state,current_ad,xdpi,ydpi;
    private final int CONTEXT_MENU_ID=1;
    private IconContextMenu iconContextMenu=null;
    /**
     * Indexes 0 to 16 are color swatches bound to R.id.btn_col2 through btn_col18, whose colors
     * come from mView.color_set[0..16]. Index 17 is bound to R.id.btn_col1 and opens the full
     * palette grid instead of picking a color.
     */
    public ImageButton btn_col[]=new ImageButton[18];
    /**
     * btn_bmp holds one 24dp square bitmap per swatch, which is repainted in place whenever the
     * swatch color or its selected state changes. btn_fill_bmp is the marker drawn over the
     * selected swatch.
     */
    public Bitmap   btn_fill_bmp, btn_bmp[]=new Bitmap[18];
    public ImageButton  btn_menu, btn_cancel, btn_zoom, btn_pick, btn_finger;
    ArrayList<Bitmap> bmp_arr=new ArrayList<Bitmap>();
    HorizontalScrollView mHSCroll;
    public ColorBookView mView;
    /**
     * Static and overwritten by ImageAdapter.getView on each new cell, so they hold the size of
     * whichever grid built a cell last.
     */
    public static int sampleW=90, sampleH=120, maxMemSize;
    public ImageView wait_img;
    /**
     * Set by the first Back press on the painting screen and cleared by a timer thread 3 seconds
     * later. A second press while it is set leaves the screen.
     */
    boolean back_twice=false;
    int start_cnt;
    private AdManager mManager;
    private com.adsdk.sdk.banner.AdView mAdView;
    private IMAdView mIMAdView;
    private IMAdRequest mAdRequest;
    public AdView adView;
    /**
     * The hardware Menu key opens the main menu only while mView.paint_fg is set and the painting
     * screen is showing. In every other case the key goes to the default handling.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        if ( keyCode == KeyEvent.KEYCODE_MENU && mView.paint_fg && app_state==0)
        {
            iconContextMenu.createMenu(getString(R.string.menu_title)).show();
            return true;
        } else
        return super.onKeyDown(keyCode, event);
    }

    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);
        mainContext=this;
        // Gives util a context before the util calls further down in onCreate run.
        util.c=this;
        mPreferences=PreferenceManager.getDefaultSharedPreferences(mainContext);
        RateDialog();
        ActivityManager am = (ActivityManager) mainContext.getSystemService(Context.ACTIVITY_SERVICE);
        // Devices whose per-app memory class is below 10 MB are told memory is low and the
        // activity is finished. finish() only schedules the close, so the rest of onCreate still
        // runs.
        if (am.getMemoryClass() < 10)
        {
            Toast.makeText(this,getString(R.string.low_memory_str),Toast.LENGTH_LONG).show();
            finish();
        }
        mainLayout=(RelativeLayout) findViewById(R.id.mainRL);
        mainLayout.setBackgroundColor(Color.WHITE);
        app_state=0;
        colorLayout=(RelativeLayout) findViewById(R.id.colorRL);
        pictLayout=(RelativeLayout) findViewById(R.id.pictRL);
        savepictLayout=(RelativeLayout) findViewById(R.id.savepictRL);
        mColorGrid=(GridView)findViewById(R.id.colorView);
        mColorGrid.setBackgroundColor(Color.GRAY);
        mColorGrid.setOnItemClickListener(this);
        mHSCroll=(HorizontalScrollView)findViewById(R.id.scrollView1);

        mPictGrid=(GridView)findViewById(R.id.pictView);
        mPictGrid.setBackgroundColor(Color.GRAY);
        mPictGrid.setOnItemClickListener(this);
        mSavePictGrid=(GridView)findViewById(R.id.savepictView);
        mSavePictGrid.setBackgroundColor(Color.GRAY);
        mSavePictGrid.setOnItemClickListener(this);
        mSavePictGrid.setOnItemLongClickListener(this);

        topToolbar=(RelativeLayout) findViewById(R.id.topToolbar);
        bottomToolbar=(RelativeLayout) findViewById(R.id.bottomToolbar);
        colorToolbar=(RelativeLayout) findViewById(R.id.colorToolbar);

        btn_col[0]=(ImageButton)findViewById(R.id.btn_col2);
        btn_col[0].setOnClickListener(this);
        btn_col[1]=(ImageButton)findViewById(R.id.btn_col3);
        btn_col[1].setOnClickListener(this);
        btn_col[2]=(ImageButton)findViewById(R.id.btn_col4);
        btn_col[2].setOnClickListener(this);
        btn_col[3]=(ImageButton)findViewById(R.id.btn_col5);
        btn_col[3].setOnClickListener(this);
        btn_col[4]=(ImageButton)findViewById(R.id.btn_col6);
        btn_col[4].setOnClickListener(this);
        btn_col[5]=(ImageButton)findViewById(R.id.btn_col7);
        btn_col[5].setOnClickListener(this);
        btn_col[6]=(ImageButton)findViewById(R.id.btn_col8);
        btn_col[6].setOnClickListener(this);
        btn_col[7]=(ImageButton)findViewById(R.id.btn_col9);
        btn_col[7].setOnClickListener(this);
        btn_col[8]=(ImageButton)findViewById(R.id.btn_col10);
        btn_col[8].setOnClickListener(this);
        btn_col[9]=(ImageButton)findViewById(R.id.btn_col11);
        btn_col[9].setOnClickListener(this);
        btn_col[10]=(ImageButton)findViewById(R.id.btn_col12);
        btn_col[10].setOnClickListener(this);
        btn_col[11]=(ImageButton)findViewById(R.id.btn_col13);
        btn_col[11].setOnClickListener(this);
        btn_col[12]=(ImageButton)findViewById(R.id.btn_col14);
        btn_col[12].setOnClickListener(this);
        btn_col[13]=(ImageButton)findViewById(R.id.btn_col15);
        btn_col[13].setOnClickListener(this);
        btn_col[14]=(ImageButton)findViewById(R.id.btn_col16);
        btn_col[14].setOnClickListener(this);
        btn_col[15]=(ImageButton)findViewById(R.id.btn_col17);
        btn_col[15].setOnClickListener(this);
        btn_col[16]=(ImageButton)findViewById(R.id.btn_col18);
        btn_col[16].setOnClickListener(this);
        btn_col[17]=(ImageButton)findViewById(R.id.btn_col1);
        btn_col[17].setOnClickListener(this);

        btn_menu=(ImageButton)findViewById(R.id.btn_menu);
        btn_menu.setOnClickListener(this);
        btn_cancel=(ImageButton)findViewById(R.id.btn_cancel);
        btn_cancel.setOnClickListener(this);
        btn_zoom= (ImageButton)findViewById(R.id.btn_zoom);
        btn_zoom.setOnClickListener(this);
        btn_pick=(ImageButton)findViewById(R.id.btn_pick);
        btn_pick.setOnClickListener(this);
        btn_finger=(ImageButton)findViewById(R.id.btn_finger);
        btn_finger.setOnClickListener(this);

        mView=new ColorBookView(this);
        mView.btn_zoom=btn_zoom;
        mView.btn_cancel=btn_cancel;
        imageLayout =(RelativeLayout) findViewById(R.id.imageLayout);
        imageLayout.addView(mView);

        // Empties the picture list before util.MakeList refills it below, so the list never holds
        // entries left from an earlier run.
        mView.PictID.clear();
        try
        {
            InputStream is = getResources().openRawResource(R.drawable.btn_spen);
            // The fill marker is scaled to the same 24dp square as the swatch bitmaps, so drawing
            // it at 0,0 covers the whole swatch.
            btn_fill_bmp = Bitmap.createScaledBitmap(BitmapFactory.decodeStream(is),(int)util.convertDpToPixel(24),(int)util.convertDpToPixel(24), false);
            is.close();

            // Only swatches 0 to 16 get bitmaps. btn_bmp[17] stays null, so SetImageButtonColor
            // skips index 17 and the palette button keeps its layout image.
            for (int i = 0; i < 17; i++) {btn_bmp[i] = null;}
            for (int i = 0; i < 17; i++)
            {
                btn_bmp[i] = Bitmap.createBitmap((int) util.convertDpToPixel(24),(int) util.convertDpToPixel(24), Bitmap.Config.ARGB_8888);
                SetImageButtonColor(this,i, 0);
            }
        }
        catch(Exception | OutOfMemoryError oome)
        {
            // A decode or allocation failure leaves some swatch bitmaps null. SetImageButtonColor
            // skips a null entry, so those swatches just keep their layout images.
            Toast.makeText(this,getString(R.string.low_memory_str),Toast.LENGTH_LONG).show();
            System.gc();
        }

        // Simulates a tap on the first swatch so it is drawn as selected and its color becomes the
        // paint color. onClick acts only when mView.paint_fg is set.
        onClick(btn_col[0]);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        initIconMenu(this);

        util.MakeList(mView);
        // The bonus flag survives restarts in shared preferences. BonusDialog is the only place in
        // this file that sets it.
        mView.bonus_fg=mPreferences.getBoolean("bonus_fg",false);

        if (mView.bonus_fg)
        {
            // With the bonus unlocked, the bonus pictures are appended and the start picture is
            // drawn from the whole list.
            util.AddBonusList(mView);
            mView.OpenPicture(new Random().nextInt(mView.PictID.size()));
        }
        else
        {
            int bncnt;
            // Without the bonus, a placeholder "b00" entry is inserted at index 20, or at the end
            // when there are fewer than 20 pictures. onItemClick treats position 20 as the bonus
            // offer.
            if (mView.PictID.size()>20) bncnt=20; else bncnt=mView.PictID.size();
            mView.PictID.add(bncnt,"b00");
            // The random start picture is chosen from 1..size-1 past the bonus entry, so index 0
            // and "b00" are never chosen here. With 21 entries, nextInt(19)+1 gives 1..19.
            int start=new Random().nextInt(mView.PictID.size()-2)+1;
            // Shifting values at or past bncnt by one skips the placeholder. With 30 pictures the
            // list has 31 entries and b00 sits at 20, so nextInt(29)+1 gives 1 to 29; a draw of 20
            // opens 21 and a draw of 29 opens 30.
            mView.OpenPicture(start<bncnt ? start : start+1);
        }
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        // Stays "0" when the package lookup fails, so AdsRunnable always gets a version string.
        String v="0";
        try
        {
            PackageInfo pkg_info = getPackageManager().getPackageInfo(this.getPackageName(), 0);
            v =pkg_info.versionName;
        } catch (PackageManager.NameNotFoundException e1) {e1.printStackTrace();}

        // The ad choice is reused for 10,000,000 ms, about 2.8 hours, after ad_time. Past that,
        // AdsRunnable runs with the app version; otherwise the stored ad_param is applied without
        // being stored again. If no ad_param is stored, "NO" fails to parse and onSelectAd picks a
        // random ad. Both run off the UI thread because onSelectAd sleeps.
        if (System.currentTimeMillis()-mPreferences.getLong("ad_time",0)>10000000L)
            new Thread(new AdsRunnable(mainContext, this, v)).start(); else
            new Thread(new Runnable()
            {
                public void run()
                {
                    onSelectAd(mPreferences.getString("ad_param","NO"),false);
                }
            }).start();
    }
    int current_visible_item,last_visible_item;
    /**
     * Counts launches in preferences and opens RateActivity on every 15th (15, 30, 45 and so on)
     * unless util.key_never has been set. commit() writes synchronously, so the count is stored
     * before the check.
     */
    public void RateDialog()
    {
        start_cnt=mPreferences.getInt(util.key_start_cnt, 0);
        start_cnt++;
        SharedPreferences.Editor editor = mPreferences.edit();
        editor.putInt(util.key_start_cnt, start_cnt);
        editor.commit();
        if (start_cnt%15==0 && !mPreferences.getBoolean(util.key_never,false))
            startActivity(new Intent(this, RateActivity.class));
    }
    /**
     * Builds the main menu once. Its ids 1 to 5 are select picture, open saved, save, rate and
     * exit. Its click handler runs each time the menu is shown from onKeyDown or btn_menu.
     */
    private void initIconMenu(Context c)
    {
        Resources res = getResources();
        iconContextMenu = new IconContextMenu(this, CONTEXT_MENU_ID);
        iconContextMenu.addItem(res, res.getString(R.string.select_image), R.drawable.btn_new, 1);
        iconContextMenu.addItem(res, res.getString(R.string.open_saved), R.drawable.btn_opensave, 2);
        iconContextMenu.addItem(res, res.getString(R.string.save_image), R.drawable.btn_save, 3);
        iconContextMenu.addItem(res, res.getString(R.string.rate_app), R.drawable.btn_rate, 4);
        iconContextMenu.addItem(res, res.getString(R.string.exit), R.drawable.btn_exit, 5);

        iconContextMenu.setOnClickListener(new IconContextMenu.IconContextMenuOnClickListener()
        {
            public void onClick(int menuId)
            {
                // Both grid adapters are dropped first so their thumbnails can be freed before any
                // new screen builds its own.
                mSavePictGrid.setAdapter(null);
                mPictGrid.setAdapter(null);
                // Every choice except Save (3) recycles and drops the paint buffer. Save keeps it
                // because SaveImage compresses mView.mPaintBmp to the PNG.
                if (menuId != 3)
                {
                    if (mView.mPaintBmp != null) mView.mPaintBmp.recycle();
                    mView.mPaintBmp = null;
                }

                switch (menuId)
                {
                    case 1:
                        SetActiveLayout(2);
                        mPictGrid.setAdapter(new ImageAdapter(c, 1));
                        break;
                    case 2:
                        SetActiveLayout(3);
                        mSavePictGrid.setAdapter(new ImageAdapter(c, 0));
                        break;
                    case 3:
                        SaveImage(mainContext);
                        break;
                    case 4:
                        try {
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.rate_link))));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    case 5:
                        // The cancel (undo) button is visible only while mView.actions holds
                        // entries, so exiting with undoable work asks to save first.
                        if (btn_cancel.getVisibility() == View.VISIBLE) SaveDialog(); else finish();
                        break;
                }
            }
        });
    }
    /**
     * Both buttons end the activity. Yes saves first, and setCancelable(false) means Back cannot
     * dismiss the dialog without a choice.
     */
    public void SaveDialog()
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getString(R.string.save_image_ask));
        builder.setCancelable(false).setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int id)
            {
                SaveImage(mainContext);
                finish();
                dialog.cancel();
            }
        });
        builder.setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int id)
            {
                finish();
                dialog.cancel();
            }
        });
        builder.create().show();
    }
    protected void onResume()
    {
        super.onResume();
        // onPause drops the picture grid adapter on screen 2, so it is rebuilt here when returning
        // to that screen.
        if (app_state==2) mPictGrid.setAdapter(new ImageAdapter(mView.getContext(),1));
        if (mView!=null)
        {
            // Redraw is turned back on after onPause turned it off.
            mView.redraw_fg=true;
            mView.invalidate();
        }
    }
    protected void onPause()
    {

        // Stops redrawing, removes any pending RedrawRunnable and frees the paint buffer while the
        // activity is not visible. onResume turns redraw back on and invalidates.
        mView.redraw_fg=false;
        mView.mHandler.removeCallbacks(mView.RedrawRunnable);
        if (mView.mPaintBmp!=null)
        {
            mView.mPaintBmp.recycle();
            mView.mPaintBmp=null;
        }

        // Only the picture chooser grid is dropped here. The saved-pictures grid keeps its adapter
        // while paused.
        if (app_state==2)
        {
            mPictGrid.setAdapter(null);
            System.gc();
        }
        super.onPause();
    }
    public void onBackPressed()
    {
        // Off the painting screen, Back returns to painting. On it, the first press shows a toast
        // and only a second press within about 3 seconds exits, through SaveDialog when undo
        // history exists.
        if (app_state==0)
        {
            if (back_twice)
            {
                if (btn_cancel.getVisibility()== View.VISIBLE) SaveDialog(); else
                    super.onBackPressed();
            } else
            {
                back_twice=true;
                Toast.makeText(this,getString(R.string.exit_ask),Toast.LENGTH_SHORT).show();
            }
            // Each press starts its own timer thread, and any thread ending clears back_twice.
            new Thread(new Runnable()
            {
                public void run()
                {
                    try
                    {
                        Thread.sleep(3000);
                        back_twice=false;
                    }catch(InterruptedException e) {}
                }
            }).start();
        } else
            SetActiveLayout(0);
    }
    /**
     * Writes the int as 4 bytes, most significant first. Example: 0x11223344 is written as 0x11,
     * 0x22, 0x33, 0x44. The masked value is shifted down and cast to byte, so only its low 8 bits
     * are written.
     */
    void writeInteger(FileOutputStream fos, int number) throws IOException
    {
        byte wrbyte=(byte) ((number & 0xFF000000) >> Byte.SIZE*3);
        fos.write(wrbyte);
        wrbyte=(byte) ((number & 0x00FF0000) >> Byte.SIZE*2);
        fos.write(wrbyte);
        wrbyte=(byte) ((number & 0x0000FF00) >> Byte.SIZE*1);
        fos.write(wrbyte);
        wrbyte=(byte) ((number & 0x000000FF));
        fos.write(wrbyte);
    }
    /**
     * Reads 4 bytes, most significant first, and rebuilds the int that writeInteger wrote. Each
     * byte lands in its own 8-bit slot, so adding them equals OR-ing them. Example: FF 00 00 00
     * gives 255<<24, which overflows to 0xFF000000 (-16777216) as an int, so colors with full
     * alpha come back as the same value.
     */
    int readInteger(FileInputStream fis) throws IOException
    {
        int rb,res=0;
        rb = fis.read();
        res+=rb<<Byte.SIZE*3;
        rb = fis.read();
        res+=rb<<Byte.SIZE*2;
        rb = fis.read();
        res+=rb<<Byte.SIZE;
        rb = fis.read();
        res+=rb;
        return res;
    }
    /**
     * Writes two files named after mView.image_name in util.SAVED_FOLDER: a PNG of the painted
     * buffer, and a ".cl" file. The ".cl" file holds 5 ints per shape, in order: color, Xpos,
     * Ypos, type, shine_fg. paintImage reads them back in that same order.
     */
    public void SaveImage(Context c)
    {
        // Redraw is paused while the buffer is written and turned back on at the end.
        mView.redraw_fg=false;
        // The shapes are rendered into mView.mPaintBmp, which is then compressed to the PNG.
        mView.DrawOnBuffer();

        // Nothing is written when the buffer is missing or already recycled, but redraw is still
        // restored below.
        if (mView.mPaintBmp!=null && !mView.mPaintBmp.isRecycled())
        {
            try
            {
                String newfile = Environment.getExternalStorageDirectory() + File.separator + util.SAVED_FOLDER;
                String newfilecl = Environment.getExternalStorageDirectory() + File.separator + util.SAVED_FOLDER;

                // mkdir just returns false when the folder already exists, so repeated saves reuse
                // it.
                File subdir = new File(newfile);
                subdir.mkdir();
                // Both files share one base name, so the .cl file can be found from a PNG path by
                // swapping the last three characters, as the delete handlers and onItemClick do.
                newfile= newfile + File.separator + mView.image_name+".png";
                newfilecl= newfilecl + File.separator + mView.image_name+".cl";
                FileOutputStream fos = new FileOutputStream(newfile);
                // PNG is lossless, so the quality argument 100 does not change the output.
                mView.mPaintBmp.compress(Bitmap.CompressFormat.PNG,100, fos);
                fos.flush();
                fos.close();

                FileOutputStream fos1 = new FileOutputStream(newfilecl);

                // Records carry no count or header. The reader uses its own shape count to decide
                // how many 5-int records to read, so the file only lines up with a picture that
                // has the same number of shapes.
                for (int i=0; i<mView.shape.size(); i++)
                {
                    writeInteger(fos1, mView.shape.get(i).color);
                    writeInteger(fos1, mView.shape.get(i).Xpos);
                    writeInteger(fos1, mView.shape.get(i).Ypos);
                    writeInteger(fos1, mView.shape.get(i).type);
                    writeInteger(fos1, mView.shape.get(i).shine_fg);
                }
                fos1.flush();
                fos1.close();

                // On success the toast shows the full path of the PNG.
                Toast.makeText(c,newfile,Toast.LENGTH_SHORT).show();
            } catch (IOException e)
            {
                Toast.makeText(c,mainContext.getString(R.string.error_save_str),Toast.LENGTH_LONG).show();
                e.printStackTrace();
            }catch (NullPointerException npe)
            {
                npe.printStackTrace();
            }
        }
        mView.redraw_fg=true;
        mView.invalidate();
    }
    /**
     * Paints the swatch bitmap with color_set[img_btn]. Style 1 also draws the fill marker to show
     * the swatch is selected, and style 0 gives a plain swatch. A null bitmap, such as index 17 or
     * one that failed to allocate, leaves the button as it is.
     */
    public void SetImageButtonColor(Context c, int img_btn, int style)
    {
        if (btn_bmp[img_btn] != null)
        {
            Canvas canvas = new Canvas(btn_bmp[img_btn]);
            canvas.drawColor(mView.color_set[img_btn]);
            if (style == 1) canvas.drawBitmap(btn_fill_bmp, 0, 0, null);
            btn_col[img_btn].setScaleType(ImageView.ScaleType.CENTER);
            btn_col[img_btn].setImageBitmap(btn_bmp[img_btn]);
        }
    }
    /**
     * Hides every panel and then shows only the ones for the new state. State 0, and any value
     * other than 1 to 3, shows the painting screen: both toolbars, the image and the color bar.
     */
    public void SetActiveLayout(int state)
    {
        app_state=state;
        topToolbar.setVisibility(View.GONE);
        bottomToolbar.setVisibility(View.GONE);
        imageLayout.setVisibility(View.GONE);
        colorLayout.setVisibility(View.GONE);
        pictLayout.setVisibility(View.GONE);
        savepictLayout.setVisibility(View.GONE);
        colorToolbar.setVisibility(View.GONE);
        switch (app_state)
        {
            case 1:  colorLayout.setVisibility(View.VISIBLE); break;
            case 2:  pictLayout.setVisibility(View.VISIBLE);  break;
            case 3:  savepictLayout.setVisibility(View.VISIBLE);  break;
            default: topToolbar.setVisibility(View.VISIBLE);
                bottomToolbar.setVisibility(View.VISIBLE);
                imageLayout.setVisibility(View.VISIBLE);
                colorToolbar.setVisibility(View.VISIBLE);
                break;
        }
    }
    /**
     * Shows the tool menu for btn_finger. Fill, gradient and shine set mView.fill_type to 0, 1 and
     * 2 and turn finger painting off. Pen turns finger painting on and leaves fill_type as it was.
     * The button icon changes to match the tool.
     */
    void ActionIconMenu()
    {
        try
        {
            Resources res =mainContext.getResources();
            IconContextMenu ImageMenu = new IconContextMenu(this, 2);
            ImageMenu.addItem(res, res.getString(R.string.menu_fill), R.drawable.mn_fill, 1);
            ImageMenu.addItem(res, res.getString(R.string.menu_grad), R.drawable.mn_grad, 2);
            ImageMenu.addItem(res, res.getString(R.string.menu_pen), R.drawable.mn_pen, 3);
            ImageMenu.addItem(res, res.getString(R.string.menu_shine), R.drawable.mns_shine, 4);

            ImageMenu.setOnClickListener(new IconContextMenu.IconContextMenuOnClickListener()
            {
                public void onClick(int menuId)
                {
                    switch (menuId)
                    {
                        case 1:
                            btn_finger.setImageResource(R.drawable.mns_fill);
                            mView.fill_type=0;
                            mView.finger_fg=false;
                            break;
                        case 2:
                            btn_finger.setImageResource(R.drawable.mns_grad);
                            mView.fill_type=1;
                            mView.finger_fg=false;
                            break;
                        case 3:
                            btn_finger.setImageResource(R.drawable.mns_pen);
                            mView.finger_fg=true;
                            break;

                        case 4:
                            btn_finger.setImageResource(R.drawable.mns_shine);
                            mView.fill_type=2;
                            mView.finger_fg=false;
                            break;
                    }
                }
            });
            ImageMenu.createMenu(getString(R.string.menu_title)).show();
        } catch (Exception e1)
        {
        }
    }
    public void onClick(View v)
    {
        // No button on the painting screen responds while mView.paint_fg is clear.
        if (mView.paint_fg)
        {
            if (v == btn_menu) iconContextMenu.createMenu(getString(R.string.menu_title)).show();
            if (v == btn_finger) ActionIconMenu();

            if (v == btn_pick)
            {
                // A confirmed custom color is pushed onto the front of the swatch list as the new
                // current color.
                clDialog dialog = new clDialog(this, mView.mPaintColor, new OnColorListener()
                {
                    public void onCancel(clDialog dialog) {}
                    public void onOk(clDialog dialog, int color)
                    {
                        mHSCroll.scrollTo(0, 0);
                        // Shifts color_set[0..15] into [1..16]: the old last swatch color is
                        // dropped and slot 0 takes the new color. The bar is scrolled to its start
                        // so the new first swatch is in view.
                        for (int i = 15; i >= 0; i--) {mView.color_set[i + 1] = mView.color_set[i];}
                        mView.color_set[0] = color;
                        // Swatches 1 to 16 are redrawn plain and swatch 0 with the marker, so the
                        // new color shows as selected.
                        for (int i = 1; i < 17; i++) {SetImageButtonColor(mainContext, i, 0);}
                        SetImageButtonColor(mainContext, 0, 1);
                        mView.mPaintColor = color;
                        mView.invalidate();
                    }
                });
                dialog.show();
            }

            if (v == btn_cancel)
            {
                if (mView.paint_fg)
                {
                    // Undoes the entry at position 0 of mView.actions. A non-negative index
                    // restores that shape's saved color, type, position and shine and rebuilds its
                    // shader. A negative index marks a finger stroke, and the newest finger shape
                    // is removed.
                    if (mView.actions.size() > 0)
                    {
                        int i=mView.actions.get(0).index ;
                        if (i>=0)
                        {
                            drawElement el = mView.shape.get(i);
                            el.color = mView.actions.get(0).color;
                            el.type = mView.actions.get(0).type;
                            el.Xpos = mView.actions.get(0).x;
                            el.Ypos = mView.actions.get(0).y;
                            el.shine_fg = mView.actions.get(0).shine;
                            el.SetShader();
                        }
                        else
                        {
                            int index = mView.finger_shape.size();
                            if (index > 0) mView.finger_shape.remove(index - 1);
                        }

                        mView.actions.remove(0);
                        // Hiding the button when the list empties keeps its visibility matched to
                        // whether undo is possible, which the exit and Back paths rely on.
                        if (mView.actions.size() == 0) btn_cancel.setVisibility(View.INVISIBLE);
                        mView.DrawOnBuffer();
                        mView.invalidate();
                    }
                }
            }

            // The last color button opens the palette grid of util.colTB in 6 columns. onItemClick
            // then applies the chosen color.
            if (v==btn_col[17])
            {
                SetActiveLayout(1);
                mColorGrid.setHorizontalSpacing(20);
                mColorGrid.setVerticalSpacing(20);
                mColorGrid.setPadding(20, 20, 20, 20);
                mColorGrid.setNumColumns(6);
                mColorGrid.setAdapter(new ColorAdapter(this));
            }
            // Marks the tapped swatch with the fill marker, makes its color the paint color and
            // redraws the other 16 plain. Index 17 is outside this loop because it opens the
            // palette.
            for (int i = 0; i < 17; i++)
            {
                if (v == btn_col[i])
                {
                    SetImageButtonColor(this, i, 1);
                    mView.mPaintColor = mView.color_set[i];
                    for (int j = 0; j < 17; j++)
                        if (j != i)
                            SetImageButtonColor(this, j, 0);
                }
            }
            if (v == btn_zoom)
            {
                // When zoom has been used, the button resets to the centered view. Otherwise it
                // doubles the zoom around the screen center. A doubling past 8 times min_zoom
                // resets instead, so from min_zoom the button steps to 2x, 4x and 8x and then
                // back.
                if (mView.zoom_used)
                {
                    mView.zoom_used = false;
                    mView.SetCenter();
                }
                else
                {
                    float zoom2 = mView.zoom * 2;
                    if (zoom2 > mView.min_zoom * 8)
                        mView.SetCenter(); else
                    {
                        float x = mView.mWidth / 2, y = mView.mHeight / 2;
                        // Finds the bitmap point under the screen center at the current zoom, then
                        // sets the new offset so the same point stays under the center at the
                        // doubled zoom. Example: width 400, Xposbmp 0, Xposdis 0, zoom 1 gives
                        // scaleX 200, so at zoom 2 Xposbmp becomes 200-200/2 = 100.
                        float scaleX = mView.Xposbmp + (x - mView.Xposdis) / mView.zoom;
                        float scaleY = mView.Yposbmp + (y - mView.Yposdis) / mView.zoom;
                        mView.Xposbmp = scaleX - x / zoom2;
                        mView.Yposbmp = scaleY - y / zoom2;
                        // Offsets are clamped at 0 so the view does not start left of or above the
                        // bitmap's origin.
                        if (mView.Xposbmp < 0) mView.Xposbmp = 0;
                        if (mView.Yposbmp < 0) mView.Yposbmp = 0;
                        mView.zoom = zoom2;
                    }
                }
                mView.SetZoomBtn();
                mView.invalidate();
            }
        }
    }
    /**
     * A long press applies only to the saved-pictures grid. Its menu offers edit, share and
     * delete. The event is always reported as consumed, so no normal click follows.
     */
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id)
    {
        if (view.getParent()== mSavePictGrid)
        {
            try {
                Resources res = mainContext.getResources();
                IconContextMenu ImageMenu = new IconContextMenu(this, 2);
                ImageMenu.addItem(res, res.getString(R.string.open_image), R.drawable.image_open, 1);
                ImageMenu.addItem(res, res.getString(R.string.send_image), R.drawable.image_send, 2);
                ImageMenu.addItem(res, res.getString(R.string.delete_image), R.drawable.image_delete, 3);
                ImageMenu.setOnClickListener(new IconContextMenu.IconContextMenuOnClickListener() {
                    public void onClick(int menuId) {
                        switch (menuId) {
                            case 1:
                                // Edit reloads the source picture and its saved shapes through
                                // openColored. The undo list is not cleared here, unlike the edit
                                // path in onItemClick.
                                if (mView.mPaintBmp != null) mView.mPaintBmp.recycle();
                                mPictGrid.setAdapter(null);
                                System.gc();
                                openColored(position);
                                SetActiveLayout(0);
                                break;
                            case 2:
                                // Shares the saved PNG through an ACTION_SEND intent with a file
                                // Uri and an image/png type.
                                File df = new File(mView.SavePictID.get(position));
                                Uri uriToImage = Uri.fromFile(df);
                                Intent shareIntent = new Intent();
                                shareIntent.setAction(Intent.ACTION_SEND);
                                shareIntent.putExtra(Intent.EXTRA_STREAM, uriToImage);
                                shareIntent.setType("image/png");
                                startActivity(shareIntent);
                                break;
                            case 3:
                                AlertDialog.Builder builder = new AlertDialog.Builder(mainContext);
                                builder.setMessage(getString(R.string.delete_image_ask));
                                builder.setCancelable(false).setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        File df = new File(mView.SavePictID.get(position));
                                        df.delete();
                                        // Dropping the last three characters ("png") and adding
                                        // "cl" gives the shape file beside the PNG. For example,
                                        // "a_1.png" becomes "a_1.cl". Both files are deleted and
                                        // the grid is rebuilt from the folder.
                                        int end = mView.SavePictID.get(position).length() - 3;
                                        String fname = mView.SavePictID.get(position).substring(0, end) + "cl";
                                        File df1 = new File(fname);
                                        df1.delete();
                                        mColorGrid.setAdapter(null);
                                        System.gc();
                                        mSavePictGrid.setAdapter(new ImageAdapter(mainContext, 0));
                                        dialog.cancel();
                                    }
                                });
                                builder.setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.cancel();
                                    }
                                });
                                builder.create().show();
                                break;
                        }
                    }
                });
                ImageMenu.createMenu(getString(R.string.menu_title)).show();
            } catch (Exception e1)
            {
            }
        }
        return true;
    }
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        // A palette pick pushes util.colTB[position] onto the front of the swatches, as the color
        // dialog does, then drops the palette adapter and returns to painting.
        if (view.getParent()==  mColorGrid)
        {
            mHSCroll.scrollTo(0, 0);
            int color= util.colTB[position];
            for (int i=15; i>=0; i--) {mView.color_set[i+1]= mView.color_set[i];}
            mView.color_set[0]=color;
            for (int i = 1; i<17; i++) {SetImageButtonColor(this, i, 0);}

            mColorGrid.setAdapter(null);
            System.gc();

            SetImageButtonColor(this,0,1);
            mView.mPaintColor=color;
            mView.invalidate();
            SetActiveLayout(0);
        }

        if (view.getParent()== mPictGrid)
        {
            // Without the bonus, position 20 is the "b00" placeholder added in onCreate, so it
            // opens the bonus offer instead of a picture.
            if (!mView.bonus_fg && position==20) BonusDialog();
            else
            {
                // The paint buffer and saved-grid adapter are released before OpenPicture loads
                // the chosen picture.
                if (mView.mPaintBmp != null) mView.mPaintBmp.recycle();
                mView.mPaintBmp=null;

                mSavePictGrid.setAdapter(null);
                System.gc();

                mView.OpenPicture(position);
                SetActiveLayout(0);
            }
        }

        if (view.getParent()==mSavePictGrid)
        {
            try {
                String fname = mView.SavePictID.get(position);
                // The menu offers Edit only when the matching .cl file exists, since editing needs
                // the shape data.
                String param_file = fname.substring(0, fname.length() - 3) + "cl";
                boolean fileExists=new File(param_file).isFile();
                Resources res = mainContext.getResources();
                IconContextMenu ImageMenu = new IconContextMenu(this, 2);
                ImageMenu.addItem(res, res.getString(R.string.open_image), R.drawable.image_open, 1);
                if (fileExists)
                ImageMenu.addItem(res, res.getString(R.string.edit_image), R.drawable.image_edit, 2);
                ImageMenu.addItem(res, res.getString(R.string.send_image), R.drawable.image_send, 3);
                ImageMenu.addItem(res, res.getString(R.string.delete_image), R.drawable.image_delete, 4);
                ImageMenu.setOnClickListener(new IconContextMenu.IconContextMenuOnClickListener() {
                    public void onClick(int menuId) {
                        switch (menuId) {
                            case 1:
                                if (mView.mPaintBmp != null) mView.mPaintBmp.recycle();
                                mPictGrid.setAdapter(null);
                                System.gc();
                                // Open shows the saved PNG by path in ShowActivity, without
                                // changing the current painting.
                                Intent i = new Intent(MainActivity.this, ShowActivity.class);
                                i.putExtra(util.show_file, mView.SavePictID.get(position));
                                startActivity(i);
                                break;
                            case 2:
                                // Edit clears the undo history and hides the cancel button before
                                // loading, so undo cannot act on the picture that was shown
                                // before.
                                mView.actions.clear();
                                btn_cancel.setVisibility(View.INVISIBLE);
                                if (mView.mPaintBmp != null) mView.mPaintBmp.recycle();
                                mPictGrid.setAdapter(null);
                                System.gc();
                                openColored(position);
                                SetActiveLayout(0);
                                break;
                            case 3:
                                File df = new File(mView.SavePictID.get(position));
                                Uri uriToImage = Uri.fromFile(df);
                                Intent shareIntent = new Intent();
                                shareIntent.setAction(Intent.ACTION_SEND);
                                shareIntent.putExtra(Intent.EXTRA_STREAM, uriToImage);
                                shareIntent.setType("image/png");
                                startActivity(shareIntent);
                                break;
                            case 4:
                                AlertDialog.Builder builder = new AlertDialog.Builder(mainContext);
                                builder.setMessage(getString(R.string.delete_image_ask));
                                builder.setCancelable(false).setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        File df = new File(mView.SavePictID.get(position));
                                        df.delete();
                                        int end = mView.SavePictID.get(position).length() - 3;
                                        String fname = mView.SavePictID.get(position).substring(0, end) + "cl";
                                        File df1 = new File(fname);
                                        df1.delete();
                                        mColorGrid.setAdapter(null);
                                        System.gc();
                                        mSavePictGrid.setAdapter(new ImageAdapter(mainContext, 0));
                                        dialog.cancel();
                                    }
                                });
                                builder.setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.cancel();
                                    }
                                });
                                builder.create().show();
                                break;
                        }
                    }
                });
                ImageMenu.createMenu(getString(R.string.menu_title)).show();
            } catch (Exception e1)
            {
            }
        }
    }
    /**
     * Takes a saved path such as ".../name_3.png". The text between the last '/' and the last '_'
     * ("name") selects the base picture by its PictID entry, the path with ".cl" replacing the
     * extension supplies the shape colors, and "name_3" becomes the name used by the next save.
     * When the base name is not in PictID, the current picture stays open.
     */
    private void openColored(int id)
    {
        String fname=mView.SavePictID.get(id);
        int start=fname.lastIndexOf("/")+1;
        int end= fname.lastIndexOf("_");
        int end2=fname.lastIndexOf(".");
        // start>0 requires a '/' in the path, and end>start requires an '_' inside the file name.
        // When the file name has no '_', the picture lookup is skipped.
        if (start>0 && end>start)
        {
            String img=fname.substring(start,end);
            int open_img = mView.PictID.indexOf(img);
            if (open_img != -1) mView.OpenPicture(open_img);
        }

        if (end2>0)
        {
            String cl_img=fname.substring(0,end2);
            // Runs after OpenPicture because paintImage writes into whatever mView.shape holds at
            // that moment.
            paintImage(cl_img+".cl");
        }

        if (start>0 && end2>0)
        mView.image_name=fname.substring(start,end2);
    }
    /**
     * Overwrites color, position, type and shine of every current shape with 5 ints each from the
     * file, in SaveImage's order. Any exception, including a missing file, is swallowed, and
     * shapes read before the failure keep their new values.
     */
    public void paintImage(String fname)
    {
        try
        {
            FileInputStream fis=new FileInputStream(fname);
            for (int i=0; i<mView.shape.size(); i++)
            {
                mView.shape.get(i).color= readInteger(fis);
                mView.shape.get(i).Xpos=readInteger(fis);
                mView.shape.get(i).Ypos=readInteger(fis);
                mView.shape.get(i).type= readInteger(fis);
                mView.shape.get(i).shine_fg= readInteger(fis);
            }
            fis.close();
        }catch (Exception e)
        {
        }
    }
    /**
     * Rate-to-unlock offer. With a network connection, the bonus is stored, the placeholder at
     * index 20 is removed and the bonus pictures are appended. The rate page opens in either case.
     */
    public void BonusDialog()
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getString(R.string.bonus_text));
        builder.setCancelable(false).setPositiveButton(getString(R.string.bonus_rate), new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int id)
            {
                if (CheckConnectivity())
                {
                    mView.bonus_fg=true;
                    SharedPreferences.Editor editor = mPreferences.edit();
                    editor.putBoolean("bonus_fg",mView.bonus_fg);
                    editor.commit();
                    mSavePictGrid.setAdapter(null);
                    System.gc();
                    mView.PictID.remove(20);
                    util.AddBonusList(mView);
                }
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.rate_link))));
                dialog.cancel();
            }
        });
        builder.setNegativeButton(getString(R.string.bonus_later), new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int id)
            {
                dialog.cancel();
            }
        });
        builder.create().show();
    }
    /**
     * Reports whether an active network is connected. If the lookup throws, it returns true, so
     * the bonus can still unlock.
     */
    boolean CheckConnectivity()
    {
        try
        {
        ConnectivityManager connManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = connManager.getActiveNetworkInfo();
        return netInfo != null && netInfo.isConnected();
        } catch (Exception e){e.printStackTrace();}
        return true;
    }
    /**
     * Backs the palette grid with one cell per util.colTB entry. Each cell shows the marker image
     * over its color as background, and getItem returns the position itself.
     */
    public class ColorAdapter extends BaseAdapter
    {

        private Context mContext;

        public ColorAdapter(Context c)
        {
            mContext = c;
        }
        public int getCount()
        {
            return util.colTB.length;
        }
        public Object getItem(int position)
        {
            return position;
        }
        public long getItemId(int position)
        {
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent)
        {
        ImageView imageView;
        // Cells are reused when the grid passes one back, and only the color is reset on reuse.
        if (convertView == null)
        {
            imageView = new ImageView(mContext);
            imageView.setLayoutParams(new GridView.LayoutParams(
            ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
            imageView.setAdjustViewBounds(false);
            imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            imageView.setPadding(2, 2, 2, 2);
        } else
        {
            imageView = (ImageView) convertView;
        }
            int color= util.colTB[position];
            imageView.setBackgroundColor(color);
            imageView.setImageResource(R.drawable.btn_spen);
            return imageView;
        }
    }
    /**
     * Type 0 lists the PNG files in the saved folder into mView.SavePictID. Any other type shows
     * mView.PictID. Thumbnails are loaded through ImageDownloader.
     */
    public class ImageAdapter extends BaseAdapter
    {
        private int type;
        private final ImageDownloader imageDownloader;
        private String dir_name;
        private File dir;
        private File[] FileList;
        public ImageAdapter(Context c, int param)
        {
            imageDownloader = new ImageDownloader(c);
            type = param;
            if (type == 0)
            {
                // SavePictID is cleared and refilled on each construction, so grid positions
                // always index the latest folder listing. A missing or empty folder leaves it
                // empty.
                mView.SavePictID.clear();
                dir_name = Environment.getExternalStorageDirectory() + File.separator + util.SAVED_FOLDER;
                dir = new File(dir_name);
                FileList = dir.listFiles(new FilenameFilter()
                {
                    public boolean accept(File dir, String name)
                    {
                    return name.toLowerCase().endsWith(".png");
                    }
                });
                if (FileList==null || FileList.length==0) return;
                for (File child : FileList)
                {
                    String full_name =dir_name+ File.separator+child.getName();
                    mView.SavePictID.add(full_name);
                }
            }
        }
        public int getCount()
        {
            return type == 0 ? mView.SavePictID.size() : mView.PictID.size();
        }
        public Object getItem(int position)
        {
            return null;
        }
        public long getItemId(int position)
        {
            return 0;
        }
        public View getView(int position, View view, ViewGroup parent)
        {
            ImageView imageView;
            if (view == null)
            {
                imageView = new ImageView(parent.getContext());
                if (type == 0)
                {
                    sampleW =(int) util.convertDpToPixel(90);
                    sampleH =(int) util.convertDpToPixel(120);
                } else
                {
                    // The picture chooser uses two columns with a 3:4 cell. Example: mWidth 720
                    // with 25dp as 50px gives sz 335 and height 335/0.75 = 446. Saved pictures use
                    // a fixed 90 by 120 dp cell.
                    int sz=(mView.mWidth-(int) util.convertDpToPixel(25))/2;
                    sampleW = sz;
                    sampleH = (int) (sz/0.75F);
                }
                imageView.setLayoutParams(new GridView.LayoutParams(sampleW, sampleH));
                imageView.setAdjustViewBounds(false);
                imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                imageView.setPadding(10, 10, 10, 10);
            } else
            {
                imageView = (ImageView) view;
            }
            imageView.setBackgroundColor(Color.WHITE);
            // Saved thumbnails are requested by their full path prefixed with "saved". Picture
            // thumbnails are requested by their PictID entry.
            if (type == 0)
            imageDownloader.download("saved"+mView.SavePictID.get(position) , imageView); else
            imageDownloader.download(mView.PictID.get(position), imageView);
            return imageView;
        }
        public ImageDownloader getImageDownloader()
        {
            return imageDownloader;
        }
    }

    /**
     * Each of the three banner builders adds its view centered in bottomToolbar and sets
     * bottomToolbar to 50dp tall, bottom-aligned and centered. They touch views, so they run on
     * the UI thread through SELECT_AD.
     */
    void InMobi_ADV()
    {

        mIMAdView = new IMAdView(this, 10,"YOUR_INMOBI_APP_ID");
        RelativeLayout.LayoutParams adViewRl = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        adViewRl.addRule(RelativeLayout.CENTER_HORIZONTAL);
        bottomToolbar.addView(mIMAdView, adViewRl);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, (int)util.convertDpToPixel(50));
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        bottomToolbar.setLayoutParams(layoutParams);
        mAdRequest = new IMAdRequest();
        mIMAdView.setIMAdRequest(mAdRequest);
        mIMAdView.loadNewAd(mAdRequest);
        mIMAdView.setIMAdListener(new IMAdListener()
        {
            public void onAdRequestCompleted(IMAdView adView) {}
            public void onAdRequestFailed(IMAdView adView, IMAdRequest.ErrorCode errorCode) {}
            public void onDismissAdScreen(IMAdView adView) {}
            public void onShowAdScreen(IMAdView adView) {}
            public void onLeaveApplication(IMAdView adView) {}
        });
    }
    /**
     * The same listener goes to the AdManager and the banner. When any ad finishes loading, the
     * AdManager's own ad is shown if it reports itself loaded.
     */
    void MobFox_ADV()
    {
        mManager = new AdManager(this, "http://my.mobfox.com/vrequest.php", "YOUR_MOBFOX_PUBLISHER_ID", true);
        mAdView = new com.adsdk.sdk.banner.AdView(this, "http://my.mobfox.com/request.php", "YOUR_MOBFOX_PUBLISHER_ID",true, true);
        com.adsdk.sdk.AdListener mAdListener = new com.adsdk.sdk.AdListener()
        {
            @Override
            public void adShown(com.adsdk.sdk.Ad ad, boolean arg1) {}
            @Override
            public void adLoadSucceeded(com.adsdk.sdk.Ad ad)
            {
                if (mManager != null && mManager.isAdLoaded()) mManager.showAd();
            }
            @Override
            public void adClosed(com.adsdk.sdk.Ad ad, boolean arg1) {}
            @Override
            public void adClicked() {}
            @Override
            public void noAdFound() {}
        };
        mManager.setListener(mAdListener);
        mAdView.setAdListener(mAdListener);
        RelativeLayout.LayoutParams adViewRl = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        adViewRl.addRule(RelativeLayout.CENTER_HORIZONTAL);
        bottomToolbar.addView(mAdView, adViewRl);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, (int)util.convertDpToPixel(50));
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        bottomToolbar.setLayoutParams(layoutParams);
    }
    /**
     * Requests a 320 by 50 banner. Its listener callbacks are empty, so load results do not change
     * the layout.
     */
    void ADMOB_ADV()
    {
        String ADMOB_MEDIA_ID = "YOUR_ADMOB_PUBLISHER_ID";
        adView = new AdView(this,new AdSize(320,50),ADMOB_MEDIA_ID);
        adView.setAdListener(new AdListener()
        {
            public void onDismissScreen(Ad ad) {}
            public void onFailedToReceiveAd(Ad ad, AdRequest.ErrorCode errorCode) {}
            public void onLeaveApplication(Ad ad) {}
            public void onPresentScreen(Ad ad) {}
            public void onReceiveAd(Ad ad) {}
        });
        AdRequest adRequest = new AdRequest();
        adView.loadAd(adRequest);
        RelativeLayout.LayoutParams adViewRl = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        adViewRl.addRule(RelativeLayout.CENTER_HORIZONTAL);
        bottomToolbar.addView(adView, adViewRl);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, (int)util.convertDpToPixel(50));
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        bottomToolbar.setLayoutParams(layoutParams);
    }
    /**
     * Only current_ad values 1 to 3 add a banner. Any other value adds none.
     */
    private void SELECT_AD()
    {
        if (current_ad==1) ADMOB_ADV();
        if (current_ad==2) MobFox_ADV();
        if (current_ad==3) InMobi_ADV();
    }
	@Override
	public void onSelectAd(String adparam, boolean write_fg)
	{
        // A numeric adparam selects the banner, and with write_fg it is stored with the current
        // time for the 10,000,000 ms reuse window checked in onCreate. A value that fails to
        // parse, such as the default "NO", picks 1 to 3 at random and stores nothing.
        try
        {
            current_ad=Integer.parseInt(adparam);
            if (write_fg)
            {
                SharedPreferences.Editor editor = mPreferences.edit();
                editor.putString("ad_param",adparam);
                editor.putLong("ad_time", System.currentTimeMillis());
                editor.commit();
            }
        } catch (Exception e){e.printStackTrace(); current_ad=new Random().nextInt(3)+1;}

        // Sleeps 5 seconds on the calling thread, which is a background thread on the path shown
        // in onCreate. It then posts SELECT_AD to the view's UI thread, because the banner
        // builders change views.
        try {Thread.sleep(5000);}catch (InterruptedException e){}
        mView.post(new Runnable()
        {
            @Override
            public void run()
            {
                SELECT_AD();
            }
        });
	}
}
