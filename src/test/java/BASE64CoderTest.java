/*
 * Compares BASE64Coder with the JDK encoder on every padding case, and checks that decode skips
 * line breaks but returns null on bad input.
 */
import static org.junit.Assert.*;

import java.util.Base64;

import org.junit.Test;

public class BASE64CoderTest {

	@Test
	public void encodesEachPaddingCaseAndDecodesItBack() {
		byte[] data = {(byte) 0xfb, (byte) 0x80, 0x7f};
		// Prefix lengths 0 to 3 cover empty input, two pad characters, one, and none.
		for (int n = 0; n <= 3; n++) {
			byte[] in = java.util.Arrays.copyOf(data, n);
			byte[] out = BASE64Coder.encode(in);
			assertArrayEquals(Base64.getEncoder().encode(in), out);
			assertArrayEquals(in, BASE64Coder.decode(out));
		}
	}

	@Test
	public void decodeSkipsLineBreaksAndRejectsBadInput() {
		assertArrayEquals("Man!".getBytes(), BASE64Coder.decode("TWFu\r\nIQ==\n".getBytes()));
		assertNull(BASE64Coder.decode("TW*u".getBytes()));
		assertNull(BASE64Coder.decode(new byte[] {'T', 'W', 'F', (byte) 0xc3}));
		// Five symbols leave an incomplete group, which must also give null.
		assertNull(BASE64Coder.decode("TWFuI".getBytes()));
	}
}
