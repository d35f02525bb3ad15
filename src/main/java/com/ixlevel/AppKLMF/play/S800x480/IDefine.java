/*
 * Shared constant tables of small integers, most of them lists of index pairs or short rows.
 * Several later constants are computed from the lengths of earlier tables, so declaration order
 * matters. Many tables repeat one another's rows, including the shop lists, ITEM_ICONS_DATA and
 * listNewData, so editing one row may need the same edit elsewhere.
 */
package com.ixlevel.AppKLMF.play.S800x480;

interface IDefine {
	
	// UI
	
		public static final int[] TEXT_BOLDER_OFFSET = {0, 1, 0, -1, 1, 0, -1, 0};
		
		/**
		 * The splash list holds LOADING_SPRITE's five values in a different order, with 86 added
		 * at its head.
		 */
		public static final int[] LOADING_SPRITE = {6, 2, 137, 3, 107};
		public static final int[] SPLASH_LOADING_SPRITE = {86, 6, 137, 2, 3, 107};
		/**
		 * Each SPRITE_* list and the ARRAY_* list after it differ in length, so an index into one
		 * does not select the matching entry of the other.
		 */
		public static final int[] SPRITE_KINGDOM = new int[] {115, 1, 120, 133, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 17, 18, 19, 20, 21, 22, 23, 24, 25, 26, 27, 28, 29, 30, 31, 32, 33, 34, 35, 36, 37, 38, 39, 40, 41, 42, 43, 44, 45, 46, 47, 48, 49, 50, 51, 52, 53, 54, 55, 56, 57, 58, 59, 60, 61, 62, 63, 83, 84, 15, 64, 16, 114, 69, 70, 71, 72, 73, 74, 75, 136, 108, 121, 122, 109, 110, 111, 112, 80, 81, 82, 65, 66, 67, 68, 89, 90, 91, 92, 93, 94, 103, 104, 107, 87, 88, 102, 134, 135, 119, 113, 86, 138};
		public static final int[] ARRAY_KINGDOM =  new int[]{5, 13, 4, 3, 0, 2, 6, 1, 15, 7, 8, 10, 9, 14, 21, 22, 17, 23, 25, 19, 24, 26, 11, 36, 37};
		public static final int[] SPRITE_SOCIAL = {85, 114, 115, 27, 1, 3, 5, 7, 11, 12, 13, 14, 17, 18, 19, 20, 21, 22, 23, 24, 25, 26, 27, 28, 29, 30, 31, 32, 33, 34, 35, 36, 37, 38, 39, 40, 41, 42, 43, 44, 45, 46, 47, 48, 49, 50, 51, 52, 53, 54, 55, 56, 57, 58, 59, 60, 61, 62, 63, 83, 84, 103, 102};
		public static final int[] ARRAY_SOCIAL = {13, 4, 2, 7, 21, 23, 26, 37};
		public static final int[] SPRITE_BOSS = {99, 1, 5, 11, 12, 13, 14, 17, 18, 19, 20, 21, 22, 23, 24, 25, 26, 27, 28, 29, 30, 31, 32, 33, 34, 35, 36, 37, 38, 39, 40, 41, 42, 43, 44, 45, 46, 47, 48, 49, 50, 51, 52, 53, 54, 55, 56, 57, 58, 59, 60, 61, 62, 63, 103, 102};
		public static final int[] ARRAY_BOSS = {13, 4, 6, 12, 11, 18, 26, 37};
		public static final int[] SPRITE_BATTLE = new int[] {1, 2, 3, 4, 5, 6, 7,8, 9, 10, 14, 17, 15, 64, 123, 16, 69,70, 136, 80, 81, 82, 108, 121, 122, 89, 90, 91, 105, 106, 107, 113, 87, 83, 124, 125, 126, 127, 128, 129, 130, 131, 132, 28, 92, 103, 102};
		public static final int[] ARRAY_BATTLE = {5, 13, 4, 0, 2, 6, 1, 14, 17, 11, 19, 24, 26, 37};
		public static final int[] SPRITE_LOTTERY = new int[] {1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 17, 18, 19, 20, 21, 22, 23, 24, 25, 26, 27, 28, 29, 30, 31, 32, 33, 34, 35, 36, 37, 38, 39, 40, 41, 42, 43, 44, 45, 46, 47, 48, 49, 50, 51, 52, 53, 54, 55, 56, 57, 58, 59, 60, 61, 62, 63, 83, 84, 15, 64, 16, 69, 70, 71, 72, 73, 74, 75, 136, 108, 121, 122, 109, 110, 111, 112, 80, 81, 82, 65, 66, 67, 68, 89, 90, 91, 92, 93, 94, 103, 104,  87, 106, 103, 102};
		public static final int[] ARRAY_LOTTERY = {5, 0, 2, 3, 6, 4, 1, 8, 9, 10, 13, 15, 37};
		public static final int SOUND_CHANNEL_SFX_END = 9;

