/*
 * Maps MicroUI error codes to readable text: category() names the catalogue and messageAt turns
 * each positive code from ErrorMessagesNames into a fixed message. Any code without its own case,
 * including zero and the negative generic codes, gets a generated fallback text instead.
 */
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
		// The interface constants can be case labels because fields declared in an interface are
		// implicitly static and final.
		switch (index) {
		case WaitForEvent:
			return "Cannot wait for an event in the same thread that treats events (Deadlock).";
		case TooManyImages:
			return "The image limit is reached because too many images are opened at the same time.";
		case ImageOutOfMemory:
			return "Not enough room to allocate the Image's native data.";
		case MaxPolygonSides:
			return "Maximum of polygon sides reached (max 16 sides).";
		case ImageCannotAllocate:
			return "Cannot allocate image's buffer.";
		case ImagePathTooLong:
			return "Image's path is limited at 100 characters.";
		case ImageCannotDecode:
			return "Cannot decode this kind of image.";
		case TooManyGenerators:
			return "Maximum of EventGenerators in system pool reached (max 254).";
		case FontPathTooLong:
			return "Font's path is limited at 100 characters.";
		case FontInvalidPath:
			return "Invalid font's path, cannot load this font.";
		case ScrollDataTooLong:
			return "Scroll data's length is too long.";
		case AudioOutErr01:
			return "Not enough bytes";
		case AudioOutErr02:
			return "Invalid version";
		case AudioOutErr03:
			return "Invalid array";
		case NegativeFIFOSize:
			return "FIFOPump size must be positive";
		case InvalidANFont:
			return "Unknown AlphaNumericDisplayFont.";
		case FlyingImageLimits:
			return "Not enough room to allocate the FlyingImage's native object.";
		case FontOutOfMemory:
			return "Not enough room to add a new font.";
		case FontNotAbsolutePath:
			return "Font resource name is not absolute";
		case InvalidCustomEventGeneratorClassname:
			// This text ends with a space, so a class name appended directly after it reads
			// correctly.
			return "Generic event generator classname is unknown. Please check your classpath to add the class ";
		default:
			// Builds the fallback from the index itself: OnlyOneInputPump (-3) has no case here,
			// so it yields "Unknown error (-3)", and index 0 yields "Unknown error (0)".
			return new StringBuffer().append("Unknown error (").append(index)
					.append(')').toString();
		}
	}


}
