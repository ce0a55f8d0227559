/*
 * Checks that Immortal.useArray passes a byte range to an action in chunks through a buffer that
 * MicroUI.clinit creates. The action's return value is passed into the next call as its state, and
 * the last one is returned.
 */
package ej.microui;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class ImmortalTest {

	@BeforeAll
	static void initialiseLibrary() {
		MicroUI.clinit(); // creates the immortal buffers; does nothing once done
	}

	@Test
	void useArrayHandsTheActionChunksOfAtMost100Bytes() {
		byte[] data = new byte[250];
		for (int i = 0; i < data.length; i++) {
			data[i] = (byte) i;
		}
		List<String> chunks = new ArrayList<>();
		ImmortalArrayAction action = new ImmortalArrayAction() {
			@Override
			public int action(byte[] l, int length, int offset, int remaining, int state) {
				// offset is the end of the chunk in data, so the buffer holds the length bytes
				// just before it.
				assertArrayEquals(Arrays.copyOfRange(data, offset - length, offset), Arrays.copyOf(l, length));
				chunks.add(length + "@" + offset + "/" + remaining);
				return state + 1;
			}
		};
		assertEquals(10, Immortal.useArray(data, 0, 250, 7, action));
		// 250 bytes give chunks of 100, 100 and 50; remaining counts the bytes still to come, and
		// the state goes from 7 to 10.
		assertEquals(List.of("100@100/150", "100@200/50", "50@250/0"), chunks);

		assertEquals(7, Immortal.useArray(data, 0, 0, 7, action)); // nothing to copy: no call
		assertEquals(3, chunks.size());
	}
}
