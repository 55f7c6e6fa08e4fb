package app.geo;

import com.telvabex.geo.GeoResult;

import com.google.gson.reflect.TypeToken;

import java.util.List;

/**
 * Type token telling the JSON parser to expect a list of GeoResult objects in the root JSON array.
 */
public final class GeoResultListToken extends TypeToken<List<? extends GeoResult>>
{

}
