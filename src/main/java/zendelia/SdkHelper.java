/*
 * Holds no state; neither constructor stores anything.
 */
package zendelia;

public class SdkHelper {
    private SdkHelper(){}

    public SdkHelper(FilterList filterList){

    }
}
