package com.alvatec.map.search.poi;

// SKELETON
public interface POISearchListener {
}
