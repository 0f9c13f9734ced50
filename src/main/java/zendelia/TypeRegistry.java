/*
 * Defines numbered type ids and keeps per-instance enabled flags for them in a FlagMap, plus a
 * level that defaults to 101.
 */
package zendelia;

public final class TypeRegistry implements BooleanConstants {
	public static final Integer TYPE_ID_2;
	public static final Integer TYPE_ID_3;
	public static final Integer TYPE_ID_4;
	public static final Integer TYPE_ID_5;
	public static final Integer TYPE_ID_1;
	public static final Integer TYPE_ID_6;
	public static final Integer TYPE_ID_7;
	public static final Integer TYPE_ID_8;
	public static final Integer TYPE_ID_9;
	public static final Integer TYPE_ID_10;
	public static final Integer TYPE_ID_11;
	public static final Integer TYPE_ID_12;
	public static final Integer TYPE_ID_13;
	public static final Integer TYPE_ID_14;
	public static final Integer TYPE_ID_15;
	public static final Integer TYPE_ID_16;
	public static final Integer TYPE_ID_17;
	public static final Integer TYPE_ID_18;
	/**
	 * Counter used during static initialisation to hand out ids in sequence.
	 */
	private static int nextId;
	private FlagMap store = new FlagMap();

	private int level = 101;

	/**
	 * Flags are keyed by the Integer ids defined here.
	 */
	public final void setTypeEnabled(Integer paramInteger, boolean paramBoolean) {
		this.store.setFlag(paramInteger, paramBoolean);
	}

	public final boolean isTypeEnabled(Integer paramInteger) {
		return this.store.getFlag(paramInteger);
	}

	/**
	 * When SdkConfig reports restricted, any level below 101 is raised to 101 and stored back.
	 */
	public final int getLevel() {
		if (SdkConfig.getInstance().isRestricted()) {
			if (this.level < 101) this.level = 101;
		}
		return this.level;
	}

	static {
		// Ids follow the order of assignment here, not the field declaration order. TYPE_ID_1 is 1
		// through TYPE_ID_5 as 5, then TYPE_ID_6 gets 7 and TYPE_ID_18 gets 19. Moving any line
		// shifts every later id.
		nextId = 1;
		TYPE_ID_1 = new Integer(nextId++);
		TYPE_ID_2 = new Integer(nextId++);
		TYPE_ID_3 = new Integer(nextId++);
		TYPE_ID_4 = new Integer(nextId++);
		TYPE_ID_5 = new Integer(nextId++);
		// id 6 is allocated but not exposed
		new Integer(nextId++);
		TYPE_ID_6 = new Integer(nextId++);
		TYPE_ID_7 = new Integer(nextId++);
		TYPE_ID_8 = new Integer(nextId++);
		TYPE_ID_9 = new Integer(nextId++);
		TYPE_ID_10 = new Integer(nextId++);
		TYPE_ID_11 = new Integer(nextId++);
		TYPE_ID_12 = new Integer(nextId++);
		TYPE_ID_13 = new Integer(nextId++);
		TYPE_ID_14 = new Integer(nextId++);
		TYPE_ID_15 = new Integer(nextId++);
		TYPE_ID_16 = new Integer(nextId++);
		TYPE_ID_17 = new Integer(nextId++);
		TYPE_ID_18 = new Integer(nextId++);
		new Boolean(true);
		new Boolean(false);
	}
}
