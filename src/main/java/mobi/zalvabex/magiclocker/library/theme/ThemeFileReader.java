package mobi.zalvabex.magiclocker.library.theme;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.xml.parsers.SAXParserFactory;

/**
 * Reads theme metadata, either from the metadata.xml at the root of a ".ml" theme file (a zip
 * archive) or from a metadata stream. Both give null when there is nothing to read.
 */
public class ThemeFileReader {
	
	private static final String THEME_METADATA = "metadata.xml";
	
	/**
	 * Null when the file cannot be opened as a zip, when no metadata.xml is at its root, or when
	 * that entry does not parse.
	 */
	public static ThemeInstallInformation getThemeInformation(File themeFile) {
		ZipFile zipFile = null;
		try {
			zipFile = new ZipFile(themeFile);
			ZipEntry metadataEntry = zipFile.getEntry(THEME_METADATA);
			if (metadataEntry == null) {
				return null;
			}
			// getMultiThemeInformation reads the stream to the end and closes it before the
			// finally below closes the zip.
			return getMultiThemeInformation(zipFile.getInputStream(metadataEntry));
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			if (zipFile != null) {
				try {
					zipFile.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	public static ThemeInstallInformation getMultiThemeInformation(InputStream metadata) {
		try {
			// ThemeMetadataHandler matches on localName, which only a namespace-aware parser fills.
			SAXParserFactory factory = SAXParserFactory.newInstance();
			factory.setNamespaceAware(true);
			ThemeMetadataHandler handler = new ThemeMetadataHandler();
			factory.newSAXParser().parse(metadata, handler);
			return handler.getThemeMetadata();
		} catch (Exception e) {
			// A stream that is not metadata XML, or a non-numeric magiclockerVersionCode.
			e.printStackTrace();
			return null;
		} finally {
			try {
				// Closed here on every path, parsed or failed, so the caller's stream cannot be
				// read again afterwards.
				metadata.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}
