package ej.microui.err;

/**
 * MicroUI Error Message Names
 */
public interface ErrorMessagesNames {

	/**
	 * Number of specific error messages.
	 */
	static int nbMessages				= 20;
	
	/**
	 * Cannot wait for an event in the same thread that treats events (Deadlock).
	 */
	static int WaitForEvent				= 1;
	
	/**
	 * The image limit is reached because too many images are opened at the same time.
	 */
	static int TooManyImages			= 2;
	
	/**
	 * Not enough room to allocate the Image's native data.
	 */
	static int ImageOutOfMemory			= 3;
	
	/**
	 * Maximum of polygon sides reached (max 16 sides).
	 */
	static int MaxPolygonSides			= 4;
	
	/**
	 * Cannot allocate image's buffer.
	 */
	static int ImageCannotAllocate		= 5;
	
	/**
	 * Image's path is limited at 100 characters.
	 */
	static int ImagePathTooLong			= 6;
	
	/**
	 * Cannot decode this kind of image.
	 */
	static int ImageCannotDecode		= 7;
	
	/**
	 * Maximum of EventGenerators in system pool reached (max 254).
	 */
	static int TooManyGenerators		= 8;
	
	/**
	 * Font's path is limited at 100 characters.
	 */
	static int FontPathTooLong			= 9;
	
	/**
	 * Invalid font's path, cannot load this font.
	 */
	static int FontInvalidPath			= 10;
	
	/**
	 * Scroll data's length is too long.
	 */
	static int ScrollDataTooLong		= 11;

	/**
	 * Audio out's specific error #01.
	 */
	static int AudioOutErr01			= 12;

	/**
	 * Audio out's specific error #02.
	 */
	static int AudioOutErr02			= 13;

	/**
	 * Audio out's specific error #03.
	 */
	static int AudioOutErr03			= 14;

	/**
	 * FIFO pump's size must not be negative.
	 */
	static int NegativeFIFOSize	= 15;

	/**
	 * Indicates the ANFont possibility did not exist.
	 */
	static int InvalidANFont			= 16;
	
	/**
	 * Not enough room to allocate the FlyingImage's native data.
	 */
	static int FlyingImageLimits			= 17;
	
	/**
	 * Not enough room to add a new font.
	 */
	static int FontOutOfMemory			= 18;
	
	/**
	 * Font resource path name is not absolute.
	 */
	static int FontNotAbsolutePath = 19;

	/**
	 * Invalid generator class name for fifo generator creation.
	 */
	static int InvalidCustomEventGeneratorClassname = 20;

	// generic error codes 

	static int MicroUINoImplementation					=  -1;
	/**
	 * Negative codes are generic errors outside the 1..nbMessages range.
	 * MicroUIErrorMessages.messageAt has no case for them and falls back to its default text, so
	 * -2 is shown as "Unknown error (-2)". Positive codes must stay within 1..nbMessages to get a
	 * specific message.
	 */
	static int PointerInvalidID							=  -2;

	/**
	 * Only one input pump can be plugged into the system.
	 */
	static int OnlyOneInputPump		= -3;

}
