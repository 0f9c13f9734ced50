package com.alvatec.map.search;

// SKELETON
public class SearchRequest {
}
