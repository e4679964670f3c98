/*
 * Holds one menu option with link, text, help details, icon and a nested menu.
 */
package p01.exe.ejie.test;

public class Option {
	public String oid;
	public String url;
	public String text;
	public String helpText;
	public String helpURL;
	public String icon;

	public Menu menu;

	public Option() {
	}

	/**
	 * Sets every field except menu, which stays null.
	 */
	public Option(String oid, String url, String text, String helpText,
			String helpURL, String icon) {
		this.oid = oid;
		this.url = url;
		this.text = text;
		this.helpText = helpText;
		this.helpURL = helpURL;
		this.icon = icon;
	}
}
