package com.alvatec.map.internal.tilemap;

// SKELETON
public class ImageTile {
}
