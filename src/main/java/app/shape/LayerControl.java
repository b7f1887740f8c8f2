package app.shape;

import app.layer.Layer;

/**
 * A page shape (type 5) drawn by a layer, such as a chart.
 */
public class LayerControl extends ControlShape {

    public Layer layer;

    public LayerControl() {
        type = 5;
    }
}
