/*
 * Builds a KmlDocument from SAX callbacks on a KML file. startDocument creates the document; each
 * Placemark start makes a new current Placemark, the in* flags route text from name, description,
 * coordinates and ExtendedData values into its fields, and its end adds it to the list and clears
 * it. Coordinates are gathered in a buffer and stored trimmed when their element closes. Data
 * elements inside ExtendedData are told apart by their name attribute, which selects whether the
 * following value text becomes the time zone or the elevation.
 */
package app.kml;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;

public class KmlHandler extends DefaultHandler
{
	/**
	 * Each in* flag marks which element's text characters() is currently inside; startElement sets
	 * them and endElement clears them.
	 */
	public boolean inName;
	public boolean inDescription;
	
	public boolean inCoordinates;
	/**
	 * Collects coordinates text across chunks; a new buffer is made at each coordinates start.
	 */
	public StringBuffer coordinatesBuffer;
	
	public boolean inExtendedData;
	public boolean inTimezoneData;
	public boolean inTimezoneValue;
	public boolean inElevationData;
	public boolean inElevationValue;
	
	/**
	 * Null until startDocument, so every other callback relies on the parse having started.
	 */
	public KmlDocument document;
		
	
	public KmlHandler()
	{
		super();
		inName = false;
		inDescription = false;
		inCoordinates = false;
		inExtendedData = false;
		inTimezoneData = false;
		inTimezoneValue = false;
		inElevationData = false;
		inElevationValue = false;
		document = null;
	}
	
    /** Gets called on the following structure: 
     * <tag>characters</tag>
     */
	@Override
    public void characters(char[] ch, int start, int length)
    {
        // Text that arrives before any Placemark start creates a Placemark lazily, so fields are
        // never written through null. Names, descriptions, time zones and elevations are appended,
        // as SAX may split them at entities or buffer ends.
        if(inName)
        {
            if(document.currentPlacemark == null) 
                document.currentPlacemark = new Placemark();
            document.currentPlacemark.name = (document.currentPlacemark.name == null ? "" : document.currentPlacemark.name) + new String(ch, start, length);
        }
        else if(inDescription)
        {
            if(document.currentPlacemark == null) 
                document.currentPlacemark = new Placemark();
            document.currentPlacemark.description = (document.currentPlacemark.description == null ? "" : document.currentPlacemark.description) + new String(ch, start, length);
        }
        else if(inCoordinates)
        {
        	// No Placemark is needed here; the buffer is copied into one at the coordinates end.
        	coordinatesBuffer.append(ch, start, length);
        }
        else if(inTimezoneValue)
        {
            if(document.currentPlacemark == null) 
                document.currentPlacemark = new Placemark();
            document.currentPlacemark.timezoneId = (document.currentPlacemark.timezoneId == null ? "" : document.currentPlacemark.timezoneId) + new String(ch, start, length);
		}
        else if(inElevationValue)
        {
            if(document.currentPlacemark == null) 
                document.currentPlacemark = new Placemark();
            document.currentPlacemark.elevation = (document.currentPlacemark.elevation == null ? "" : document.currentPlacemark.elevation) + new String(ch, start, length);
        }
    }

	@Override
    public void endElement(String uri, String localName, String qName) throws SAXException
    {
		// Matching is on localName, so the parser must report local names for any branch to match.
		if(localName.equals("kml"))
            return;
        
        else if(localName.equals("Placemark"))
        {
            // Cleared at the end, so a later Folder's or Document's name is not added to it.
            document.placemarks.add(document.currentPlacemark);
            document.currentPlacemark = null;
        }
        else if(localName.equals("name")) inName = false;
        else if(localName.equals("description")) inDescription = false;
        else if(localName.equals("GeometryCollection")) return;
        else if(localName.equals("LineString")) return;     
        else if(localName.equals("point")) return;
 
        else if(localName.equals("coordinates"))
        { 
            if(document.currentPlacemark == null)
                document.currentPlacemark = new Placemark();
 
            // Trim drops the whitespace and line breaks around the coordinate text.
            document.currentPlacemark.coordinates = coordinatesBuffer.toString().trim();
            inCoordinates = false;
        }        
		else if(localName.equals("ExtendedData"))
			inExtendedData = false;
		else if(localName.equals("Data") && inTimezoneData)
			inTimezoneData = false;
		else if(localName.equals("Data") && inElevationData)
			inElevationData = false;
		else if(localName.equals("value") && inTimezoneValue)
			inTimezoneValue = false;
		else if(localName.equals("value") && inElevationValue)
			inElevationValue = false;
    }

	/**
	 * DefaultHandler ignores recoverable errors and warnings; fatalError rethrows, which stops the
	 * parse.
	 */
	@Override
    public void error(SAXParseException exception) throws SAXException
    {
        super.error(exception);
    }

	@Override
    public void fatalError(SAXParseException exception) throws SAXException
    {
        super.fatalError(exception);
    }

	@Override
    public void startDocument() throws SAXException
    {
        // A fresh KmlDocument per parse, so reusing the handler replaces the earlier result.
        document = new KmlDocument();
    }

	@Override
    public void endDocument() throws SAXException
    {
    }

	@Override
    public void startElement(String namespaceURI, String localName,
                             String qName, Attributes attrs) throws SAXException      
    {
		if(localName.equals("kml"))
            return;
		
        else if(localName.equals("Placemark"))
        {
            // Replaces any Placemark made lazily by earlier text, e.g. a Document name read before
            // the first Placemark is discarded.
            document.currentPlacemark = new Placemark();
        }
        else if(localName.equals("name")) inName = true;
        else if(localName.equals("description")) inDescription = true;
        else if(localName.equals("GeometryCollection"))return;
        else if(localName.equals("LineString"))return;     
        else if(localName.equals("point")) return;
 
        else if(localName.equals("coordinates"))
        {
        	coordinatesBuffer = new StringBuffer();
        	inCoordinates = true;
        } 
		else if(localName.equals("ExtendedData"))
			inExtendedData = true;
		else if(true == inExtendedData)
		{
			if(localName.equals("Data"))
			{
				// Only Data named exactly "timezoneID" or "elevation" sets a flag; other names
				// leave their values ignored.
				if(attrs.getValue("name").equals("timezoneID"))
					inTimezoneData = true;
				else if(attrs.getValue("name").equals("elevation"))
					inElevationData = true;
			}
			else if(localName.equals("value"))
			{
				// A value is read only when its enclosing Data matched one of the two names.
				if(inTimezoneData)
					inTimezoneValue = true;
				else if(inElevationData)
					inElevationValue = true;
			}
		}
    }

	@Override
    public void warning(SAXParseException exception) throws SAXException
    {
        super.warning(exception);
    }

}
