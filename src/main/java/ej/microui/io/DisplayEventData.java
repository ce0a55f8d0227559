package ej.microui.io;

/**
 * Constants used by the scheduling of display events.
 */
@SuppressWarnings("javadoc")
public class DisplayEventData {

	/*
	 * Note: The length of the next masks must not be bigger than 4 bits.
	 */
	public static final int EVENT_MASK = 0x00f00000;
	/**
	 * Event layout: bits 20-23 hold the event value, bits 16-19 the sub event, and bits 0-15 the
	 * data. That allows 16, 16 and 65536 values.
	 */
	public static final int EVENT_SHIFT = 20;
	public static final int SUB_MASK = 0x000f0000;
	public static final int SUB_SHIFT = 16;
	public static final int DATA_MASK = 0x0000ffff;
	public static final int DATA_SHIFT = 0;

	/** Event values for the display event */
	public static final int DISPLAYABLE_VAL = 1;
	/**
	 * Event values must stay within 0 to 15 to fit EVENT_MASK.
	 */
	public static final int REPAINT_VAL = 2;
	public static final int CALL_SERIALLY_VAL = 3;
	public static final int FLYING_VAL = 4;
	public static final int FLUSH_VAL = 5;

	/* Compatible with 16 subs event for each event types. */

	/** Masks for the display event */
	public static final int DISPLAYABLE_MASK = (DISPLAYABLE_VAL << EVENT_SHIFT);
	/**
	 * For example, REPAINT_MASK is 2 << 20, which is 0x00200000.
	 */
	public static final int REPAINT_MASK = (REPAINT_VAL << EVENT_SHIFT);
	public static final int CALL_SERIALLY_MASK = (CALL_SERIALLY_VAL << EVENT_SHIFT);
	public static final int FLYING_MASK = (FLYING_VAL << EVENT_SHIFT);
	public static final int FLUSH_MASK = (FLUSH_VAL << EVENT_SHIFT);

	/** Masks for the displayable sub events */
	public static final int DISP_SHOW_EVENT_VAL = 0;
	public static final int DISP_HIDE_EVENT_VAL = 1;
	/**
	 * Sub masks are ORed with an event mask. For example, REPAINT_MASK | PAINTALLVIEW_EVENT_MASK
	 * is 0x00210000.
	 */
	public static final int DISP_SHOW_EVENT_MASK = (DISP_SHOW_EVENT_VAL << SUB_SHIFT);
	public static final int DISP_HIDE_EVENT_MASK = (DISP_HIDE_EVENT_VAL << SUB_SHIFT);

	/** Masks for the flying events */
	public static final int FLYI_SHOW_EVENT_VAL = 0;
	public static final int FLYI_HIDE_EVENT_VAL = 1;
	public static final int FLYI_SHOW_EVENT_MASK = (FLYI_SHOW_EVENT_VAL << SUB_SHIFT);
	public static final int FLYI_HIDE_EVENT_MASK = (FLYI_HIDE_EVENT_VAL << SUB_SHIFT);

	/** Masks for the repaint events */
	public static final int PAINTDISPLAYABLE_EVENT_VAL = 0;
	/**
	 * Sub values must stay within 0 to 15 to fit SUB_MASK.
	 */
	public static final int PAINTALLVIEW_EVENT_VAL = 1;
	public static final int PAINTPARTVIEW_EVENT_VAL = 2;
	public static final int PAINTFLYI_EVENT_VAL = 3;
	public static final int PAINTALLFROM_EVENT_VAL = 4;

	public static final int PAINTDISPLAYABLE_EVENT_MASK = (PAINTDISPLAYABLE_EVENT_VAL << SUB_SHIFT);
	public static final int PAINTALLVIEW_EVENT_MASK = (PAINTALLVIEW_EVENT_VAL << SUB_SHIFT);
	public static final int PAINTPARTVIEW_EVENT_MASK = (PAINTPARTVIEW_EVENT_VAL << SUB_SHIFT);
	public static final int PAINTFLYI_EVENT_MASK = (PAINTFLYI_EVENT_VAL << SUB_SHIFT);
	public static final int PAINTALLFROM_EVENT_MASK = (PAINTALLFROM_EVENT_VAL << SUB_SHIFT);

}
