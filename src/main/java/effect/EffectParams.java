package effect;

/**
 * The picture effects of an Office picture; a null field means the effect is not set. Colours are
 * ARGB, brightness is added to each channel and contrast scales it.
 */
public class EffectParams {
    /** Duotone: the colours that black and white map to; both set for the effect to apply. */
    public Integer duotoneDark;
    public Integer duotoneLight;
    /** Black-and-white: grey levels above this (0 to 1) become white, the rest black. */
    public Float threshold;
    public Boolean grayscale;
    public Float brightness;
    public Float contrast;
    /** The colour drawn transparent. */
    public Integer transparentColor;
    /** The opacity, 0 to 255. */
    public Integer alpha;
    public CropRect crop;
}
