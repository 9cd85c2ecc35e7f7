/*
 * Holds one catalog entry's name, id, path and url with a list of child entries, tied to the
 * Catalog it belongs to.
 */
package com.lanrera.fullmp3.tatadev;

import java.util.ArrayList;
import java.util.List;

/**
 * Entry of the catalog with its child entries.
 */
final class CatalogEntry {

    /**
     * Every string starts empty and children starts as an empty list, so readers need no null
     * checks.
     */
    private CatalogEntry(Catalog c) {
        catalog = c;
        name = "";
        id = "";
        path = "";
        url = "";
        children = new ArrayList();
    }


    final com.lanrera.fullmp3.tatadev.Catalog catalog;
    String name;
    String id;
    String path;
    String url;
    List children;

    /**
     * The byte argument is ignored; this constructor only forwards to the private one.
     */
    CatalogEntry(Catalog c, byte ignored) {
        this(c);
    }
}
