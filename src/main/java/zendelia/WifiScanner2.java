/*
 * Registers itself for WifiManager scan-result broadcasts in the constructor and stays registered
 * until finalize. startScan asks the system to scan. Each broadcast then records the time in
 * lastScanTime and, when a listener is set, pushes a fresh getAccessPoints result to it.
 * getAccessPoints can also be called directly and reads whatever results the system last holds.
 */
package zendelia;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;

import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/**
 * Listens for scan-result broadcasts and turns the system's scan results into WifiAccessPoint objects
 * for the listener.
 */
public final class WifiScanner2 extends BroadcastReceiver
        implements WifiScanProvider {

    private WifiManager wifiManager;
    private VectorListener scanListener;
    private Context mContext;
    private long lastScanTime;

    public WifiScanner2(Context context) {
        this.scanListener = null;
        this.mContext = null;
        this.lastScanTime = 0L;
        this.mContext = null;
        // Any failure here is swallowed and may leave wifiManager null; startScan and
        // isWifiEnabled then return false and getAccessPoints returns null.
        try {
            this.mContext = context;
            this.wifiManager = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
            context.registerReceiver(this, new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        } catch (Exception e) {
        }
    }

    /**
     * A null vector makes this a no-op.
     */
    private static void addAttribute(Vector vector, String key, String value) {
        if(vector != null) {
            KeyValuePair keyValuePair = new KeyValuePair(key, value);
            vector.addElement(keyValuePair);
        }
    }

    @Override
    public final void setListener(VectorListener l) {
        scanListener = l;
    }

    @Override
    public final boolean startScan() {
        // False when there is no manager or Wi-Fi is off; otherwise the system's own answer on
        // whether the scan started.
        return wifiManager != null && wifiManager.isWifiEnabled() ? wifiManager.startScan() : false;
    }

    @Override
    protected final void finalize() {
        if(mContext != null)
            mContext.unregisterReceiver(this);
    }

    @Override
    public final long getLastScanTime() {
        return lastScanTime;
    }

    @Override
    public final Vector<WifiAccessPoint> getAccessPoints() {
        // Null only when there is no manager; an empty or missing result list gives an empty
        // vector.
        Vector<WifiAccessPoint> accessPoints = null;

        if(wifiManager != null) {
            List list = wifiManager.getScanResults();
            accessPoints = new Vector<WifiAccessPoint>();
            if(list != null && !list.isEmpty()) {
                for(Iterator iterator = list.iterator(); iterator.hasNext();) {

                    ScanResult scanResult = (ScanResult)iterator.next();
                    String ssid = scanResult.SSID;
                    String bssid = scanResult.BSSID;
                    // Levels arrive as negative dBm, so -67 becomes 67; the channel is always
                    // reported as 0.
                    int signal = Math.abs(scanResult.level);
                    long channel = 0L;
                    int frequency = scanResult.frequency;
                    String capabilities = scanResult.capabilities;
                    // ad-hoc networks are skipped
                    if(capabilities.contains("[IBSS]"))
                        continue;

                    WifiAccessPoint ap = new WifiAccessPoint(bssid, signal, channel, ssid, frequency);

                    Vector<KeyValuePair> attribute = new Vector<KeyValuePair>();
                    // An empty capabilities string counts as OPEN, but a non-empty one with none
                    // of the known tokens, such as [ESS], yields an empty attribute list.
                    if(capabilities.length() == 0){
                        addAttribute(attribute, "authentication", "OPEN");
                        ap.setEntries(attribute);
                        ap.setEntries(attribute);
                        accessPoints.add(ap);
                    }
                    else{
                        // The checks are independent, so one network can carry several entries:
                        // [WPA-PSK-CCMP][WPA2-PSK-CCMP] gives WPA_PSK, WPA2_PSK and CCMP.
                        if(capabilities.contains("WEP"))
                            addAttribute(attribute, "authentication", "WEP");
                        if(capabilities.contains("WPA-EAP"))
                            addAttribute(attribute, "authentication", "WPA_ENTERPRISE");
                        if(capabilities.contains("WPA2-EAP"))
                            addAttribute(attribute, "authentication", "WPA2_ENTERPRISE");
                        if(capabilities.contains("WPA-PSK"))
                            addAttribute(attribute, "authentication", "WPA_PSK");
                        if(capabilities.contains("WPA2-PSK"))
                            addAttribute(attribute, "authentication", "WPA2_PSK");
                        if(capabilities.contains("CCMP"))
                            addAttribute(attribute, "cipher", "CCMP");
                        if(capabilities.contains("TKIP"))
                            addAttribute(attribute, "cipher", "TKIP");

                        ap.setEntries(attribute);
                        accessPoints.add(ap);
                    }
                }

            }
        }

        return accessPoints;
    }

    @Override
    public final boolean isWifiEnabled() {
        return wifiManager != null ? wifiManager.isWifiEnabled() : false;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        // The time is taken before the listener check, so it updates on every broadcast even when
        // no listener is set.
        lastScanTime = System.currentTimeMillis();
        if(scanListener != null && wifiManager != null) {
            Vector accessPoints = getAccessPoints();
            scanListener.onVectorReady(accessPoints);
        }
    }
}
