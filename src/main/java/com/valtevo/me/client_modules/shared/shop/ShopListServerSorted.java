/*
 * A list whose order the user can't change. When the branding option is on, each page is sorted by
 * name, ignoring case, before it is stored.
 */
package com.valtevo.me.client_modules.shared.shop;

import com.valtevo.me.client_modules.shared.DefaultOptions;

import java.util.Arrays;
import java.util.Comparator;

/**
 * A list in one order that the user can't change: the server's, or by name if the branding asks
 * for lexicographic channel sorting.
 */
public class ShopListServerSorted extends ShopList {

  public ShopListServerSorted(final long id, final ShopController controller) {
    super(id, controller);
  }

  /**
   * Sorts the array it is given in place. Because `readPages` passes the whole combined array, an
   * appended page is sorted together with the earlier ones.
   */
  protected void setChannels(final byte sorting, final ShopChannel[] nuChannels) {
    if (DefaultOptions.USE_LEXICOGRAPHIC_SHOP_CHANNEL_SORTING) {
      Arrays.sort(nuChannels, new Comparator() {
        public int compare(final Object a, final Object b) {
          return ((ShopChannel) a).getName().compareToIgnoreCase(((ShopChannel) b).getName());
        }
      });
    }
    super.setChannels(sorting, nuChannels);
  }

  /**
   * Always false, whatever the server's `sortable` flag says.
   */
  public boolean isUserSortable() {
    return false;
  }
}
