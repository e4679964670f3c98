/*
 * Packs an int into four little-endian bytes and back, and sets, clears or tests single bits
 * through a shifted one-bit mask.
 */
package p01.exe.ejie.util;

public class MathUtils {

	public static final int INTEGER_WIDTH = 4;
	
	/**
	 * Byte 0 holds the lowest 8 bits, so 0x01020304 gives {4, 3, 2, 1}.
	 */
	public static byte[] intToBytes (int i) {
		
		byte[] result = new byte[INTEGER_WIDTH];
		
		for (int count = 0; count < INTEGER_WIDTH; count++)
	        // 0xff: mascara del byte menos significativo
	        result[count] = (byte)((i >> (8 * count)) & 0xff);
		
		return result;
	}
	
	
	/**
	 * The & 0xff stops a negative byte from sign-extending before the shift, and {1, 1, 1, 1}
	 * gives 16843009.
	 */
	public static int bytesToInt (byte[] b) {
		
		int result = 0;
		
		for (int count = 0; count < b.length; count++)
			result |= ((b[count] & 0xff) << (8 * count));
			
		return result;
	}
	
	/**
	 * Java int shifts use only the low five bits of the count, so bit 32 acts as bit 0.
	 */
	private static int getMask(int bit) {
		return 1 << bit;
	}

	public static int setBit(int num, int bit) {
		return num | getMask(bit);
	}

	public static int clearBit(int num, int bit) {
		return num & ~(getMask(bit));
	}

	public static boolean getBit(int num, int bit) {
		return (num & getMask(bit)) != 0;
	}
	
	public static void main (String[] args) {
		
		int i = 0;
		byte[] b = {1, 1, 1, 1};
		
		i = bytesToInt (b);
		
		for (int count = 0; count < INTEGER_WIDTH; count++)
			System.out.print (count+": "+b [count] + "\n");
			
		System.out.println ("Integer: "+ i);
		
		b = intToBytes (i);
		
		for (int count = 0; count < INTEGER_WIDTH; count++)
			System.out.print (count+": "+b [count] + "\n");
			
		System.exit (0);
	}
}
