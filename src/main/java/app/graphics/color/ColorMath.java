/*
 * Converts Android color ints between sRGB and CIE XYZ and does integer ARGB arithmetic on them.
 * xyzToRgb and colorToLuminance run opposite directions of the same transfer curve and matrix,
 * with XYZ scaled so that sRGB white has Y = 100. compositeColors computes the combined alpha and
 * passes it to blendChannel once per color channel. The only shared state is the three-element
 * array cached per thread for colorToLuminance, which avoids allocating on every call.
 */
package app.graphics.color;

import android.graphics.Color;

/**
 * Color helpers: XYZ to sRGB conversion, linear blending, luminance,
 * alpha compositing and alpha replacement.
 */
public final class ColorMath {

    /* Converts CIE XYZ (D65) to an sRGB color; each channel is clamped to 0..255. */
    public static int xyzToRgb(double xValue, double yValue, double zValue) {
        // XYZ to linear RGB
        double r = (xValue * 3.2406 + yValue * -1.5372 + zValue * -0.4986) / 100.0;
        // The division by 100 turns XYZ on a 0 to 100 scale into linear RGB on 0 to 1; for example
        // X=95.047, Y=100, Z=108.883 gives r, g and b of about 1.0.
        double g = (xValue * -0.9689 + yValue * 1.8758 + zValue * 0.0415) / 100.0;
        double b = (xValue * 0.0557 + yValue * -0.204 + zValue * 1.057) / 100.0;

        // Gamma-encode each channel into sRGB.
        double rSrgb = (r > 0.0031308) ? (1.055 * Math.pow(r, 0.4166666666666667) - 0.055) : (12.92 * r);
        // 0.41666… is 1/2.4. Inputs at or below 0.0031308 take the linear 12.92 branch, so
        // negative out-of-gamut values stay negative until the clamp below.
        double gSrgb = (g > 0.0031308) ? (1.055 * Math.pow(g, 0.4166666666666667) - 0.055) : (12.92 * g);
        double bSrgb = (b > 0.0031308) ? (1.055 * Math.pow(b, 0.4166666666666667) - 0.055) : (12.92 * b);

        int rOut;
        // Rounding happens before clamping, so a channel of 1.01 becomes 257.55, rounds to 258 and
        // is pinned to 255, and any negative result becomes 0.
        int rr = (int) Math.round(rSrgb * 255.0);
        if (rr < 0) {
            rOut = 0;
        } else if (rr > 255) {
            rOut = 255;
        } else {
            rOut = rr;
        }

        int gOut;
        int gg = (int) Math.round(gSrgb * 255.0);
        if (gg < 0) {
            gOut = 0;
        } else if (gg > 255) {
            gOut = 255;
        } else {
            gOut = gg;
        }

        int bOut;
        int bb = (int) Math.round(bSrgb * 255.0);
        if (bb < 0) {
            bOut = 0;
        } else if (bb > 255) {
            bOut = 255;
        } else {
            bOut = bb;
        }

        return Color.rgb(rOut, gOut, bOut);
    }

    /* Linearly blends two colors by ratio; ratio 0 returns color1 as-is. */
    public static int blendColors(float ratio, int color1, int color2) {
        // Every channel, alpha included, is weighted by (1 - ratio) and ratio and then truncated
        // by the int casts. For example, ratio 0.5 between opaque black and opaque white gives
        // 127.5, which truncates to 127 per color channel. Ratio is used as given.
        float a = (1.0f - ratio) * Color.alpha(color1) + ratio * Color.alpha(color2);
        float r = (1.0f - ratio) * Color.red(color1)   + ratio * Color.red(color2);
        float g = (1.0f - ratio) * Color.green(color1) + ratio * Color.green(color2);
        float bl = (1.0f - ratio) * Color.blue(color1) + ratio * Color.blue(color2);
        return Color.argb((int) a, (int) r, (int) g, (int) bl);
    }

    // Per-thread XYZ buffer used by colorToLuminance.
    public static final ThreadLocal<double[]> threadBuffer = new ThreadLocal<>();