		/**
		 * Three rounds of the first values 82, 70 and 81, with the second value rising by one each
		 * round. Each pair is also the first two columns of a SHOP_UNITS_ICON_DATA row with step 0
		 * to 2, so change both tables together.
		 */
		public static final int[][] SWORDMAN_UNITS_ICON = {{82, 46},{70, 40},{81, 38}, {82, 47},{70, 41},{81, 39}, {82, 48},{70, 42},{81, 40}};
		
		/**
		 * Same layout, using 108, 121 and 80, which are groups 3, 5 and 4 in SHOP_UNITS_ICON_DATA.
		 */
		public static final int[][] KNIGHT_UNITS_ICON = {{108, 50},{121, 55},{80, 49}, {108, 51},{121, 56},{80, 50}, {108, 52},{121, 57},{80, 51}};
		
		public static final int[][] ARCHER_UNITS_ICON = {{69, 41}, {69, 42}, {69, 43}};
		/**
		 * Here 136 and 122 alternate within each round instead of being grouped.
		 */
		public static final int[][] CATAPULT_UNITS_ICON = { {136, 18},{122, 62},{136, 19},{122, 63},{136, 20},{122, 64}};

		// initial property values
		public static final int[] PROPERTY_INIT_NUM = new int[]{
			1500,
					3,
					11,
					0,
					200,
					25,
					25,
					25,
					1,
					0,
					0
					};

		

