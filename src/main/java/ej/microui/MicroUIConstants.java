package ej.microui;

/**
 * A collection of all the MicroUI constants.
 */
public interface MicroUIConstants {

	/**
	 * The alpha mask for transparency. An alpha of 0 means the pixel is transparent, while an alpha of 0xff means the
	 * pixel is opaque.
	 */
	public static final int ALPHA_MASK = 0xff000000;

	/**
	 * The default background color.
	 */
	public static final int BACKCOLOR = 0x00FFFFFF;

	/**
	 * The default foreground color.
	 */
	public static final int FORECOLOR = 0x00000000;

	/**
	 * To test whether Immortal mode is ok.
	 */
	public static final boolean PUT_IN_IMMORTAL = true;

	/**
	 * To test whether a cooperative thread's context allocates memory.
	 */
	public static final boolean TEST_ALLOC_THREAD = false;

	/**
	 * To print preemptive threads's metrics.
	 */
	public static final boolean PRINT_STACKS = false;

	/**
	 * To reboot after an indefinite freeze.
	 */
	public static final boolean AUTO_REBOOT = false;

}