    /* Computes the relative luminance (Y of XYZ, 0.0 to 1.0) of the given color. */
    public static double colorToLuminance(int color) {
        // The array belongs to the calling thread and is created on first use, so each call on the
        // same thread overwrites the XYZ values left by the previous call.
        double[] outXyz = threadBuffer.get();
        if (outXyz == null) {
            outXyz = new double[3];
            threadBuffer.set(outXyz);
        }

        int r = Color.red(color);
        int g = Color.green(color);
        int b = Color.blue(color);

        if (outXyz.length != 3) throw new IllegalArgumentException("outXyz must have a length of 3.");

        // Each channel is linearized with the inverse sRGB curve: below 0.04045 it is divided by
        // 12.92, otherwise ((c + 0.055) / 1.055)^2.4 is used. For example, 128 becomes 0.502,
        // which linearizes to about 0.216.
        double value = (double) r;
        double rNorm = value / 255.0;
        double rLinear;
        if (rNorm < 0.04045) {
            rLinear = rNorm / 12.92;
        } else {
            rLinear = Math.pow((rNorm + 0.055) / 1.055, 2.4);
        }

        value = (double) g;
        double gNorm = value / 255.0;
        double gLinear;
        if (gNorm < 0.04045) {
            gLinear = gNorm / 12.92;
        } else {
            gLinear = Math.pow((gNorm + 0.055) / 1.055, 2.4);
        }

        value = (double) b;
        double bNorm = value / 255.0;
        double bLinear;
        if (bNorm < 0.04045) {
            bLinear = bNorm / 12.92;
        } else {
            bLinear = Math.pow((bNorm + 0.055) / 1.055, 2.4);
        }

        // The luminance weights are the Y row of the matrix and sum to 1, so white returns 1.0 and
        // gray 128 returns about 0.216. Scaling outXyz[1] up by 100 and back down returns the same
        // value.
        value = gLinear * 0.7152 + rLinear * 0.2126 + bLinear * 0.0722;
        outXyz[0] = (rLinear * 0.4124 + gLinear * 0.3576 + bLinear * 0.1805) * 100.0;
        outXyz[1] = value * 100.0;
        outXyz[2] = (rLinear * 0.0193 + gLinear * 0.1192 + bLinear * 0.9505) * 100.0;
        return outXyz[1] / 100.0;
    }

    /* Composites colorA over colorB. */
    public static int compositeColors(int colorA, int colorB) {
        int alphaB = Color.alpha(colorB);
        int alphaA = Color.alpha(colorA);
        // Composite alpha is 255 minus the product of both transparencies scaled back by 255. For
        // example, alphaA = 128 and alphaB = 128 give 127*127 = 16129, integer-divided by 255 to
        // 63, for a composite alpha of 192.
        int topAlpha2 = (255 - alphaA) * (255 - alphaB);
        int compositeAlpha = 255 - topAlpha2 / 255;

        int r = blendChannel(Color.red(colorA),   alphaA, Color.red(colorB),   alphaB, compositeAlpha);
        int g = blendChannel(Color.green(colorA), alphaA, Color.green(colorB), alphaB, compositeAlpha);
        int b = blendChannel(Color.blue(colorA),  alphaA, Color.blue(colorB),  alphaB, compositeAlpha);
        return Color.argb(compositeAlpha, r, g, b);
    }

    // Composites one channel and divides by the composite alpha; 0 when that alpha is 0.
    public static int blendChannel(int c1, int alpha1, int c2, int alpha2, int compositeAlpha) {
        if (compositeAlpha == 0) {
            return 0;
        }
        // A's channel is weighted by its alpha, and B's by its alpha times what A lets through.
        // For example, red 255 at alpha 128 over red 0 at alpha 128 with composite 192 gives
        // 128*255*255 / (255*192) = 170.
        return (alpha1 * c1 * 255 + c2 * alpha2 * (255 - alpha1)) / (255 * compositeAlpha);
    }

    /* Replaces only the alpha of a color; throws IllegalArgumentException when alpha is outside 0-255. */
    public static int withAlpha(int color, int alpha) {
        if (alpha < 0 || alpha > 255) {
            throw new IllegalArgumentException("alpha must be between 0 and 255.");
        }
        // Masking with 0xffffff clears the old alpha byte, and the new alpha is then shifted into
        // bits 24 to 31.
        return (color & 0xffffff) | (alpha << 24);
    }
}
