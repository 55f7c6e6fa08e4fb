/*
 * Holds a map for page instances by string key and a fixed map from integer keys 0 to 4 to page
 * class canonical names, which the constructor fills once.
 */
package astro.ui.pages;

import java.util.HashMap;

public class PageRegistry
{
    public static PageRegistry instance = null;

    public HashMap<String, BasePage> pagesByKey = new HashMap<String, BasePage>();
    public HashMap<Integer, String> pageClassNames = new HashMap<Integer, String>();

    public PageRegistry()
    {
        pageClassNames.put( 0, SunMoonPage2.class.getCanonicalName() );
        pageClassNames.put( 1, TwilightPage.class.getCanonicalName() );
        pageClassNames.put( 2, SunMoonPage.class.getCanonicalName() );
        pageClassNames.put( 3, GeodeticsPage.class.getCanonicalName() );
        pageClassNames.put( 4, HorizonPage.class.getCanonicalName() );


    }
}
