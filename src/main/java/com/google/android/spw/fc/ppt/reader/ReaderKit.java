/*
 * Converts a DrawingML colour element to an ARGB int. getColor scans the parent's children for the
 * first one that baseColor recognizes, gets its RGB from a hex value, percentages, a preset name
 * or the theme map, then applyModifiers adjusts lightness and alpha from that element's own
 * children. Modifiers act in HSL space through ColorUtils and are applied in document order.
 */
package com.google.android.spw.fc.ppt.reader;

import androidx.core.graphics.ColorUtils;

import org.dom4j.Element;

import java.util.Map;

/**
 * Reads DrawingML colours: the first colour child of an element (srgbClr, sysClr, prstClr,
 * scrgbClr or schemeClr) as ARGB, with its alpha, lumMod, lumOff, tint and shade applied. A scheme
 * colour is looked up in theme when theme maps scheme names to ARGB colours; without one it reads
 * as black.
 */
public final class ReaderKit {
    /**
     * Stateless, so a single shared instance serves every caller.
     */
    private static final ReaderKit INSTANCE = new ReaderKit();

    private ReaderKit() {
    }

    public static ReaderKit instance() {
        return INSTANCE;
    }

    public int getColor(Object theme, Element parent) {
        if (parent == null) {
            // A missing element reads as opaque black, the same result as when no child is a
            // colour.
            return 0xFF000000;
        }
        // Children that are not colour elements make baseColor return null and are skipped; the
        // first recognized child decides the result.
        for (Object child : parent.elements()) {
            Element colour = (Element) child;
            Integer rgb = baseColor(theme, colour);
            if (rgb != null) {
                return applyModifiers(0xFF000000 | rgb, colour);
            }
        }
        return 0xFF000000;
    }

    private static Integer baseColor(Object theme, Element colour) {
        switch (colour.getName()) {
            case "srgbClr":
                // val holds six hex digits RRGGBB; a missing or malformed value throws
                // NumberFormatException.
                return Integer.parseInt(colour.attributeValue("val"), 16);
            case "sysClr":
                String last = colour.attributeValue("lastClr");
                // lastClr holds the system colour's last resolved value and takes priority;
                // otherwise "window" reads as white and any other name as black.
                return last != null ? Integer.parseInt(last, 16) : "window".equals(colour.attributeValue("val")) ? 0xFFFFFF : 0;
            case "scrgbClr":
                // Each channel is a 0..100000 percentage scaled to one byte, so r=100000, g=50000,
                // b=0 gives 0xFF8000.
                return (percent(colour, "r") << 16) | (percent(colour, "g") << 8) | percent(colour, "b");
            case "prstClr":
                return preset(colour.attributeValue("val"));
            case "schemeClr":
                if (theme instanceof Map) {
                    Object value = ((Map<?, ?>) theme).get(colour.attributeValue("val"));
                    if (value instanceof Integer) {
                        return (Integer) value & 0xFFFFFF;
                    }
                }
                // An unknown scheme name, or a theme that is not a map of Integers, gives black
                // but still counts as a match, so later siblings are not tried.
                return 0;
            default:
                // Null tells getColor this child is not a colour element and the next sibling
                // should be tried.
                return null;
        }
    }

    /** A 0..100000 percentage attribute as 0..255. */
    private static int percent(Element colour, String name) {
        String value = colour.attributeValue(name);
        // The result is clamped to 0..255; for example 50000 becomes round(0.5 × 255) = 128.
        return value == null ? 0 : Math.max(0, Math.min(255, Math.round(Integer.parseInt(value) / 100000f * 255f)));
    }

    private static int preset(String name) {
        if (name == null) {
            return 0;
        }
        switch (name) {
            case "white":
                return 0xFFFFFF;
            case "red":
                return 0xFF0000;
            case "green":
                return 0x008000;
            case "lime":
                return 0x00FF00;
            case "blue":
                return 0x0000FF;
            case "yellow":
                return 0xFFFF00;
            case "cyan":
            case "aqua":
                return 0x00FFFF;
            case "magenta":
            case "fuchsia":
                return 0xFF00FF;
            case "gray":
            case "grey":
                return 0x808080;
            case "orange":
                return 0xFFA500;
            default:
                return 0;
        }
    }

    private static int applyModifiers(int argb, Element colour) {
        // hsl[2] is lightness from 0 to 1, and it is the only component the modifiers change.
        float[] hsl = new float[3];
        ColorUtils.colorToHSL(argb, hsl);
        // Alpha starts opaque and is set only by an alpha child; the alpha bits of argb are
        // ignored.
        int alpha = 255;
        boolean hslChanged = false;
        int result = argb;
        for (Object child : colour.elements()) {
            Element modifier = (Element) child;
            String value = modifier.attributeValue("val");
            if (value == null) {
                continue;
            }
            // Values are in thousandths of a percent, so 75000 becomes 0.75.
            float amount = Integer.parseInt(value) / 100000f;
            switch (modifier.getName()) {
                case "alpha":
                    alpha = Math.round(amount * 255f);
                    break;
                case "lumMod":
                    // lumMod scales lightness; with lumOff after it, 75000 then 25000 on lightness
                    // 0.4 gives 0.3 + 0.25 = 0.55.
                    hsl[2] *= amount;
                    hslChanged = true;
                    break;
                case "lumOff":
                    hsl[2] += amount;
                    hslChanged = true;
                    break;
                case "tint":
                    // Moves lightness toward white: a tint of 40000 on 0.5 gives 0.2 + 0.6 = 0.8.
                    hsl[2] = hsl[2] * amount + (1f - amount);
                    hslChanged = true;
                    break;
                case "shade":
                    // Scales lightness toward black the same way lumMod does.
                    hsl[2] *= amount;
                    hslChanged = true;
                    break;
                default:
                    break;
            }
        }
        if (hslChanged) {
            // lumOff and large lumMod values can push lightness outside 0..1, so it is clamped
            // before conversion.
            hsl[2] = Math.max(0f, Math.min(1f, hsl[2]));
            result = ColorUtils.HSLToColor(hsl);
        }
        // When no lightness modifier was present, the original RGB is kept exactly rather than
        // passing through an HSL round trip.
        return (Math.max(0, Math.min(255, alpha)) << 24) | (result & 0xFFFFFF);
    }
}
