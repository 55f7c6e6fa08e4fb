package app.geo;

import com.telvabex.geo.GeoResult;

import e.d.c.d0.a;

import java.util.List;

/**
 * Type token telling the JSON parser to expect a list of GeoResult objects in the root JSON array.
 */
public final class GeoResultListToken extends a<List<? extends GeoResult>>
{

}