		/**
		 * Each SHOP_COUNT_* constant below is the length of one of these tables, so adding or
		 * removing a row changes its count with no other edit.
		 */
		public static final int[][] SHOP_HOUSING_ICON_DATA = new int[][] {{23, 12}, {46, 12}, {40, 12}, {23, 13}, {46, 13}, {40, 13}, {23, 14}, {46, 14}, {40, 14}, {27, 4}, {61, 16}};
		public static final int[][] SHOP_PRODUCTION_ICON_DATA = new int[][] {{11, 50}, {11, 51}, {49, 8}, {49, 9}, {43, 4}, {47, 4}, {56, 8}, {56, 9}};
		public static final int[][] SHOP_KINGDOM_ICON_DATA = new int[][] {{24, 4}, {39, 10}, {32, 4}, {63, 4}, {48, 16}, {39, 4}, {30, 4}, {48, 10}, {48, 4}};
		public static final int[][] SHOP_MILITARY_ICON_DATA = new int[][] {{17, 8}, {17, 9}, {30, 10}, {51, 8}, {51, 9}, {59, 4}, {26, 4}, {35, 8}, {35, 9}};
		public static final int[][] SHOP_DECORATION_ICON_DATA = new int[][] {{1, 14}, {53, 4}, {38, 16}, {38, 20}, {38, 24}, {38, 28}, {34, 64}, {34, 68}, {34, 72}, {34, 76}, {55, 4}, {57, 4}, {36, 4}, {31, 8}, {31, 9}, {52, 25}, {52, 27}, {52, 29}, {54, 8}, {54, 9}, {42, 8}, {42, 9}, {50, 8}, {50, 9}, {25, 8}, {28, 4}, {52, 24}};
		public static final int[][] SHOP_EXPANSION_ICON_DATA = new int[][] {{10, 13}, {10, 13}};
		/**
		 * Each row has four values: the two columns the other shop tables use, then a group number
		 * from 0 to 8 and a step from 0 to 3. Groups appear in the order 0, 1, 2, 3, 5, 4, 6, 8,
		 * 7, so for groups 4 to 8 a row's index is not group times 4 plus step. For example, {121,
		 * 55, 5, 0} is at index 16, not 20.
		 */
		public static final int[][] SHOP_UNITS_ICON_DATA = new int[][] {{82, 46, 0, 0}, {82, 47, 0, 1}, {82, 48, 0, 2}, {82, 49, 0, 3}, {70, 40, 1, 0}, {70, 41, 1, 1}, {70, 42, 1, 2}, {70, 43, 1, 3}, {81, 38, 2, 0}, {81, 39, 2, 1}, {81, 40, 2, 2}, {81, 41, 2, 3}, {108, 50, 3, 0}, {108, 51, 3, 1}, {108, 52, 3, 2}, {108, 53, 3, 3},  {121, 55, 5, 0}, {121, 56, 5, 1}, {121, 57, 5, 2}, {121, 58, 5, 3}, {80, 49, 4, 0}, {80, 50, 4, 1}, {80, 51, 4, 2}, {80, 52, 4, 3}, {69, 41, 6, 0}, {69, 42, 6, 1}, {69, 43, 6, 2}, {69, 44, 6, 3},  {136, 18, 8, 0}, {136, 19, 8, 1}, {136, 20, 8, 2}, {136, 21, 8, 3}, {122, 62, 7, 0}, {122, 63, 7, 1}, {122, 64, 7, 2}, {122, 65, 7, 3}};
		/**
		 * There are 27 rows here. ITEM_ICONS_DATA repeats all of them in this order after its
		 * first 30 rows, and SHOP_BLACKMARKET_ICON_DATA repeats the first 18.
		 */
		public static final int[][] SHOP_MAGICCARDS_ICON_DATA = new int[][] {{83, 12}, {83, 10}, {83, 8}, {83, 6}, {83, 16}, {83, 4}, {83, 14}, {83, 0}, {83, 2}, {83, 30}, {83, 28}, {83, 26}, {83, 24},
																				{83, 34}, {83, 22}, {83, 32}, {83, 18}, {83, 20}, {83, 48}, {83, 46}, {83, 44}, {83, 42}, {83, 52}, {83, 40}, {83, 50}, {83, 36}, {83, 38}};
		/**
		 * ITEM_ICONS_DATA lists each of these triples reversed and then forward, so the two tables
		 * do not share indices.
		 */
		public static final int[][] SHOP_RESOURCES_ICON_DATA = new int[][] {{103, 21}, {103, 19}, {103, 20}, {103, 10}, {103, 11}, {103, 12}, {103, 16}, {103, 17}, {103, 18}, {103, 13}, {103, 14}, {103, 15}, {103, 7}, {103, 8}, {103, 9}};
		/**
		 * These are three runs joined: the 15 resource rows (indices 0 to 14), the first 18 magic
		 * card rows (15 to 32) and 22 rows starting with 84 (33 to 54), which makes the count 55.
		 */
		public static final int[][] SHOP_BLACKMARKET_ICON_DATA = new int[][] {
			{103, 21}, {103, 19}, {103, 20}, {103, 10}, {103, 11}, {103, 12}, {103, 16}, {103, 17}, {103, 18}, {103, 13}, {103, 14}, {103, 15}, {103, 7}, {103, 8}, {103, 9},
			{83, 12}, {83, 10}, {83, 8}, {83, 6}, {83, 16}, {83, 4}, {83, 14}, {83, 0}, {83, 2}, {83, 30}, {83, 28}, {83, 26}, {83, 24}, {83, 34}, {83, 22}, {83, 32}, {83, 18}, {83, 20}, 
			{84, 21}, {84, 18}, {84, 13}, {84, 4}, {84, 17}, {84, 3}, {84, 14}, {84, 2}, {84, 20}, {84, 19}, {84, 16}, {84, 7}, {84, 8}, {84, 15}, {84, 9}, {84, 1}, {84, 5}, {84, 11}, {84, 0}, {84, 10}, {84, 6}, {84, 12}
		};
		public static final int[][] SHOP_DIAMONDS_ICON_DATA = new int[][] {{103, 10}, {103, 11}, {103, 12}, {103, 22}, {103, 26}, {103, 28}, {103, 0}, {103, 1}, {103, 2}, {103, 4}, {103, 27}, {103, 29}};
		/**
		 * Rows have either two or four values, so readers must check a row's length before reading
		 * columns 2 and 3. The four-value rows equal SHOP_UNITS_ICON_DATA entries.
		 */
		public static final int[][] SHOP_OTHER_ICON_DATA = new int[][] {{40, 14}, {121, 57, 5, 2}, {122, 64, 7, 2}, {25, 9}, {54, 9}, {133, 4}};
		public static final int[][] SHOP_SHIELD_ICON_DATA = new int[][] {{103, 23}, {103, 24}, {103, 25}};

