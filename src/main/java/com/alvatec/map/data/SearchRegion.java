package com.alvatec.map.data;

// SKELETON
public class SearchRegion {
}
