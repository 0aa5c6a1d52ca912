/*
 * Shared constants and helpers. The activities use its preference and intent keys, and it holds a
 * static int table, colTB. Its dp and pixel conversions read display metrics through the static
 * context c, and two methods fill a view's picture name list.
 */
package com.cyrelix.birds;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;

public class util 
{	
    public static final String ADKEY_ADMOB = "YOUR_ADMOB_ID";
    public static final String ADKEY_INMOBI = "YOUR_INMOBI_ID";
    public static final String ADKEY_MOBFOX = "YOUR_MOBFOX_ID";
    
    public static String SAVED_FOLDER = "BirdsImages";
    /**
     * Extras key under which ShowActivity reads the image path, so any sender must use the same
     * key.
     */
    static final String show_file = "SHOWFILE";	
    static final String key_start_cnt = "paint_start_count";
    /**
     * Preference key that RateActivity sets to true when the user rates or declines for good.
     */
    static final String key_never = "paint_never_ask_rate";
    
    /**
     * Must be assigned before either conversion runs; both read resources through it, and a null
     * value fails on the first call.
     */
    static Context c;	
    /**
     * Fixed-order int table; because the reference is public, any changed entry is seen by all
     * code that reads it.
     */
    public static int[] colTB = 
    	{
										-52, -103, -154, -205, -256, -3355648, -13210, -13312, -13261, -3368704, -3368653,
										-6724096, -26368, -26317, -3368602, -3381760, -6724045, -10079488, -13159, -26266, -39424, -3381709,
										-6737152, -10092544, -39373, -3394816, -52480, -65536, -3407872, -6750208, -13108, -26215, -39322, -52429,
										-65485, -3407821, -3368551, -3381658, -3394765, -6737101, -6750157, -13434880, -39271, -52378, -65434,
										-3394714, -6723994, -10079437, -26164, -52327, -65383, -3407770, -6737050, -10092493, -39220, -65332,
										-52276, -3381607, -3407719, -6750106, -13057, -26113, -39169, -52225, -65281, -3394663, -3368500, -3381556,
										-3407668, -3394612, -6750055, -6736999, -3381505, -3394561, -3407617, -6750004, -6723943, -10092442,
										-3368449, -6736948, -6736897, -6749953, -10092391, -10079386, -6723892, -6723841, -10092340, -10079284,
										-10079335, -13434829, -3355393, -6710785, -10079233, -10092289, -13434727, -13434778, -6710836, -10066177,
										-10066228, -10066279, -13421671, -13421722, -13421569, -13434625, -13434676, -13421620, -16777063,
										-16777114, -10053121, -13408513, -16776961, -16777012, -16763956, -16777165, -16750849, -16750900,
										-13408564, -16763905, -16764007, -16764058, -6697729, -13395457, -16737793, -10053172, -13408615, -16750951,
										-10040065, -13382401, -16724737, -13395508, -16737844, -16764109, -6697780, -10040116, -13395559, -10053223,
										-16751002, -13408666, -3342337, -6684673, -10027009, -13369345, -16711681, -16724788, -6684724, -10027060,
										-13369396, -16711732, -13382452, -16737895, -10040167, -13382503, -16724839, -13395610, -16737946,
										-16751053, -10027111, -13369447, -16711783, -13382554, -16724890, -16737997, -6684775, -10027162, -13369498,
										-16711834, -13395661, -16751104, -3342388, -6697831, -10040218, -10053274, -13408717, -16764160, -13369549,
										-16711885, -16711936, -16724992, -13382605, -16724941, -10027264, -10027213, -13369600, -13382656,
										-13395712, -16738048, -3342439, -6684826, -10040320, -10040269, -10053325, -13408768, -6684928, -6684877,
										-6697882, -6697984, -6697933, -10053376, -3342490, -3342592, -3342541, -3355495, -10066381, -13421824,
										-3355546, -3355597, -6710938, -6710989, -6711040, -10066432, -1, -3355444, -6710887, -10066330, -11447983,
										-16777215
	    								};
    
    public static float convertDpToPixel(float dp)
    {
	Resources resources = c.getResources();
	DisplayMetrics metrics = resources.getDisplayMetrics();
	// densityDpi divided by 160 gives the scale per dp. At 320 dpi the factor is 2, so 10 dp
	// becomes 20 px; at 240 dpi it is 1.5.
	float px = dp * (metrics.densityDpi / 160f);
	return px;
    }

    public  float convertPixelsToDp(float px)
    {
	Resources resources = c.getResources();
	DisplayMetrics metrics = resources.getDisplayMetrics();
	// Inverse of convertDpToPixel: dividing by the same factor maps 30 px at 240 dpi back to 20
	// dp.
	float dp = px / (metrics.densityDpi / 160f);
	return dp;
    }
    
	/**
	 * Adds the picture names im11 through im50 to mView.PictID one by one in ascending order,
	 * without clearing it first.
	 */
	public static void  MakeList(ColorBookView mView)
	{
		mView.PictID.add("im11");
		mView.PictID.add("im12");
		mView.PictID.add("im13");
		mView.PictID.add("im14");
		mView.PictID.add("im15");
		mView.PictID.add("im16");
		mView.PictID.add("im17");
		mView.PictID.add("im18");
		mView.PictID.add("im19");
		mView.PictID.add("im20");
		mView.PictID.add("im21");
		mView.PictID.add("im22");
		mView.PictID.add("im23");
		mView.PictID.add("im24");
		mView.PictID.add("im25");
		mView.PictID.add("im26");
		mView.PictID.add("im27");
		mView.PictID.add("im28");
		mView.PictID.add("im29");
		mView.PictID.add("im30");
		mView.PictID.add("im31");
		mView.PictID.add("im32");
		mView.PictID.add("im33");
		mView.PictID.add("im34");
		mView.PictID.add("im35");
		mView.PictID.add("im36");
		mView.PictID.add("im37");
		mView.PictID.add("im38");
		mView.PictID.add("im39");
		mView.PictID.add("im40");
		mView.PictID.add("im41");
		mView.PictID.add("im42");
		mView.PictID.add("im43");
		mView.PictID.add("im44");
		mView.PictID.add("im45");
		mView.PictID.add("im46");
		mView.PictID.add("im47");
		mView.PictID.add("im48");
		mView.PictID.add("im49");
		mView.PictID.add("im50");		
	}
	
	/**
	 * Adds the ten names im01 through im10 to mView.PictID in ascending order; it is independent
	 * of MakeList, so either can run without the other.
	 */
	public static void  AddBonusList(ColorBookView mView)
	{
		mView.PictID.add("im01");
		mView.PictID.add("im02");
		mView.PictID.add("im03");
		mView.PictID.add("im04");
		mView.PictID.add("im05");
		
		mView.PictID.add("im06");
		mView.PictID.add("im07");
		mView.PictID.add("im08");
		mView.PictID.add("im09");
		mView.PictID.add("im10");
	}	
}