		public static final int[] SHOP_WEEKLY_ALL = new int[] {8, 18, 34, 100, 19, 100};
		public static final int[] DEFENSE_TROOP_REVIVE_RATE = new int[] {1, 2, 4, 16};
		
		public static final int[] RANKING_HEAD_MALE = new int[] {15, 16, 17, 18};
		public static final int[] RANKING_HEAD_FEMALE = new int[] {19, 20, 21, 22};
		
		/**
		 * The fourth column counts down from 6 to 0, while the second column rises from 98 and
		 * stays at 102 for the last three rows.
		 */
		public static final int[][] REWARDS_DATA = new int[][] {{3, 98, 103, 6}, {3, 99, 103, 5}, {3, 100, 103, 4}, {3, 101, 103, 3}, {3, 102, 103, 2}, {3, 102, 103, 1}, {3, 102, 103, 0}};
		public static final int[] REWARDS_DATA_VALUE = new int[] {200, 150, 120, 100, 80, 65, 40, 20, 10, 5};
		
		public static final int[][] BATTLE_BG_ANIMATION_POS_GRASS = new int[][] {{36, 128}};
		public static final int[][] BATTLE_BG_ANIMATION_POS_SNOW = new int[][] {{87, 44},{666, 342},{740, 327}};
		public static final int[][] BATTLE_BG_ANIMATION_POS_VOLCANO = new int[][] {{20, 162}, {620, 412}};
		public static final int[][] BATTLE_BG_ANIMATION_POS_DESERT = new int[][] {{60, 137}};

		/**
		 * The second column holds each value from 0 to 14 once, and the third column is always the
		 * second plus 15, as in {91, 6, 21}.
		 */
		public static final int[][] TALENTS_ICON_DATA = new int[][] {
			{91, 6, 21}, {91, 14, 29}, {91, 10, 25}, {91, 8, 23}, {91, 0, 15}, {91, 12, 27}, {91, 11, 26}, {91, 7, 22}, {91, 13, 28}, {91, 5, 20}, {91, 9, 24}, {91, 2, 17}, {91, 4, 19}, {91, 3, 18}, {91, 1, 16}
		};

		/**
		 * One nine-row block is written three times, so rows i, i + 9 and i + 18 are equal. The
		 * row count, 27, equals SHOP_COUNT_MAGICCARDS.
		 */
		public static final  int[][] MAGIC_EFFECT_ANIMATION = new int[][] {
			{131, 0, -1, 66,66},{128, 0, -1,63,63},{127, 0, -1,63,63},{126, 0, -1,63,63},{130, 0,  1,68,68},{124, 2,  3,65,65},{129, 0,  1,67,67},{124, 0,  1,62,62},{124,-1,  4,64,65},
			{131, 0, -1, 66,66},{128, 0, -1,63,63},{127, 0, -1,63,63},{126, 0, -1,63,63},{130, 0,  1,68,68},{124, 2,  3,65,65},{129, 0,  1,67,67},{124, 0,  1,62,62},{124,-1,  4,64,65},
			{131, 0, -1, 66,66},{128, 0, -1,63,63},{127, 0, -1,63,63},{126, 0, -1,63,63},{130, 0,  1,68,68},{124, 2,  3,65,65},{129, 0,  1,67,67},{124, 0,  1,62,62},{124,-1,  4,64,65},
		};
		//map

