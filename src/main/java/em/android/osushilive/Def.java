/*
 * Fixed tables shared by the wallpaper, its sushi row and the background picker. They hold the
 * body walking frames, the sushi kinds with their spawn weights and the tiled backgrounds, plus
 * small tuning values for spacing, the fall animation and the default height.
 */
package em.android.osushilive;

public class Def {
	/**
	 * Column indices into each sushiData row: IMAGE selects the drawable and CHANCES selects the
	 * weight.
	 */
	static final int IMAGE = 0;
	static final int CHANCES = 1;
	/**
	 * These are relative weights, not percents. The table sums to 182, so a normal kind comes up
	 * 10/182 (about 5.5%) and a super-rare one 2/182 (about 1.1%).
	 */
	static final int CHANCE_NORMAL = 10;
	static final int CHANCE_SEMI_NORMAL = 8;
	static final int CHANCE_RARE = 5;
	static final int CHANCE_SUPER_RARE = 2;
	/**
	 * Gap in pixels between the last sushi's right edge and the screen edge before Osushi spawns
	 * the next one. LIE_MAX is the last lieNum that still shows the falling frame.
	 */
	static final int distance = 0;
	static final int LIE_MAX = 1;
	static final int POS_MIDDLE = 40;
	
	/**
	 * Walking cycle indexed by OsushiContainer.bodyNum, which wraps at this length, so body2 shows
	 * twice in every four frames.
	 */
	static final int[] bodyIndex = {
		R.drawable.body1,
		R.drawable.body2,
		R.drawable.body3,
		R.drawable.body2,
	};

	static final int[][] sushiData = {
		// 寿司 出現率
		// ノーマル
		{ R.drawable.maguro, CHANCE_NORMAL },
		{ R.drawable.tamago, CHANCE_NORMAL },
		{ R.drawable.shake, CHANCE_NORMAL },
		{ R.drawable.ebi, CHANCE_NORMAL },
		{ R.drawable.tako, CHANCE_NORMAL },
		{ R.drawable.ika, CHANCE_NORMAL },
		{ R.drawable.negitoro, CHANCE_NORMAL },
		{ R.drawable.tekka_maki, CHANCE_NORMAL },
		{ R.drawable.kappa_maki, CHANCE_NORMAL },
		{ R.drawable.kanpyou, CHANCE_NORMAL },
		// セミノーマル
		{ R.drawable.inari, CHANCE_SEMI_NORMAL },
		{ R.drawable.ikura_kyuuri, CHANCE_SEMI_NORMAL },
		{ R.drawable.uni_kyuuri, CHANCE_SEMI_NORMAL },
		{ R.drawable.corn, CHANCE_SEMI_NORMAL },
		{ R.drawable.katsuo, CHANCE_SEMI_NORMAL },
		{ R.drawable.saba, CHANCE_SEMI_NORMAL },
		{ R.drawable.anago, CHANCE_SEMI_NORMAL },
		// レア
		{ R.drawable.hotate, CHANCE_RARE },
		{ R.drawable.ikura, CHANCE_RARE },
		{ R.drawable.amaebi, CHANCE_RARE },
		{ R.drawable.otya, CHANCE_RARE },
		// スペシャルレア
		{ R.drawable.toro, CHANCE_SUPER_RARE },
		{ R.drawable.uni, CHANCE_SUPER_RARE },
		{ R.drawable.purin, CHANCE_SUPER_RARE }
	};

	/**
	 * Index 0 is never drawn. The picker and the wallpaper both treat 0 as no background and only
	 * decode entries from 1 up.
	 */
	static final int[] bgIndex = {
		R.drawable.bg1,
		R.drawable.bg1,
		R.drawable.bg1_2,
		R.drawable.bg2,
		R.drawable.bg2_2,
		R.drawable.bg3,
		R.drawable.bg4,
		R.drawable.bg5,
		R.drawable.bg6,
		R.drawable.bg7,
		R.drawable.bg8,
	};

}
