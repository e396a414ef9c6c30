/*
 * Maps each trick difficulty to a string key, a view id and its color, drawable, icon and label
 * resources. Lookups go through fromKey, fromTrickInfo or fromId, and each one falls back to
 * BEGINNER when nothing matches.
 */
package app.trick;

import com.obretia.ride_allinone.R;

import app.databinding.font.Trick;

public enum DifficultyLevel
{	
	BEGINNER("beginner", R.color.wsc_green, R.drawable.wsc_green, R.drawable.play_icon_beginner,
			new int[] { R.drawable.green_progress_1, R.drawable.green_progress_2, R.drawable.green_progress_3, R.drawable.green_progress_4, R.drawable.green_progress_5 },
			R.drawable.trick_selector_green, R.drawable.recommended_trick_green_selector, R.drawable.green_progress, R.string.levelEasy, R.id.easy, R.drawable.trick_diff_icon_beginner, R.id.easy_edittext, "easy"),
			
	INTERMEDIATE("intermediate", R.color.wsc_blue, R.drawable.wsc_blue, R.drawable.play_icon_intermediate,
			new int[] { R.drawable.blue_progress_1, R.drawable.blue_progress_2, R.drawable.blue_progress_3, R.drawable.blue_progress_4, R.drawable.blue_progress_5 },
			R.drawable.trick_selector_blue, R.drawable.recommended_trick_blue_selector, R.drawable.blue_progress, R.string.levelMedium, R.id.medium, R.drawable.trick_diff_icon_intermediate, R.id.medium_edittext, "medium"),
	
	ADVANCED("advanced", R.color.wsc_yellow, R.drawable.wsc_yellow, R.drawable.play_icon_advanced,
			new int[] { R.drawable.yellow_progress_1, R.drawable.yellow_progress_2, R.drawable.yellow_progress_3, R.drawable.yellow_progress_4, R.drawable.yellow_progress_5 },
			R.drawable.trick_selector_yellow, R.drawable.recommended_trick_yellow_selector, R.drawable.yellow_progress, R.string.levelHard, R.id.hard, R.drawable.trick_diff_icon_advanced, R.id.hard_edittext, "hard"),
	
	PRO("pro", R.color.wsc_orange, R.drawable.wsc_orange, R.drawable.play_icon_pro,
			new int[] { R.drawable.orange_progress_1, R.drawable.orange_progress_2, R.drawable.orange_progress_3, R.drawable.orange_progress_4, R.drawable.orange_progress_5 },
			R.drawable.trick_selector_orange, R.drawable.recommended_trick_orange_selector, R.drawable.red_progress, R.string.levelPro, R.id.pro, R.drawable.trick_diff_icon_pro, R.id.pro_edittext, "pro");

	/**
	 * These resource and view ids are copied from the constructor. progressDrawables holds the
	 * five progress drawables of the level's color, in the order given.
	 */
	public final int colorRes;
	public final int drawableRes;
	public final int iconRes;
	public final int[] progressDrawables;
	public final int labelRes;
	public final int id;
	public final int editTextId;
	/**
	 * fromKey matches against this value, for example "advanced" for ADVANCED.
	 */
	public final String key;

	/**
	 * Only key, colorRes, drawableRes, progressDrawables, labelRes, id, editTextId and iconRes are
	 * kept as fields. iconRes comes from the eleventh argument, the trick_diff_icon drawable.
	 */
	private DifficultyLevel(String key, int colorRes, int drawableRes, int star, int[] progressDrawables,
			int selector, int recommended, int progressEditText, int labelRes, int id, int iconRes, int editTextId, String extraKey)
	{
		this.key = key;
		this.colorRes = colorRes;
		this.drawableRes = drawableRes;
		this.progressDrawables = progressDrawables;
		this.labelRes = labelRes;
		this.id = id;
		this.editTextId = editTextId;
		this.iconRes = iconRes;
	}

	/**
	 * Scans the values in declaration order and returns the first whose key equals the argument. A
	 * null or unknown key yields BEGINNER. For example, fromKey("pro") gives PRO, but
	 * fromKey("hard") gives BEGINNER because "hard" is not a stored key.
	 */
	public static DifficultyLevel fromKey(String key)
	{
		DifficultyLevel result = BEGINNER;
		for (DifficultyLevel l : DifficultyLevel.values())
			if (l.key.equals(key))
			{
				result = l;
				break;
			}
		return result;
	}

	/**
	 * A null trick yields BEGINNER. Otherwise the trick's getName() value is looked up as a key.
	 */
	public static DifficultyLevel fromTrickInfo(Trick ti)
	{
		return ti == null ? BEGINNER : fromKey(ti.getName());
	}

	/**
	 * Matches a view id, so R.id.hard returns ADVANCED. Any id that no level uses returns
	 * BEGINNER.
	 */
	public static DifficultyLevel fromId(int id)
	{
		for (DifficultyLevel l : DifficultyLevel.values())
			if (l.id == id) return l;
		return BEGINNER;
	}
}
