package com.lanrera.fullmp3.tatadev;

/**
 * The catalog whose entries are CatalogEntry: each entry keeps the catalog it belongs to.
 */
final class Catalog {
}
