/*
 * Packs five unrelated values into one class: the constructor fixes a kind code, and the loosely
 * typed fields payload, size and meta are reinterpreted for each kind and read back through casts.
 * The companion's inflate parses a color resource XML. A gradient root goes through
 * processGradient to a Shader, a selector root becomes a ColorStateList, and both come back as
 * kind 0, which isStateful inspects. Kind 1 renders a token path in describePath, and kind 3
 * prints a status line in toString. Kind 4 collects interleaved key-value pairs through put and
 * putAll before build turns them into a CompactMap.
 */
package app.core

import android.content.res.ColorStateList
import android.content.res.Resources
import android.content.res.TypedArray
import android.graphics.LinearGradient
import android.graphics.RadialGradient
import android.graphics.Shader
import android.graphics.SweepGradient
import android.util.AttributeSet
import android.util.Xml
import checks.MathUtils
import descriptors.ElementDescriptor
import descriptors.StructureKinds
import http.HttpVersion
import jsonpath.PathMarkers
import maps.CompactMap
import maps.DuplicateEntry
import org.xmlpull.v1.XmlPullParser
import org.xmlpull.v1.XmlPullParserException
import sizing.CapacityMath
import styles.GradientStyleables
import java.io.IOException
import java.util.Arrays

/**
 * Shared holder whose meaning depends on [kind]: a complex color (0), a path
 * description (1), a status line (3) or a key-value builder (4).
 */
class ParsedValue {
    /**
     * Set once by the chosen constructor; methods that cast payload or meta assume the matching
     * kind, so calling put on a kind 3 value throws ClassCastException.
     */
    @JvmField val kind: Int
    /**
     * Shader for kind 0, token array for kind 1, argument list for kind 2, HttpVersion for kind 3,
     * interleaved key-value array for kind 4.
     */
    @JvmField var payload: Any? = null
    /**
     * Default color for kind 0, index of the last path token for kind 1, begin for kind 2, status
     * code for kind 3, stored pair count for kind 4.
     */
    @JvmField var size = 0
    /**
     * ColorStateList for kind 0, per-token IntArray for kind 1, the string for kind 2, the message
     * for kind 3, and any recorded DuplicateEntry for kind 4.
     */
    @JvmField var meta: Any? = null

    /**
     * Leaves payload and meta null; the token array, index array and size must be assigned before
     * describePath runs.
     */
    constructor() {
        kind = 1
    }

    /**
     * A gradient passes a shader, a null list and color 0; a selector passes a null shader, the
     * list and its default color.
     */
    constructor(shader: Shader?, colorStateList: ColorStateList?, defaultColor: Int) {
        kind = 0
        payload = shader
        meta = colorStateList
        size = defaultColor
    }

    constructor(begin: Int, begin2: String?, args: ArrayList<*>?) {
        kind = 2
        size = begin
        meta = begin2
        payload = args
    }

    constructor(op: HttpVersion?, `val`: Int, message: String?) {
        kind = 3
        payload = op
        size = `val`
        meta = message
    }

    /**
     * Reserves two slots per expected pair: initialCapacity 4 gives 8 slots, with keys at even and
     * values at odd indices.
     */
    constructor(initialCapacity: Int) {
        kind = 4
        payload = arrayOfNulls<Any?>(initialCapacity shl 1)
        size = 0
    }

    /**
     * Only kinds 1 and 3 have their own text; kinds 0, 2 and 4 use Object.toString.
     */
    override fun toString(): String {
        return when (kind) {
            1 -> {
                describePath()
            }

            3 -> {
                val sb = StringBuilder()
                // Only HTTP_1_0 prints as 1.0; any other version, null included, prints HTTP/1.1,
                // e.g. "HTTP/1.1 404 Not Found".
                if (payload as HttpVersion? === HttpVersion.HTTP_1_0) {
                    sb.append("HTTP/1.0")
                } else {
                    sb.append("HTTP/1.1")
                }
                sb.append(' ')
                sb.append(size)
                sb.append(' ')
                sb.append(meta as String?)
                sb.toString()
            }

            else -> {
                super.toString()
            }
        }
    }

