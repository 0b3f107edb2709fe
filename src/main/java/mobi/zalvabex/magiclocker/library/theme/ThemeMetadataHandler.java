/*
 * Builds a ThemeInstallInformation from theme metadata XML as a SAX parser reports elements and
 * text. An element named metadata creates the object, and text inside its known child elements
 * fills the matching fields.
 */
package mobi.zalvabex.magiclocker.library.theme;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class ThemeMetadataHandler extends DefaultHandler {
	
	private static final String TITLE = "title";
	private static final String AUTHOR = "author";
	private static final String VERSION = "version";
	private static final String DESCRIPTION = "description";
	private static final String MAGICLOCKER_VERSION_CODE = "magiclockerVersionCode";
	private static final String ACTION_REQUEST = "action-request";
	private static final String METADATA = "metadata";
	
	private String currentElement;	
	private StringBuilder elementText = new StringBuilder();
	private ThemeInstallInformation themeMetadata;
	
	@Override
	public void startElement(String uri, String localName, String qName,
            Attributes attributes) throws SAXException {
		
		currentElement = localName;		
		// Empties the text buffer so one element's text never carries a previous element's text in
		// front of it.
		elementText.setLength(0);
		if (METADATA.equalsIgnoreCase(currentElement)) {
			// A later metadata element replaces the earlier object, so only the last one is
			// returned.
			themeMetadata = new ThemeInstallInformation();
		}
	}
	@Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
		// After an element closes, whitespace between tags still reaches characters, but an empty
		// name matches no field.
		currentElement = "";
	}
	
    @Override
    public void characters(char[] ch, int start, int length) throws SAXException{
    	
		if (themeMetadata !=null) {
			// SAX may split one element's text across several calls, so the fragments are joined
			// and each call sets the text gathered so far.
			String valueString = elementText.append(ch, start, length).toString();
			if (TITLE.equalsIgnoreCase(currentElement)) {
				themeMetadata.setTitle(valueString);
			} else if (AUTHOR.equalsIgnoreCase(currentElement)) {
				themeMetadata.setAuthor(valueString);
			} else if (VERSION.equalsIgnoreCase(currentElement)) {
				themeMetadata.setVersion(valueString);
			} else if (MAGICLOCKER_VERSION_CODE.equalsIgnoreCase(currentElement)) {
				// Text that is not a plain integer, such as " 12", throws NumberFormatException,
				// which ends the parse.
				int valueInt = Integer.valueOf(valueString);
				themeMetadata.setMinMagicLockerVer(valueInt);
			} else if (ACTION_REQUEST.equalsIgnoreCase(currentElement)) {
				// action requests are ignored
			} else if (DESCRIPTION.equalsIgnoreCase(currentElement)) {
				themeMetadata.setDescription(valueString);
			}		
			
		}
    }        
    
    /**
     * Returns null if no metadata element was seen.
     */
    public ThemeInstallInformation getThemeMetadata() {
    	return themeMetadata;
    }

}
