package com.alvatec.location;

// SKELETON
public interface LocationListener {
}