    /**
     * Describes the path: named elements as `.name`, list positions as `[index]`
     * and other keys as `['key']`.
     */
    fun describePath(): String {
        val result = StringBuilder("$")
        var i = 0
        // size is the last index, not the count, so payload[0] through payload[size] are read.
        val limit = size + 1
        while (i < limit) {
            val token = (payload as Array<Any?>)[i]
            // meta[i] pairs with payload[i]: tokens [listDescriptor, classDescriptor] with meta
            // [2, 0] and size 1 give "$[2]." followed by the element name at index 0.
            if (token is ElementDescriptor) {
                if (token.kind == StructureKinds.LIST) {
                    val rangeIndex = (meta as IntArray)[i]
                    // -1 means no position is set, so the list token adds nothing.
                    if (rangeIndex != -1) {
                        result.append("[").append(rangeIndex).append("]")
                    }
                } else {
                    val fieldIndex = (meta as IntArray)[i]
                    // Negative field indices are skipped rather than looked up.
                    if (fieldIndex >= 0) {
                        result.append(".").append(token.elementName(fieldIndex))
                    }
                }
            } else if (token !== PathMarkers.PLACEHOLDER) {
                result.append("['").append(token).append("']")
            }
            i++
        }
        return result.toString()
    }

    fun isStateful(): Boolean {
        // True only for a selector-based value whose list reports state dependence; a gradient is
        // never stateful here.
        return payload as Shader? == null
                && meta != null && (meta as ColorStateList?)!!.isStateful()
    }

    /**
     * Appends a key-value pair, growing the backing array when needed.
     */
    fun put(name: Any?, value: Any?) {
        // Two slots per pair: with size 3 an 8-slot array suffices, but with size 4 the 10
        // required slots trigger growth.
        val requiredCapacity = ((size + 1) shl 1)
        if (requiredCapacity > (payload as Array<Any?>).size) {
            val newCapacity: Int = CapacityMath.grow(
                (payload as Array<Any?>).size,
                requiredCapacity
            )
            // Arrays.copyOf keeps the stored pairs and pads the new length with nulls.
            payload = Arrays.copyOf(payload as Array<Any?>, newCapacity)
        }
        // The pair is checked before either slot is written or size moves, so if the check throws,
        // stored pairs and count stay unchanged.
        MathUtils.checkEntry(name, value)
        (payload as Array<Any?>)[size shl 1] = name
        (payload as Array<Any?>)[(size shl 1) + 1] = value
        size++
    }

    /**
     * Appends every map entry of the given collection.
     */
    fun putAll(extras: Collection<*>) {
        if (extras is Collection<*>) {
            // Sizes the array once for the whole batch; size 2 plus 3 extras requires 10 slots.
            val requiredCapacity = ((size + extras.size) shl 1)
            if (requiredCapacity > (payload as Array<Any?>).size) {
                val newCapacity: Int = CapacityMath.grow(
                    (payload as Array<Any?>).size,
                    requiredCapacity
                )
                payload = Arrays.copyOf(payload as Array<Any?>, newCapacity)
            }
        }
        // Every element must be a Map.Entry; each one goes through put, so it is checked and
        // counted like a single addition.
        for (entry in extras as Collection<Map.Entry<*, *>>) {
            put(entry.key, entry.value)
        }
    }

    /**
     * Builds the map from the collected pairs, failing on a recorded duplicate entry.
     */
    fun build(): CompactMap {
        // A duplicate recorded during collection aborts before any map is built.
        val duplicate = meta as DuplicateEntry?
        if (duplicate != null) throw duplicate.toException()
        // Receives this builder too; the second meta check throws any duplicate recorded while the
        // map was created.
        val headers = CompactMap.create(size, payload as Array<Any?>, this)
        val duplicateAfter = meta as DuplicateEntry?
        if (duplicateAfter != null) throw duplicateAfter.toException()
        return headers
    }

