package com.alvatec.map.android;

// SKELETON
public class Pin {
}
