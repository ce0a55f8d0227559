package ej.microui.err;

import ej.error.ErrorMessages;

/**
 * MicroUI error messages
 */
public class MicroUIErrorMessages implements ErrorMessages, ErrorMessagesNames {

	/**
	 * @see ErrorMessages#category()
	 */
	public String category() {
		return "MicroUI-1.4";
	}

	/**
	 * @see ErrorMessages#messageAt(int)
	 */
	public String messageAt(int index) {
		// Case labels are the ErrorMessagesNames values written as literals. Changing a constant
		// there needs the matching case changed here.
		switch (index) {
		case 1:
			return "Cannot wait for an event in the same thread that treats events (Deadlock).";
		case 2:
			return "The image limit is reached because too many images are opened at the same time.";
		case 3:
			return "Not enough room to allocate the Image's native data.";
		case 4:
			return "Maximum of polygon sides reached (max 16 sides).";
		case 5:
			return "Cannot allocate image's buffer.";
		case 6:
			return "Image's path is limited at 100 characters.";
		case 7:
			return "Cannot decode this kind of image.";
		case 8:
			return "Maximum of EventGenerators in system pool reached (max 254).";
		case 9:
			return "Font's path is limited at 100 characters.";
		case 10:
			return "Invalid font's path, cannot load this font.";
		case 11:
			return "Scroll data's length is too long.";
		case 12:
			return "Not enough bytes";
		case 13:
			return "Invalid version";
		case 14:
			return "Invalid array";
		case 15:
			return "FIFOPump size must be positive";
		case 16:
			return "Unknown AlphaNumericDisplayFont.";
		case 17:
			return "Not enough room to allocate the FlyingImage's native object.";
		case 18:
			return "Not enough room to add a new font.";
		case 19:
			return "Font resource name is not absolute";
		case 20:
			return "Generic event generator classname is unknown. Please check your classpath to add the class ";
		default:
			// Any code without a case is formatted with its number, e.g. 21 gives "Unknown error
			// (21)". This includes the negative generic codes.
			return new StringBuffer().append("Unknown error (").append(index)
					.append(')').toString();
		}
	}


}
