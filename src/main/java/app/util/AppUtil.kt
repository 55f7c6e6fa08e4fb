/*
 * Provides stateless helpers: string assembly with StringBuilder or concatenation, sine and cosine
 * offset formulas in radians, a linear map, resource color lookup for polylines, and storing fresh
 * lists in maps. Helpers that take a caller's StringBuilder mutate it, and those that return a
 * builder let the caller keep appending.
 */
package app.util

import android.content.Context

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView

import app.astro.MathUtil
import app.azimuth.AzimuthPolylines
import com.google.android.gms.maps.model.Polyline

import kotlin.jvm.internal.Intrinsics
import kotlin.math.cos
import kotlin.math.sin
import kotlin.reflect.jvm.internal.impl.metadata.deserialization.Flags

import org.xmlpull.v1.XmlPullParser

object AppUtil {

    /**
     * Reads the flag's bit from the packed int position, and the not-null check names label in its
     * exception message.
     */
    fun readBooleanFlag(flag: Flags.BooleanFlagField, position: Int, label: String): Boolean {
        val value = flag.get(position)
        Intrinsics.checkExpressionValueIsNotNull(value, label)
        return value
    }

    /**
     * The caller's builder keeps both appended pieces, and the result is its whole content,
     * including any earlier text.
     */
    fun appendPosition(parser: XmlPullParser, builder: StringBuilder, text: String): String {
        builder.append(parser.positionDescription)
        builder.append(text)
        return builder.toString()
    }

    fun appendViewText(view: RecyclerView, builder: StringBuilder): String {
        builder.append(view.exceptionLabel())
        return builder.toString()
    }

    /**
     * Kotlin's toString on a null String gives "null", so lengthPlus(null, 2) is 4 + 2 = 6, not 2.
     */
    fun lengthPlus(base: String?, amount: Int): Int {
        val baseLength = base.toString().length
        return baseLength + amount
    }

    /**
     * Returns the builder rather than a string so callers can keep appending; buildWithInt("a", 3,
     * "b") holds "a3b".
     */
    fun buildWithInt(first: String, number: Int, second: String): java.lang.StringBuilder {
        val builder = StringBuilder()
        builder.append(first)
        builder.append(number)
        builder.append(second)
        return builder
    }

    fun buildPair(first: String, second: String): java.lang.StringBuilder {
        val builder = StringBuilder()
        builder.append(first)
        builder.append(second)
        return builder
    }

    fun concatInt(first: String, number: Int): String {
        return first + number
    }

    fun newBuilder(text: String): java.lang.StringBuilder {
        val builder = StringBuilder()
        builder.append(text)
        return builder
    }

    fun concatFragment(base: String, fragment: Fragment, suffix: String): String {
        return base + fragment + suffix
    }

    fun appendBoth(builder: java.lang.StringBuilder, first: String, second: String): String {
        builder.append(first)
        builder.append(second)
        return builder.toString()
    }

    /**
     * Angles are in radians: cosineOffset(0.0, 2.0, 5.0) = 5 - 1*2 = 3.
     */
    fun cosineOffset(angle: Double, scale: Double, offset: Double): Double {
        return offset - cos(angle) * scale
    }

    fun sineResidual(angle: Double, scale: Double, offset: Double): Double {
        return offset - sin(angle) * scale
    }

    /**
     * Phase is added before the sine: sineWave(0.0, PI/2, 3.0, 1.0) = 1*3 + 1 = 4.
     */
    fun sineWave(angle: Double, phase: Double, amplitude: Double, offset: Double): Double {
        return sin(angle + phase) * amplitude + offset
    }

    fun sineSubtracted(angle: Double, phase: Double, amplitude: Double, offset: Double): Double {
        return offset - sin(angle + phase) * amplitude
    }

    fun sineShifted(angle: Double, phase: Double, amplitude: Double, offset: Double): Double {
        return sin(angle - phase) * amplitude + offset
    }

    /**
     * Scale multiplies angle before phase is added: cosineWave(1.0, 0.0, 0.0, 2.0, 1.0) = cos(0)*2
     * + 1 = 3.
     */
    fun cosineWave(angle: Double, scale: Double, phase: Double, amplitude: Double, offset: Double): Double {
        return cos(angle * scale + phase) * amplitude + offset
    }

    fun sineScaled(angle: Double, scale: Double, offset: Double): Double {
        return sin(angle) * scale + offset
    }

    /**
     * index must lie in 0 until value.length or the lookup throws; the mapper's result, null
     * included, is returned unchanged.
     */
    fun mapCharAt(value: CharSequence, index: Int, mapper: (Char) -> Any?): Any? {
        return mapper(value[index])
    }

    /**
     * normalize scales the output of MathUtil.normalizeDegrees, not the raw value*scale+offset.
     */
    fun scaledTransform(value: Double, scale: Double, offset: Double, normalize: Double): Double {
        val scaled = value * scale + offset
        return MathUtil.normalizeDegrees(scaled) * normalize
    }

    /**
     * A value equal to center always maps to addend, and factor sets the slope around it.
     */
    fun linearMap(value: Float, center: Float, factor: Float, addend: Float): Float {
        // linearMap(5, 3, 2, 1) = (5-3)*2+1 = 5.
        return (value - center) * factor + addend
    }

    /**
     * Resolves the color resource id into a color int, which goes with width to createPolyline.
     */
    fun tintWithColor(context: Context, colorRes: Int, polylines: AzimuthPolylines, width: Float): Polyline {
        val resources = context.resources
        val color = resources.getColor(colorRes)
        return polylines.createPolyline(color, width)
    }

    fun concatPair(first: String, second: String): String {
        return first + second
    }

    fun concatTriple(a: String, b: String, c: String): String {
        return a + b + c
    }

    /**
     * initialCapacity only presizes the buffer and never changes the result; a negative value
     * makes the StringBuilder constructor throw.
     */
    fun concatSized(initialCapacity: Int, first: String, number: Int): String {
        val builder = StringBuilder(initialCapacity)
        builder.append(first)
        builder.append(number)
        return builder.toString()
    }

    fun concatIntBetween(first: String, number: Int, second: String): String {
        return first + number + second
    }

    fun concatSizedStrings(initialCapacity: Int, a: String, b: String, c: String): String {
        val builder = StringBuilder(initialCapacity)
        builder.append(a)
        builder.append(b)
        builder.append(c)
        return builder.toString()
    }

    fun concatSizedPair(initialCapacity: Int, first: String, number: Int, second: String, number2: Int): String {
        val builder = StringBuilder(initialCapacity)
        builder.append(first)
        builder.append(number)
        builder.append(second)
        builder.append(number2)
        return builder.toString()
    }

    /**
     * Any list already under key is replaced; the returned list is the stored instance, so items
     * added to it appear in the map.
     */
    fun <K : Any, V : Any> putNewListInMap(map: MutableMap<K, ArrayList<V>>, key: K): ArrayList<V> {
        val values = arrayListOf<V>()
        map[key] = values
        return values
    }

    /**
     * Replacing an existing key keeps its original place in the LinkedHashMap's iteration order,
     * while a new key goes last.
     */
    fun <K : Any, V : Any> putNewListInLinkedMap(map: LinkedHashMap<K, ArrayList<V>>, key: K): ArrayList<V> {
        val value = arrayListOf<V>()
        map[key] = value
        return value
    }

}
