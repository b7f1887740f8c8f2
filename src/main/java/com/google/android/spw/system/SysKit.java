package com.google.android.spw.system;

import java.util.ArrayList;
import java.util.List;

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

    private final ListManager listManager = new ListManager();
    private final BulletTextTable bulletTextTable = new BulletTextTable();
    private final ShapeManager shapeManager = new ShapeManager();

    public ListManager getListManager() {
        return listManager;
    }

    public BulletTextTable getBulletTextTable() {
        return bulletTextTable;
    }

    public ShapeManager getShapeManager() {
        return shapeManager;
    }
}
