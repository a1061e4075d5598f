/*
 * Wraps a byte payload in a packet and restores it. encode writes a 16-byte header carrying a
 * three-byte marker and four random seed bytes, XORs each data byte with a rolling 8-byte key, and
 * appends two checksum bytes. decode rebuilds the same key stream from keyTable and the seed in
 * the header, so it needs no other input. isEncoded tests only the marker.
 */
package cn.fendedex.sdk.codec;

import java.security.SecureRandom;

public final class PacketCodec {

	// placeholder key table
	private static final int[] keyTable = { 0x00, 0x00, 0x00, 0x00, 0x00,
		0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00,
		0x00, 0x00 };

	/**
	 * The output is always data.length + 18 bytes, so 5 data bytes give a 23-byte packet. A null
	 * array throws NullPointerException.
	 */
	public final static byte[] encode(final byte[] data) {
		int[] key1 = new int[8];
		System.arraycopy(keyTable, 0, key1, 0, 8);

		int[] key2 = new int[8];
		System.arraycopy(keyTable, 8, key2, 0, 8);

		byte[] key3 = new byte[8];
		SecureRandom random = new SecureRandom();
		// One random int supplies key3[0..3], and key3[4..7] are derived from them. Only the first
		// four bytes travel in the header, at offsets 12 to 15.
		int r = random.nextInt();
		key3[0] = (byte) ((r >> 24) & 0xFF);
		key3[1] = (byte) ((r >> 16) & 0xFF);
		key3[2] = (byte) ((r >> 8) & 0xFF);
		key3[3] = (byte) (r & 0xFF);
		key3[4] = (byte) ((key3[0] + 87) % 256);
		key3[5] = (byte) ((key3[1] + 29) % 256);
		key3[6] = (byte) ((key3[2] + 171) % 256);
		key3[7] = (byte) ((key3[3] + 148) % 256);

		int len_data = data.length;

		byte[] buf = new byte[16 + len_data + 2];

		// head
		buf[0] = (byte) 0x6a; // j
		buf[1] = (byte) 0x68; // h
		buf[2] = (byte) 0x77; // w
		buf[3] = (byte) 0x00;
		buf[4] = (byte) 0x00;
		buf[5] = (byte) 0x00;
		buf[6] = (byte) 0x01;
		buf[7] = (byte) 0x01;
		buf[8] = (byte) 0x00;
		buf[9] = (byte) 0x00;
		buf[10] = (byte) 0x00;
		buf[11] = (byte) 0x00;
		buf[12] = key3[0];
		buf[13] = key3[1];
		buf[14] = key3[2];
		buf[15] = key3[3];

		int checksum = 0;
		int curKeyIdx = 0;
		int tmp;
		for (int i = 0; i < len_data; i++) {
			// Every 8 bytes, key1 advances by adding key2 and key3 element by element modulo 256.
			// Data bytes 0 to 7 use the first update, bytes 8 to 15 the second, and so on.
			if ((i % 8) == 0) {
				key1[0] = (key1[0] + key2[0] + key3[0]) % 0x100;
				key1[1] = (key1[1] + key2[1] + key3[1]) % 0x100;
				key1[2] = (key1[2] + key2[2] + key3[2]) % 0x100;
				key1[3] = (key1[3] + key2[3] + key3[3]) % 0x100;
				key1[4] = (key1[4] + key2[4] + key3[4]) % 0x100;
				key1[5] = (key1[5] + key2[5] + key3[5]) % 0x100;
				key1[6] = (key1[6] + key2[6] + key3[6]) % 0x100;
				key1[7] = (key1[7] + key2[7] + key3[7]) % 0x100;
			}
			curKeyIdx = i % 8;
			tmp = data[i] & 0xFF;
			buf[16 + i] = (byte) ((tmp ^ key1[curKeyIdx]) & 0xFF);
			// The checksum is the XOR of the plaintext bytes. The two trailer bytes carry it XORed
			// with key1[0] and key1[1] as they stand after the last update.
			checksum ^= tmp;
		}

		buf[16 + len_data] = (byte) ((checksum ^ key1[0]) & 0xFF);
		buf[16 + len_data + 1] = (byte) ((checksum ^ key1[1]) & 0xFF);

		return buf;
	}

	/**
	 * Returns 0 and replaces ret's contents on success. It returns -1 for null input, -2 for short
	 * or unmarked input and -3 for a checksum mismatch, and leaves ret untouched on any failure.
	 */
	public final static int decode(final byte[] data, StringBuffer ret) {

		if (data == null) {
			return -1;
		}

		int len = data.length;
		byte[] tmp = new byte[len];
		System.arraycopy(data, 0, tmp, 0, len);
		// 18 bytes is the header plus the trailer, so an 18-byte packet decodes to an empty
		// string.
		if (len < 18 || tmp[0] != 106 || tmp[1] != 104 || tmp[2] != 119) {
			return -2;
		}

		int[] key1 = new int[8];
		System.arraycopy(keyTable, 0, key1, 0, 8);

		int[] key2 = new int[8];
		System.arraycopy(keyTable, 8, key2, 0, 8);

		byte[] key3 = new byte[8];
		key3[0] = tmp[12];
		key3[1] = tmp[13];
		key3[2] = tmp[14];
		key3[3] = tmp[15];
		key3[4] = (byte) ((key3[0] + 87) % 256);
		key3[5] = (byte) ((key3[1] + 29) % 256);
		key3[6] = (byte) ((key3[2] + 171) % 256);
		key3[7] = (byte) ((key3[3] + 148) % 256);

		int checksum = 0;
		int curKeyIdx = 0;
		int tmpint;
		// Starting at 16 keeps i % 8 equal to encode's index i - 16, since 16 is a multiple of 8,
		// so the key updates fall on the same data positions.
		for (int i = 16; i < len - 2; i++) {
			if ((i % 8) == 0) {
				key1[0] = (key1[0] + key2[0] + key3[0]) % 0x100;
				key1[1] = (key1[1] + key2[1] + key3[1]) % 0x100;
				key1[2] = (key1[2] + key2[2] + key3[2]) % 0x100;
				key1[3] = (key1[3] + key2[3] + key3[3]) % 0x100;
				key1[4] = (key1[4] + key2[4] + key3[4]) % 0x100;
				key1[5] = (key1[5] + key2[5] + key3[5]) % 0x100;
				key1[6] = (key1[6] + key2[6] + key3[6]) % 0x100;
				key1[7] = (key1[7] + key2[7] + key3[7]) % 0x100;
			}

			curKeyIdx = i % 8;
			tmpint = tmp[i] ^ key1[curKeyIdx];
			tmp[i] = (byte) (tmpint & 0xFF);
			checksum ^= tmpint;
		}

		if (tmp[len - 2] != (byte) ((checksum ^ key1[0]) & 0xFF)
				|| tmp[len - 1] != (byte) ((checksum ^ key1[1]) & 0xFF)) {
			return -3;
		}

		ret.setLength(0);
		// The bytes are turned into text with the platform default charset.
		ret.append(new String(tmp, 16, len - 18));

		return 0;
	}

	public static boolean isEncoded(final byte[] array) {
		if (array == null) {
			return false;
		}
		// Only the three marker bytes are checked, so a true result does not mean decode will
		// succeed.
		if (array.length < 3
				|| !(array[0] == 106 && array[1] == 104 && array[2] == 119)) {
			return false;
		}
		return true;
	}
}
