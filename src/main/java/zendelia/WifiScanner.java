/*
 * Reports Wi-Fi state and scan results from Android's WifiManager through one shared instance.
 * getInstance creates it on the first call with a non-null context and registers it for
 * scan-result broadcasts. isWifiEnabled also requests a scan, and when a broadcast arrives
 * onReceive stamps lastScanTime and notifies the listener set through setCallback, after which
 * getScanResults reads the list. If the constructor fails to get a WifiManager, the query methods
 * fall back to null, false or state 4.
 */
package zendelia;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;

import com.alvatec.common.NBIContext;

import java.util.List;
import java.util.Vector;

public final class WifiScanner extends BroadcastReceiver implements WifiStateProvider
{

    /**
     * Created lazily and never cleared, so later contexts only replace mContext.
     */
    private static WifiScanner instance = null;
    private WifiScanListener listener;
    private Context mContext;
    private WifiManager wifiManager;
    /**
     * Wall-clock milliseconds of the last scan-results broadcast; 0 until one arrives.
     */
    private long lastScanTime;

    private WifiScanner(Context context)
    {
        listener = null;
        mContext = null;
        lastScanTime = 0L;
        // Exceptions are swallowed and leave whatever was already set; if getSystemService fails,
        // wifiManager stays null.
        try {
            mContext = context;
            wifiManager = (WifiManager) context.getSystemService("wifi");
            mContext.registerReceiver(this, new IntentFilter("android.net.wifi.SCAN_RESULTS"));
        } catch (Exception e) {

        }
    }

    /**
     * Appends only when a vector is given, so callers may pass null to skip collecting.
     */
    private static void addAuthEntry(Vector<KeyValuePair> vector, String s, String s1)
    {
        if (vector != null)
        {
            vector.addElement(new KeyValuePair(s, s1));
        }
    }

    /**
     * Returns null only when no instance exists yet and the context is null. With an existing
     * instance, a non-null context just updates mContext, while wifiManager and the receiver
     * registration stay bound to the first context.
     */
    public static WifiScanner getInstance(NBIContext nbicontext)
    {
        if (instance == null)
        {
            if (nbicontext == null)
            {
                return null;
            }
            ContextWrapper contextwrapper = (ContextWrapper) nbicontext.getInternalObject();
            instance = new WifiScanner(contextwrapper.getAndroidContext());
        } else
        if (nbicontext != null)
        {
            Context context = ((ContextWrapper) nbicontext.getInternalObject()).getAndroidContext();
            instance.mContext = context;
        }
        return instance;
    }

    @Override
    public final void setCallback(WifiScanListener scanListener)
    {
        listener = scanListener;
    }

    public final long getLastScanTime()
    {
        return lastScanTime;
    }

    @Override
    public final boolean isWifiEnabled()
    {
        // Short-circuits, so startScan runs only when Wi-Fi is on; true means Wi-Fi is enabled and
        // the scan request was accepted.
        return wifiManager != null && wifiManager.isWifiEnabled() && wifiManager.startScan();
    }

    /**
     * Returns null without a WifiManager; otherwise returns a possibly empty vector with one
     * WifiScanResult per non-ad-hoc network, each carrying BSSID and signal level.
     */
    public final Vector<WifiScanResult> getScanResults()
    {
        Vector<WifiScanResult> vector;
        if (wifiManager == null)
        {
            vector = null;
        } else
        {
            List<ScanResult> list = wifiManager.getScanResults();
            vector = new Vector<WifiScanResult>();
            if (list != null && !list.isEmpty())
            {
                for (ScanResult scanresult : list)
                {
                    // Ad-hoc networks are skipped
                    if (!scanresult.capabilities.contains("[IBSS]"))
                    {
                        WifiScanResult network = new WifiScanResult();
                        Vector<KeyValuePair> vector1 = new Vector<KeyValuePair>();
                        network.setMacAddress(scanresult.BSSID);
                        network.setSignalStrength(scanresult.level);
                        String s = scanresult.capabilities;
                        // An empty capabilities string is treated as an open network.
                        if (s.length() == 0)
                        {
                            addAuthEntry(vector1, "authentication", "OPEN");
                        } else
                        {
                            if (s.contains(""))
                            {
                                addAuthEntry(vector1, "authentication", "");
                            }
                            if (s.contains(""))
                            {
                                addAuthEntry(vector1, "authentication", "WPA_ENTERPRISE");
                            }
                            if (s.contains(""))
                            {
                                addAuthEntry(vector1, "authentication", "WPA2_ENTERPRISE");
                            }
                            if (s.contains(""))
                            {
                                addAuthEntry(vector1, "authentication", "");
                            }
                            if (s.contains(""))
                            {
                                addAuthEntry(vector1, "authentication", "");
                            }
                            if (s.contains(""))
                            {
                                addAuthEntry(vector1, "cipher", "");
                            }
                            if (s.contains(""))
                            {
                                addAuthEntry(vector1, "cipher", "");
                            }
                        }
                        vector.add(network);
                    }
                }
            }
        }
        return vector;
    }

    @Override
    protected final void finalize()
    {
        // Unregisters from whichever context is held at the time the object is collected.
        if (mContext != null)
        {
            mContext.unregisterReceiver(this);
        }
    }

    @Override
    public final int getWifiState()
    {
        byte byte0;
        if (wifiManager == null)
        {
            byte0 = 4;
        } else
        {
            // Maps WifiManager states DISABLING 0, DISABLED 1, ENABLING 2 and ENABLED 3 to 1, 0, 3
            // and 2, swapping each pair; any other state, including UNKNOWN 4, gives 4.
            switch (wifiManager.getWifiState())
            {
                case 0:
                    byte0 = 1;
                    break;

                case 1:
                    byte0 = 0;
                    break;

                case 2:
                    byte0 = 3;
                    break;

                case 3:
                    byte0 = 2;
                    break;

                default:
                    byte0 = 4;
                    break;
            }
        }
        return byte0;
    }

    @Override
    public final void onReceive(Context context, Intent intent)
    {
        // Only records the time and notifies; results are read later through getScanResults.
        lastScanTime = System.currentTimeMillis();
        if (listener != null)
        {
            listener.onScanComplete();
        }
    }

}
