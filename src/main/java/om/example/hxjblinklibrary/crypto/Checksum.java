package om.example.hxjblinklibrary.crypto;

/**
 * Frame checksum: CRC-16/CCITT-FALSE (poly 0x1021, init 0xFFFF, no reflection, no final xor).
 */
public final class Checksum {

	private Checksum() {
	}

	/**
	 * @param data the bytes to check, here the frame head and the encrypted body
	 * @return the CRC, 0..65535
	 */
	public static int calculate(byte[] data) {
		int crc = 0xFFFF;
		for (byte b : data) {
			crc ^= (b & 0xFF) << 8;
			for (int i = 0; i < 8; i++) {
				crc = (crc & 0x8000) != 0 ? (crc << 1) ^ 0x1021 : crc << 1;
			}
		}
		return crc & 0xFFFF;
	}
}
