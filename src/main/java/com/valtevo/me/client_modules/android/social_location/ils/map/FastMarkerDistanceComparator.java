/*
 * Sorts addresses by rough distance from a reference coordinate, nearest first, using the WGS84
 * fast distance. setRefLocation must be called before sorting. Null entries sort after all
 * non-null ones.
 */
package com.valtevo.me.client_modules.android.social_location.ils.map;

import com.valtevo.me.client_modules.shared.gui.geocoder.IAddress;
import com.valtevo.trax.shared.coordref.WGS84;
import com.valtevo.trax.shared.shape.Coord;

import java.util.Comparator;

/**
 * Comparator to sort markers by distance to a reference location.
 */
public class FastMarkerDistanceComparator implements Comparator<IAddress> {
  /** The reference location. */
  private Coord refLocation;

  @Override
  public int compare(IAddress oneMarker, IAddress otherMarker) {
    // With no reference point, every pair compares equal, so a stable sort such as
    // Collections.sort keeps the input order.
    if (refLocation == null) {
      return 0;
    } else if (oneMarker == null && otherMarker == null) {
      return 0;
    } else if (oneMarker == null) {
      return 1;
    } else if (otherMarker == null) {
      return -1;
    }
    double oneDist =
        WGS84.getInstance().getDistanceFast(refLocation, oneMarker.getPosition());
    double otherDist =
        WGS84.getInstance().getDistanceFast(refLocation, otherMarker.getPosition());
    // Equal distances give 0. For example, 120 versus 300 gives -1, so the nearer address comes
    // first.
    return oneDist < otherDist ? -1 : (oneDist > otherDist ? 1 : 0);
  }

  /** @param refLocation the refLocation to set */
  public void setRefLocation(Coord refLocation) {
    this.refLocation = refLocation;
  }
}
