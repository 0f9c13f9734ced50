/*
 * Holds six independent boolean change flags. copyFrom overwrites every flag with the value from
 * another instance, so the receiver ends up matching it exactly rather than being merged with it.
 */
package zendelia;

public final class ChangeFlags {
   private boolean stale;
   private boolean reloading;
   private boolean modified;
   private boolean pending;
   private boolean enabled;
   private boolean locked;

   public ChangeFlags(LocationSource source) {
   }

   public final void markModified(boolean value) {
      this.modified = true;
   }

   /**
    * other must be non-null, because its fields are read directly.
    */
   public final void copyFrom(ChangeFlags other) {
      this.enabled = other.enabled;
      this.stale = other.stale;
      this.reloading = other.reloading;
      this.modified = other.modified;
      this.pending = other.pending;
      this.locked = other.locked;
   }
}
