/*
 * Holds one banner entry as public fields, set either directly or through the full constructor.
 */
package p01.exe.ejie.test;

public class Banner {
	public String oid;
	public String language;
	public String shortText;
	public String longText;
	public String image;
	public int weight;

	public Banner() {
	}

	/**
	 * Takes language second, before the texts.
	 */
	public Banner(String oid, String language, String shortText,
			String longText, String image, int weight) {
		this.oid = oid;
		this.shortText = shortText;
		this.longText = longText;
		this.language = language;
		this.image = image;
		this.weight = weight;
	}

}
