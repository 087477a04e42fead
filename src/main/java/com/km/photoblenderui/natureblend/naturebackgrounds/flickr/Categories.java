/*
 * Static lookup tables for the nature-background screens. They hold five integer category codes
 * used as "frame_category" extra values and switch cases, a parallel name array and icon array for
 * each category, and a shared mutable galleryItems list. Each name array matches its icon array by
 * index. FlickrActivity passes both arrays to GalleryAdapter and reads the name at a tapped
 * position to build a search phrase.
 */
package com.km.photoblenderui.natureblend.naturebackgrounds.flickr;

import com.km.photoblenderui.R;
import com.km.photoblenderui.natureblend.naturebackgrounds.model.FrameItem;

import java.util.ArrayList;
import java.util.List;

public class Categories {

	
	/**
	 * The codes are distinct, and 104 is the fallback used when the intent carries no category.
	 */
	public static final int CATEGORY_NATURE = 104;
	public static final int CATEGORY_ANIMAL = 105;
	public static final int CATEGORY_BEACH = 103;
	public static final int CATEGORY_FOREST = 102;
	
	public static final int CATEGORY_WATERFALL = 101;
	
	/**
	 * A shared static list that ImagePagerAdapter reads by page position for width and height. It
	 * therefore needs an entry for every page URL shown.
	 */
	public static List<FrameItem> galleryItems = new ArrayList<FrameItem>();


	/**
	 * Holds nine entries, matching animalIcons one for one. Adding a name requires adding an icon
	 * at the same index.
	 */
	public static String animalNames[] = {"Tiger", "Kangaroo", "Penguin", "Lion", "Panda", "Horse", "Bear", "Monkey", "Zebra"};

	public static int[] animalIcons = new int[]{R.drawable.ic_tiger, R.drawable.ic_kangaroo, R.drawable.ic_penguin, R.drawable.ic_lion,
			R.drawable.ic_panda, R.drawable.ic_horse, R.drawable.ic_bear, R.drawable.ic_monkey, R.drawable.ic_zebra};
	
	public static String beachNames[] = {"Sunset", "Tropical", "Wallpaper", "Night",  "Maya Bay",  "Waikiki", "Surfer Paradise", "Miami", "Goa"};
	
	public static int[] beachIcons = new int[] {R.drawable.beachicon, R.drawable.beachicon, R.drawable.beachicon, R.drawable.beachicon,
			R.drawable.beachicon, R.drawable.beachicon, R.drawable.beachicon, R.drawable.beachicon, R.drawable.beachicon};
	
	
	
	public static String forestNames[] = {"Rainforest", "Night Forest",  "Fall Forest", "Forest Waterfall", "Forest Animals",  "Island Forest" , "Amazon Rainforest", "Sequoia National Forest", "Daintree Rainforest"};
	
	public static int[] forestIcons = new int[] {R.drawable.beachicon, R.drawable.beachicon, R.drawable.beachicon, R.drawable.beachicon,
			R.drawable.beachicon, R.drawable.beachicon, R.drawable.beachicon, R.drawable.beachicon, R.drawable.beachicon};

	public static String waterfallNames[] = {"Niagara", "Yosemite",  "Victoria", "Angel", "Jog",  "BridalVeil", "Horseshoe", "Shivanasamudra", "Rainbow"};
	
	public static int[] waterfallIcons = new int[] {R.drawable.waterfall_icon, R.drawable.waterfall_icon, R.drawable.waterfall_icon, R.drawable.waterfall_icon,
			R.drawable.waterfall_icon, R.drawable.waterfall_icon, R.drawable.waterfall_icon, R.drawable.waterfall_icon, R.drawable.waterfall_icon};
	
	/**
	 * Entries are sent as search text exactly as written, including the leading space in "
	 * Beautiful Nature".
	 */
	public static String natureNames[] = {"Animals", "Spring Season",  "Flowers", "Fall Season", " Beautiful Nature",  "Waterfalls", "Beach", "Forest", "Mountains"};
	
	public static int[] natureIcons = new int[] {R.drawable.ic_tiger, R.drawable.ic_spring, R.drawable.ic_flowers, R.drawable.ic_fall,
			R.drawable.ic_beautifulnature, R.drawable.ic_waterfalls, R.drawable.ic_beach, R.drawable.ic_forest, R.drawable.ic_mountains};
	
	
}