		public static final int[] TILEMAP_MY_KINGDOM = new int[] {1, 4, 2, 0, 3};
		/**
		 * Each row is n, n + 2, n + 1 followed by 0 and 3; here n is 13. TILEMAP_MY_KINGDOM keeps
		 * the trailing 0 and 3 but not this pattern.
		 */
		public static final int[] TILEMAP_SHAARA = new int[] {13, 15, 14, 0, 3};
		public static final int[] TILEMAP_LISA = new int[] {16, 18, 17, 0, 3};
		public static final int[] TILEMAP_NEIGHBOR_1 = new int[] {19, 21, 20, 0, 3};
		public static final int[] TILEMAP_NEIGHBOR_2 = new int[] {68, 70, 69, 0, 3};
		public static final int[] TILEMAP_NEIGHBOR_3 = new int[] {35, 37, 36, 0, 3};
		public static final int[] TILEMAP_NEIGHBOR_4 = new int[] {53, 55, 54, 0, 3};
		public static final int[] TILEMAP_NEIGHBOR_5 = new int[] {62, 64, 63, 0, 3};
		public static final int[] TILEMAP_NEIGHBOR_6 = new int[] {68, 70, 69, 0, 3};
		public static final int[] TILEMAP_NEIGHBOR_7 = new int[] {74, 76, 75, 0, 3};
		public static final int[] TILEMAP_NEIGHBOR_8 = new int[] {77, 79, 78, 0, 3};
		//Tutor

		public static final int[] TUTO_BATTLE_UNIT_TYPE = new int[] {15, 23, 35};
		/**
		 * This list has the same length as TUTO_BATTLE_UNIT_TYPE, just as TUTO_BATTLE_CARD_COUNT
		 * matches TUTO_BATTLE_CARD_TYPE.
		 */
		public static final int[] TUTO_BATTLE_UNIT_COUNT = new int[] {1, 1, 1};
		public static final int[] TUTO_BATTLE_CARD_TYPE = new int[] {53};
		public static final int[] TUTO_BATTLE_CARD_COUNT = new int[] {1};
		public static final int[] TUTO_BATTLE_ENEMY_UNIT_TYPE = new int[] {6, 18, 10};

		// Lottery constants
		public static final int[] LOTTERY_ANIM_OFFY = new int[]{0, -1, -2, -3, -4, -5, -6, -7, -8, -7, -6, -5, -4, -3, -2, -1, 0, 1, 2, 3, 4, 
			5, 6, 7, 8, 7, 6, 5, 4, 3, 2, 1};
		/**
		 * This is 32. The offsets step by one from 0 down to -8, back up through 0 to 8, then down
		 * to 1. Cycling with i % 32 therefore never jumps by more than one: index 31 gives 1, then
		 * index 0 gives 0.
		 */
		public static final int LOTTERY_ANIM_LENGTH = IDefine.LOTTERY_ANIM_OFFY.length;

		/**
		 * The counts are 11, 8, 9, 9, 27, 36, 27, 15, 55, 2 and 3, in the order listed. They are
		 * computed in declaration order when the interface initializes, so each table must stay
		 * above the count that reads it. Otherwise its length would be read from a still-null
		 * array.
		 */
		public static final int SHOP_COUNT_HOUSING = IDefine.SHOP_HOUSING_ICON_DATA.length;
		public static final int SHOP_COUNT_PRODUCTION = IDefine.SHOP_PRODUCTION_ICON_DATA.length;
		public static final int SHOP_COUNT_KINGDOM = IDefine.SHOP_KINGDOM_ICON_DATA.length;
		public static final int SHOP_COUNT_MILITARY = IDefine.SHOP_MILITARY_ICON_DATA.length;
		public static final int SHOP_COUNT_DECORATION = IDefine.SHOP_DECORATION_ICON_DATA.length;
		public static final int SHOP_COUNT_UNITS = IDefine.SHOP_UNITS_ICON_DATA.length;
		public static final int SHOP_COUNT_MAGICCARDS = IDefine.SHOP_MAGICCARDS_ICON_DATA.length;
		public static final int SHOP_COUNT_RESOURCES = IDefine.SHOP_RESOURCES_ICON_DATA.length;
		public static final int SHOP_COUNT_BLACKMARKET = IDefine.SHOP_BLACKMARKET_ICON_DATA.length;
		public static final int SHOP_COUNT_EXPASION = IDefine.SHOP_EXPANSION_ICON_DATA.length;
		public static final int SHOP_COUNT_SHIELD = IDefine.SHOP_SHIELD_ICON_DATA.length;
		/**
		 * These 28 indices are in ascending order, and none of them also appears in
		 * SHOP_ONSALE_DIAMOND.
		 */
		public static final int[] SHOP_ONSALE_COIN = new int[]{0,1,3,4,6,7,9,19,22,26,37,38,39,40,41,42,43,
			44, 45, 46, 47, 48, 49, 50, 51,52,53,54};
		public  static final int[] SHOP_ONSALE_DIAMOND = new int[]{2, 5, 10,14,16,18,20,23,27,
			55, 57, 58, 59, 60, 61, 63,
			104,105,106,108,109,110,112,113,114,116,117,118,120,
			121,123,124,125,126,128,129,130,132,133,134,136,137,
			141,142,143,144,145,146,147,148,149,150,151,152,153,154,
			155,156,157,158,159,160,161,162,163,164,165,166};


