/*
 * Wraps an int that is used as a set of bit flags. Single-bit reads and writes go through
 * MathUtils, and another map can be merged in with a bitwise OR.
 */
package p01.exe.ejie.util;

public class BaseBitMap {
	int bitMap;

	public BaseBitMap() {
		this.bitMap = 0;
	}
	
	public BaseBitMap(int bitMap) {
		this.bitMap = bitMap;
	}
	
	public int getBitMap() {
		return bitMap;
	}
	
	/**
	 * Returns the previous value, so a caller can restore it afterwards.
	 */
	public int setBitMap(int bitMap) {
		int original = this.bitMap;
		this.bitMap = bitMap;
		return original;
	}
	
	public void incorporateBitMapInfo(BaseBitMap bitMapObj) {
		// A bit that is set in either map stays set, and no bit is ever cleared.
		bitMap |= bitMapObj.getBitMap();
	}
	
	public boolean getBit(int num) {
		return MathUtils.getBit(bitMap, num);
	}

	public void setBit(int num) {
		bitMap = MathUtils.setBit(bitMap, num);
	}
	
	protected void clearBit(int num) {
		bitMap = MathUtils.clearBit(bitMap, num);
	}
	
	public String printDebugInfo() {
		StringBuffer s = new StringBuffer();
		s.append("Mapa de bits: " + bitMap + "\r\n");
		String nextVal;
		char nextBit;

		// Only bits 0 to 30 are printed. The first row holds the two-character indices (" 5",
		// "12") and the second row the 0 or 1 beneath each index, with every cell ending in '|'.
		for (int j=0; j<31; j++ ) {
			nextVal="  "+j;
			s.append(nextVal.substring(nextVal.length()-2)+"|");
		}

		s.append("\r\n");
		for (int j=0; j<31; j++) {
			if (getBit(j)) nextBit='1';
			else  nextBit='0';
			nextVal=" "+nextBit;
			s.append(nextVal.substring(nextVal.length()-2)+"|");
		}
		s.append("\r\n");

		return s.toString();
	}
}
