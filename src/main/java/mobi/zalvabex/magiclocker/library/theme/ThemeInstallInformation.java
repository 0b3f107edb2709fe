package mobi.zalvabex.magiclocker.library.theme;

/**
 * A theme's metadata as read from its metadata.xml: title, author, version, description and the
 * lowest MagicLocker versionCode that the theme runs on.
 */
public class ThemeInstallInformation {
	
	private String title;
	private String author;
	private String version;
	private String description;
	/**
	 * Stays 0 until setMinMagicLockerVer is called.
	 */
	private int minMagicLockerVer;
	
	public String getTitle() {
		return title;
	}
	
	public void setTitle(String title) {
		this.title = title;
	}
	
	public void setAuthor(String author) {
		this.author = author;
	}
	
	public void setVersion(String version) {
		this.version = version;
	}
	
	public void setDescription(String description) {
		this.description = description;
	}
	
	public int getMinMagicLockerVer() {
		return minMagicLockerVer;
	}
	
	public void setMinMagicLockerVer(int minMagicLockerVer) {
		this.minMagicLockerVer = minMagicLockerVer;
	}
	
	/**
	 * The text shown under the title: author, version, then the description.
	 */
	public String formatThemeInformation() {
		StringBuffer sb = new StringBuffer();
		sb.append("Author: ").append(author).append("\n");
		sb.append("Version: ").append(version).append("\n\n");
		// A field never set is appended as the text "null"; for example, with no author the first
		// line reads "Author: null".
		sb.append(description);
		return sb.toString();
	}
}
