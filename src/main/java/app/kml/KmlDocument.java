package app.kml;

import app.util.AppUtil;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Model class to hold parsed data. The KMLHandler uses this class.
 */
public class KmlDocument
{

    /**
     * Placemarks in document order; currentPlacemark is the one being filled.
     */
    public ArrayList<Placemark> placemarks = new ArrayList<Placemark>();
    public Placemark currentPlacemark;

    @Override
    public String toString()
    {
        // Each placemark contributes its name, a newline, then its description and a blank-line
        // separator through AppUtil.INSTANCE.appendBoth.
        String s = "";
        Iterator<Placemark> it = placemarks.iterator();
        while(it.hasNext())
        {
            Placemark p = it.next();
            
            s = AppUtil.INSTANCE.appendBoth(
            	AppUtil.INSTANCE.newBuilder(s)
            		.append(p.name)
            		.append("\n"), 
            	p.description, 
            	"\n\n");      
        }
        return s;
    }
}