    companion object {
        /**
         * Inflates a `<gradient>` or `<selector>` color resource into a shader
         * or a color state list.
         *
         * @param r Resources against which the color should be inflated.
         * @param id Resource identifier of the resource to load.
         * @param theme Optional theme to apply, may be `null`.
         * @throws XmlPullParserException Thrown if the XML parser encountered an error.
         * @throws IOException Thrown if the XML parser encountered an error.
         */
        @JvmStatic
        @Throws(IOException::class, XmlPullParserException::class)
        fun inflate(
            r: Resources,
            id: Int, theme: Resources.Theme?
        ): ParsedValue {
            // The AttributeSet below is a view of this parser and always describes the tag it
            // currently sits on.
            val parser = r.getXml(id)
            val attrs = Xml.asAttributeSet(parser)

            var type: Int
            // Skips prolog, comments and text until the first element; hitting END_DOCUMENT first
            // leaves type without START_TAG.
            while ((parser.next().also { type = it }) != XmlPullParser.START_TAG
                && type != XmlPullParser.END_DOCUMENT) {
                // Seek parser to start tag.
            }

            if (type != XmlPullParser.START_TAG) {
                val msg = "No start tag found"
                throw XmlPullParserException(msg)
            }

            val rootName = parser.name
            if (rootName == "gradient") {
                return processGradient(r, theme, attrs, parser)
            } else if (rootName == "selector") {
                // Handed over with the parser on the root tag; the result is kind 0 with no shader
                // and the list's default color in size.
                val colorStateList: ColorStateList = ColorStateListParser.inflate(r, parser, attrs, theme)
                return ParsedValue(
                    null, colorStateList, colorStateList.defaultColor
                )
            } else {
                throw XmlPullParserException(
                    parser.positionDescription.toString() + ": unsupported complex color tag " + rootName
                )
            }
        }

        private fun processGradient(
            r: Resources, theme: Resources.Theme?,
            attrs: AttributeSet?, parser: XmlPullParser
        ): ParsedValue {
            val tagName = parser.name
            if (tagName != "gradient") {
                throw XmlPullParserException(
                    parser.positionDescription.toString() +
                            ": invalid gradient color tag " + tagName
                )
            }
            // Each attribute is read only when the tag declares it, otherwise 0; the numeric
            // indices select entries of GradientStyleables.GRADIENT.
            val a: TypedArray = TypedAttrs.obtainAttributes(
                r, theme, attrs, GradientStyleables.GRADIENT
            )
            val startX = if (TypedAttrs.hasAttribute(parser, "startX")) a.getFloat(8, 0.0f) else 0.0f
            val startY = if (TypedAttrs.hasAttribute(parser, "startY")) a.getFloat(9, 0.0f) else 0.0f
            val endX = if (TypedAttrs.hasAttribute(parser, "endX")) a.getFloat(10, 0.0f) else 0.0f
            val endY = if (TypedAttrs.hasAttribute(parser, "endY")) a.getFloat(11, 0.0f) else 0.0f
            val centerX = if (TypedAttrs.hasAttribute(parser, "centerX")) a.getFloat(3, 0.0f) else 0.0f
            val centerY = if (TypedAttrs.hasAttribute(parser, "centerY")) a.getFloat(4, 0.0f) else 0.0f
            val type = if (TypedAttrs.hasAttribute(parser, "type")) a.getInt(2, 0) else 0
            val startColor = if (TypedAttrs.hasAttribute(parser, "startColor")) a.getColor(0, 0) else 0
            // Kept as a flag because it chooses the three-color fallback even when the center
            // color itself is 0.
            val hasCenterColor: Boolean = TypedAttrs.hasAttribute(
                parser, "centerColor"
            )
            var centerColor = 0
            if (TypedAttrs.hasAttribute(parser, "centerColor")) {
                centerColor = a.getColor(7, 0)
            }
            val endColor = if (TypedAttrs.hasAttribute(parser, "endColor")) a.getColor(1, 0) else 0
            var tileMode = 0
            if (TypedAttrs.hasAttribute(parser, "tileMode")) {
                tileMode = a.getInt(6, 0)
            }
            val gradientRadius = if (TypedAttrs.hasAttribute(parser, "gradientRadius")) a.getFloat(5, 0.0f)  else 0f
            // Recycled before the child loop, which moves the parser and obtains a fresh array per
            // item.
            a.recycle()

            // Collect the colors and offsets of the direct <item> children.
            val itemDepth = parser.depth + 1
            // Both lists grow in step, so index i of each belongs to the same item.
            val offsets = ArrayList<Float>(20)
            val colors = ArrayList<Int>(20)
            var innerType: Int
            // Ends at END_DOCUMENT or at an end tag shallower than an item, which is the closing
            // gradient tag; item and deeper end tags keep it going.
            while ((parser.next().also { innerType = it }) != XmlPullParser.END_DOCUMENT
                && (parser.depth >= itemDepth || innerType != XmlPullParser.END_TAG)) {
                if (innerType != XmlPullParser.START_TAG) {
                    continue
                }

                // Only direct children named item are read; deeper or differently named tags are
                // skipped without error.
                if (parser.depth > itemDepth || parser.name != "item") {
                    continue
                }

                // Because attrs follows the parser, these values come from the current item, not
                // the gradient root.
                val gradientColorAttrs: TypedArray = TypedAttrs.obtainAttributes(
                    r, theme, attrs, GradientStyleables.GRADIENT_ITEM
                )
                val hasColor = gradientColorAttrs.hasValue(0)
                val hasOffset = gradientColorAttrs.hasValue(1)
                // Both attributes are required; an item with only a color stops inflation with an
                // exception.
                if (hasColor && hasOffset) {
                    val color = gradientColorAttrs.getColor(0, 0)
                    val offset = gradientColorAttrs.getFloat(1, 0.0f)
                    gradientColorAttrs.recycle()

                    colors.add(color)
                    offsets.add(offset)
                } else {
                    throw XmlPullParserException(
                        parser.positionDescription.toString() + ": <item> tag requires a 'color' attribute and a 'offset' attribute!"
                    )
                }
            }

            // Without items, fall back to the start/center/end colors.
            val count = colors.size
            val colorObjs: FlexHolder
            // Items take priority; without them a declared centerColor selects three colors,
            // otherwise startColor and endColor.
            if (count > 0) {
                colorObjs = FlexHolder(
                    colors, offsets
                )
            } else if (hasCenterColor) {
                colorObjs = FlexHolder(
                    startColor, centerColor, endColor
                )
            } else {
                colorObjs = FlexHolder(
                    startColor, endColor
                )
            }

            val shader: Shader
            when (type) {
                1 -> {
                    // The default radius of 0 from an absent attribute makes a radial gradient
                    // throw.
                    if (gradientRadius <= 0.0f) {
                        throw XmlPullParserException(
                            "<gradient> tag requires 'gradientRadius' attribute with radial type"
                        )
                    }
                    val tile: Shader.TileMode
                    // 1 maps to REPEAT, 2 to MIRROR, and 0 or any other value to CLAMP.
                    when (tileMode) {
                        1 -> tile = Shader.TileMode.REPEAT
                        2 -> tile = Shader.TileMode.MIRROR
                        else -> tile = Shader.TileMode.CLAMP
                    }
                    val colors: IntArray = colorObjs.value as IntArray
                    val offsets: FloatArray = colorObjs.extra as FloatArray
                    shader = RadialGradient(
                        centerX, centerY, gradientRadius,
                        colors, offsets, tile
                    )
                }

                // A sweep gradient takes no tile mode, so tileMode is ignored for type 2.
                2 -> shader = SweepGradient(centerX, centerY, colorObjs.value as IntArray, colorObjs.extra as FloatArray)
                else -> {
                    // Type 0 and any unknown type both produce a linear gradient from (startX,
                    // startY) to (endX, endY).
                    val colors: IntArray = colorObjs.value as IntArray
                    val offsets: FloatArray = colorObjs.extra as FloatArray
                    val tile: Shader.TileMode
                    when (tileMode) {
                        1 -> tile = Shader.TileMode.REPEAT
                        2 -> tile = Shader.TileMode.MIRROR
                        else -> tile = Shader.TileMode.CLAMP
                    }
                    shader = LinearGradient(
                        startX, startY, endX, endY,
                        colors, offsets, tile
                    )
                }
            }

            // No color state list is attached, so isStateful returns false for gradients.
            return ParsedValue(shader, null, 0)
        }
    }
}
