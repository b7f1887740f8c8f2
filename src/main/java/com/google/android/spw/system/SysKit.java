package com.google.android.spw.system;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.shape.Shape;
import manage.ListManager;

/**
 * What a reader keeps for the open document besides its text: its lists, the bullet texts its
 * paragraphs name by index, and its shapes by id.
 */
public class SysKit {
    /** The bullet texts of the document. */
    public static class BulletTextTable {
        public final List<String> items = new ArrayList<>();
    }

    /** The shapes of the document; a leaf names its shape by index (attribute 13). */
    public static class ShapeManager {
        public final List<Shape> shapes = new ArrayList<>();
    }

    /** The hyperlink targets of the document; a leaf names its link by index (attribute 12). */
    public static class Hyperlinks {
        public final Map<Integer, String> links = new HashMap<>();

        /** The target of the link at index, or null. */
        public String getHyperlink(int index) {
            return links.get(index);
        }
    }

    private final ListManager listManager = new ListManager();
    private final Hyperlinks hyperlinks = new Hyperlinks();
    private final BulletTextTable bulletTextTable = new BulletTextTable();
    private final ShapeManager shapeManager = new ShapeManager();

    public ListManager getListManager() {
        return listManager;
    }

    public BulletTextTable getBulletTextTable() {
        return bulletTextTable;
    }

    public Hyperlinks getHyperlinks() {
        return hyperlinks;
    }

    public ShapeManager getShapeManager() {
        return shapeManager;
    }
}
