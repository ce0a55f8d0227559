package com.fenreren.tools;

import java.lang.reflect.Array;

/**
 * Array helpers. Every returned array has the runtime component type of the given one.
 */
public class ArrayTools {

	/**
	 * Appends an element.
	 * 
	 * @param array
	 *            the array.
	 * @param element
	 *            the element to append.
	 * @return a new array, one longer, ending with the element.
	 */
	public static Object[] add(Object[] array, Object element) {
		return add(array, element, array.length);
	}

	/**
	 * Stores an element at an index, growing the array when the index is past its end.
	 * 
	 * @param array
	 *            the array.
	 * @param element
	 *            the element to store.
	 * @param index
	 *            the index.
	 * @return the array, or a longer copy of it when the index is past its end.
	 */
	public static Object[] add(Object[] array, Object element, int index) {
		if (index >= array.length) {
			array = copy(array, index);
		}
		array[index] = element;
		return array;
	}

	/**
	 * Removes an element, found by identity.
	 * 
	 * @param array
	 *            the array.
	 * @param element
	 *            the element to remove.
	 * @return a new array without the element, or the same array when the element is absent.
	 */
	public static Object[] remove(Object[] array, Object element) {
		int length = array.length;
		for (int i = 0; i < length; i++) {
			if (array[i] == element) {
				Object[] result = newArray(array, length - 1);
				System.arraycopy(array, 0, result, 0, i);
				System.arraycopy(array, i + 1, result, i, length - i - 1);
				return result;
			}
		}
		return array;
	}

	/**
	 * Copies an array.
	 * 
	 * @param array
	 *            the array.
	 * @return a copy of the array.
	 */
	public static Object[] copy(Object[] array) {
		return copy(array, array.length - 1);
	}

	/**
	 * Copies the elements of an array up to an index.
	 * 
	 * @param array
	 *            the array.
	 * @param lastIndex
	 *            the index of the last element kept, -1 for none; past the end, the copy is padded with
	 *            <code>null</code>.
	 * @return an array of <code>lastIndex + 1</code> elements.
	 */
	public static Object[] copy(Object[] array, int lastIndex) {
		Object[] result = newArray(array, lastIndex + 1);
		System.arraycopy(array, 0, result, 0, Math.min(array.length, lastIndex + 1));
		return result;
	}

	/**
	 * Checks that a range lies in an array.
	 * 
	 * @param length
	 *            the length of the array.
	 * @param offset
	 *            the index of the range's first element.
	 * @param count
	 *            the number of elements of the range.
	 * @throws ArrayIndexOutOfBoundsException
	 *             if the range does not lie in the array.
	 */
	public static void checkBounds(int length, int offset, int count) {
		if (!inBounds(length, offset, count)) {
			throw new ArrayIndexOutOfBoundsException();
		}
	}

	/**
	 * Checks that a range lies in an array.
	 * 
	 * @see #checkBounds(int, int, int)
	 */
	public static void checkArrayBounds(int length, int offset, int count) {
		checkBounds(length, offset, count);
	}

	/**
	 * Checks that a range lies in a string.
	 * 
	 * @param length
	 *            the length of the string.
	 * @param offset
	 *            the index of the range's first character.
	 * @param count
	 *            the number of characters of the range.
	 * @throws StringIndexOutOfBoundsException
	 *             if the range does not lie in the string.
	 */
	public static void checkStringBounds(int length, int offset, int count) {
		if (!inBounds(length, offset, count)) {
			throw new StringIndexOutOfBoundsException();
		}
	}

	private static boolean inBounds(int length, int offset, int count) {
		return offset >= 0 && count >= 0 && offset <= length - count;
	}

	private static Object[] newArray(Object[] model, int length) {
		return (Object[]) Array.newInstance(model.getClass().getComponentType(), length);
	}
}
