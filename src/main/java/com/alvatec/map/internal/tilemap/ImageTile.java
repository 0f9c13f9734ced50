package com.alvatec.map.internal.tilemap;

/**
 * A decoded tile image kept by a tile layer.
 */
public class ImageTile {
}
