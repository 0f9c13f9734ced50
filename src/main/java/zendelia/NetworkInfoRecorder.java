package zendelia;

/**
 * Records cell and wifi network information into an XML node.
 */
final class NetworkInfoRecorder {
    /**
     * Writes one child per cell, in list order. The shared cell parent is created on first use, so
     * a list without cells adds no empty node. Entries of other types are skipped.
     */
    static void recordNetworkInfo(XmlNode node, OverlayList cellInfos) {
        int totalNode = cellInfos.getSize();
        // CDMA and GSM cells share one network-type node, wifi gets its own
        XmlNode cellNode = null;
        XmlNode wifiNode = null;

        for (int i = 0; i < totalNode; i++) {
            KeyedEntry cell = cellInfos.getItem(i);

            if (cell instanceof CdmaCellInfo) {
                CdmaCellInfo cdma = (CdmaCellInfo) cell;

                if (cellNode == null) {
                    cellNode = new XmlNode("network-type", node);
                }

                // Cell id and signal strength are written as absolute values, so negative readings
                // appear as positive numbers.
                XmlNode newNode = new XmlNode("cdma",
                        cellNode);
                XmlNumberHelper.writeLongField(newNode,
                        "nid",
                        (cdma).getRow());
                XmlNumberHelper.writeLongField(newNode,
                        "sid",
                        (cdma).getColumn());
                XmlNumberHelper.writeLongField(newNode,
                        "cellid",
                        Math.abs((cdma).getZoom()));
                XmlNumberHelper.writeLongField(newNode,
                        "signal-strength",
                        Math.abs((cdma).getId()));
            } else if (cell instanceof GsmCellInfo) {
                GsmCellInfo gsm = (GsmCellInfo) cell;

                if (cellNode == null) {
                    cellNode = new XmlNode("network-type", node);
                }

                XmlNode newNode = new XmlNode("gsm",
                        cellNode);
                XmlNumberHelper.writeLongField(newNode,
                        "mcc",
                        (gsm).getMcc());
                XmlNumberHelper.writeLongField(newNode,
                        "mnc",
                        (gsm).getMnc());
                XmlNumberHelper.writeLongField(newNode,
                        "lac", (gsm).getLac());
                XmlNumberHelper.writeLongField(newNode,
                        "cellid",
                        Math.abs((gsm).getCid()));
                XmlNumberHelper.writeLongField(newNode,
                        "signal-strength",
                        Math.abs((gsm).getId()));
            } else if (cell instanceof GsmCellRequest) {
                // GsmCellRequest entries are written as "wifi" under their own network-type node,
                // separate from the one holding cells.
                GsmCellRequest wifi = (GsmCellRequest) cell;

                if (wifiNode == null) {
                    wifiNode = new XmlNode("network-type", node);
                }

                XmlNode newNode = new XmlNode("wifi",
                        wifiNode);
                XmlAttributeWriter.writeString(newNode,
                        "mac-address",
                        (wifi).getMacAddress());
                XmlNumberHelper.writeLongField(newNode,
                        "signal-strength",
                        Math.abs((wifi).getId()));
            }
        }
    }
}
