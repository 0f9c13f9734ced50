/*
 * Wraps an array of string ids so it can act as a value key. equals matches only arrays of the
 * same length whose ids are equal position by position, hashCode folds the id hashes with a
 * multiplier of 31, and toString joins the ids with ", ".
 */
package com.valtevo.trax.shared.ids;

public class BunchOfIds {

	public String[] ids;

	public BunchOfIds(String[] ids) {
		this.ids = ids;
	}

	public boolean equals(Object obj) {
		BunchOfIds other = (BunchOfIds) obj;
		if (ids.length == other.ids.length) {
			for (int i = 0; i < ids.length; i++) {
				if (!ids[i].equals(other.ids[i]))
					return false;
			}
		} else {
			return false;
		}
		return true;
	}

	public int hashCode() {
		// The fold is seeded with the first hash, so ids {"a","b"} give 97 * 31 + 98 = 3105.
		int res = ids[0].hashCode();
		for (int i = 1; i < ids.length; i++) {
			res *= 31;
			res += ids[i].hashCode();
		}
		return res;
	}

    public String toString() {
        StringBuffer sb = new StringBuffer(ids[0]);
        for (int i = 1; i < ids.length; i++) {
            sb.append(", " + ids[i]);
        }
        return sb.toString();
    }
}