		/**
		 * This equals SHOP_COUNT_KINGDOM, 9, because both read the same table's length.
		 */
		public static final int ACH_INDEX_KINGDOM_TOTAL = IDefine.SHOP_KINGDOM_ICON_DATA.length;

		//reward
		public static final  short[] REWARD_PARAMS = new short[]{0, 0, 0, 0, 9, 0, 99, 0, 0};
		public static final int[][] REWARD_DES_POS = new int[][]{{143, 6}, {412, 4}, {546, 5}};
		public static final int[] REWARD_VANISH_RATE = new int[]{1,2,4,8,15};

		// Icon & itemtype
		public static final int[][] ITEM_ICONS_DATA = new int[][] {{103, 20}, {103, 19}, {103, 21}, {103, 21}, {103, 19}, {103, 20}, {103, 12}, {103, 11}, {103, 10}, {103, 10}, {103, 11}, {103, 12}, {103, 18}, {103, 17}, {103, 16}, {103, 16}, {103, 17}, {103, 18}, {103, 15}, {103, 14}, {103, 13}, {103, 13}, {103, 14}, {103, 15}, {103, 9}, {103, 8}, {103, 7}, {103, 7}, {103, 8}, {103, 9}, {83, 12}, {83, 10}, {83, 8}, {83, 6}, {83, 16}, {83, 4}, {83, 14}, {83, 0}, {83, 2}, {83, 30}, {83, 28}, {83, 26}, {83, 24}, {83, 34}, {83, 22}, {83, 32}, {83, 18}, {83, 20}, {83, 48}, {83, 46}, {83, 44}, {83, 42}, {83, 52}, {83, 40}, {83, 50}, {83, 36}, {83, 38}, {84, 21}, {84, 18}, {84, 13}, {84, 4}, {84, 17}, {84, 3}, {84, 14}, {84, 2}, {84, 20}, {84, 19}, {84, 16}, {84, 7}, {84, 8}, {84, 15}, {84, 9}, {84, 1}, {84, 5}, {84, 11}, {84, 0}, {84, 10}, {84, 6}, {84, 12}, {103, 10}};

		public static final int[] RECT_COLOR = new int[]{
			0xff0000, 0x0f4000, 0x0000ff, 0xff00ff, 0x000fff, 0x00ff00, 0x0f000f, 0x0f0000
		};

		//new item
		public static final int[][] listNewData = new int[][]{
			{26, 4, 6},{27, 4, 6},{17, 8, 12},{17, 9, 14},
			{32, 4, 6},{11, 50, 54},{11, 51, 56},{30, 4, 12},
			{30, 10, 14},{35, 8, 12},{35, 9, 14},{39, 10, 14},
			{39, 4, 12},{24, 4, 6},{40, 13, 18},{40, 14, 20},
			{43, 4, 6},{63, 4, 6},{46, 14, 18},{47, 4, 6},
			{48, 4, 18},{48, 10, 20},{48, 16, 22},{49, 8, 12},
			{49, 9, 14},{51, 8, 12},{51, 9, 14},{56, 8, 12},
			{56, 9, 14},{59, 4, 6}
		};
		// fullscreen
		public final static int[] ZOOM_RATIO = new int[]{100,75,50};
};
