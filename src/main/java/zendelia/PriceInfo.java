/*
 * Mutable holder for a price: its value, currency and last-updated time. Each setter stores its
 * argument as given, and each getter returns the stored field, with no checks or conversion.
 */
package zendelia;

final public class PriceInfo
{
     // Currency of the price
    private String currency;

    private long updatedTime;

    public final void setCurrency(final String currency) {
        this.currency = currency;
    }

    public final void setUpdatedTime(final long updatedTime) {
        this.updatedTime = updatedTime;
    }

    public final String getCurrency() {
        return this.currency;
    }

    public final long getUpdatedTime() {
        return this.updatedTime;
    }
    
    public final double getValue() {
        return this.value;
    }
    
    public final void setValue(final double value) {
        this.value = value;
    }
    
    // Price value
    private double value;
}
