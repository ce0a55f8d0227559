package ej.microui;

import ej.bon.Immortals;

/**
 * Buffers shared by every caller. clinit must run before any other method; MicroUI.clinit runs it
 * first.
 */
public class Immortal {
	
	public static final int INTS_LENGTH = 32;
	
	public static final int CHARS_LENGTH = 30;
	
	public static final int BYTES_LENGTH = 100;
	
	public static byte[] Bytes = null;
	
	public static char[] Chars = null;

	public static int[] Ints = null;


	public static void clinit() {
		
		byte[] bytes = new byte[BYTES_LENGTH];
		// Each array is marked immortal before it is published in its field.
		Immortals.setImmortal(bytes);
		
		Bytes = bytes;

		char[] chars = new char[CHARS_LENGTH];
		Immortals.setImmortal(chars);
		
		Chars =  chars;
		
		int[] ints = new int[INTS_LENGTH];
		Immortals.setImmortal(ints);
		
		Ints = ints;
	}
	
	
	
	/**
	 * Embedded string convenient method.
	 * 
	 * @param aPath the string to copy in the immortal buffer, max length is BYTES_LENGTH
	 * @return the actual length of data put in the buffer, or -1 if the string is too long.
	 */
	public static int copyPath(String aPath) {
		
		// A string longer than BYTES_LENGTH (100) returns -1 and copies nothing.
		int length = aPath.length();
		if (length > BYTES_LENGTH) {
			return -1;
		} else {
			System.arraycopy(aPath.getBytes(), 0, Bytes, 0, length);
			return length;
		}
	}
	
	
	/**
	 * Embedded string convenient method.
	 * 
	 * @param str the string
	 * @param offset unused
	 * @param length unused
	 * @return the characters of the string.
	 */
	public static char[] getStringChars(String str, int offset, int length) {
		// offset and length are ignored. Callers index the array from getStringOffset.
		return str.toCharArray();
	}
	

	/**
	 * Embedded string convenient method.
	 * 
	 * @param str the string
	 * @return the offset of the string in the array returned by getStringChars, always 0.
	 */
	public static int getStringOffset(String str) {
		return 0;
	}
	

	
	/**
	 * Copies the array chunk by chunk into the immortal buffer and calls the
	 * action on each chunk.
	 * 
	 * @return the state returned by the last action call.
	 */
	public static int useArray(byte[] l,int offset,int length,int state,ImmortalArrayAction action) {
		
		byte [] buffer = Bytes;
		
		// The shared buffer is locked so concurrent callers cannot overwrite a chunk before the
		// action has used it.
		synchronized (buffer) {
			
			// A length of zero or less never calls the action, and the given state is returned
			// unchanged.
			while (length > 0) {
				// Example: 250 bytes become chunks of 100, 100 and 50. The action sees
				// offset/remaining 100/150, then 200/50, then 250/0.
				int cpLength = Math.min(BYTES_LENGTH,length);
				System.arraycopy(l,offset, buffer, 0, cpLength);
				offset += cpLength;
				length -= cpLength;
				// The offset passed is already past this chunk, and a remaining length of 0 marks
				// the last call.
				state = action.action(buffer,cpLength,offset,length,state);
			}
			
			return state;
		}
		
	}
	

	/**
	 * Copies the array chunk by chunk into the immortal buffer and calls the
	 * action on each chunk.
	 * 
	 * @return the state returned by the last action call.
	 */
	public static int useArray(char[] l,int offset,int length,int state,ImmortalArrayAction action) {
		
		char[] buffer = Chars;
		
		synchronized (buffer) {

			while (length > 0) {
				// Chunks hold at most CHARS_LENGTH (30) chars.
				int cpLength = Math.min(CHARS_LENGTH,length);
				System.arraycopy(l,offset, buffer, 0, cpLength);
				offset+=cpLength;
				length-=cpLength;
				state = action.action(buffer,cpLength,offset,length,state);
			}

			return state;
		}
		
	}	
	
	
	

	/**
	 * Copies the array chunk by chunk into the immortal buffer and calls the
	 * action on each chunk.
	 * 
	 * @return the state returned by the last action call.
	 */
	public static int useArray(int[] l,int offset,int length,int state,ImmortalArrayAction action) {
		
		int [] ints = Ints;
		
		synchronized (ints) {
			
			while (length > 0) {
				// Chunks hold at most INTS_LENGTH (32) ints.
				int cpLength = Math.min(INTS_LENGTH,length);
				System.arraycopy(l,offset, ints, 0, cpLength);
				offset += cpLength;
				length -= cpLength;
				state = action.action(ints,cpLength,offset,length,state);
			}
			
			return state;
		}
		
	}
	
}
