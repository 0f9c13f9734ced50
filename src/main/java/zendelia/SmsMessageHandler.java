/*
 * Decodes an incoming SMS body and dispatches its fields. processSms picks the authenticated or
 * legacy decoder from AppContext.usesHmacSms, splits the decoded text on '|' or ';' to match,
 * wraps the fields in CommandArgs and offers them to each ResultFilter in handlers until one
 * accepts. The handler list is seeded with this object, whose accept recognizes mode codes 2 to 5.
 * A failed check or decode yields null, which ends processing quietly, and exceptions during
 * splitting or dispatch are logged.
 */
package zendelia;

import java.util.Vector;

public final class SmsMessageHandler extends MessageProcessor
    implements ResultFilter
{

    /**
     * The constructor puts this handler itself into the list, so its accept is the first filter
     * consulted.
     */
    private Vector handlers;

    private SmsMessageHandler()
    {
        handlers = new Vector(1);
        handlers.addElement(this);
    }

    /**
     * Expects a 20-character tag followed by the payload. It returns null for input shorter than
     * 36 characters, on a tag mismatch, or on any exception; otherwise it decodes and decrypts the
     * payload and returns it as a String.
     */
    private static String decodeAuthenticated(String s)
    {
        Object obj = null;
        try {
            if (s.length() >= 36)
            {
                String s1 = s.substring(0, 20);
                String s2 = s.substring(20);
                if (ByteCodec.hmac(s2, "").startsWith(s1))
                {
                    obj = new String(ByteCodec.decrypt(ByteCodec.decode(s2), ""));
                } else if (Debug.enabled)
                {
                    NbiLogger.logSms("Hmac mismatch");
                }
            }
        } catch (Exception e) {
            if (Debug.enabled)
            {
                NbiLogger.logSms("" + e.getMessage());
            }
        }
        return ((String) (obj));
    }

    /**
     * Splits on the first and last ';': for "A;B;C" the tag is "C" and the returned field is "B",
     * while "A;B" is decrypted only to check that the hmac of its re-encoded bytes starts with
     * "C". Without any ';' the substring call throws and null is returned.
     */
    private static String decodeLegacy(String s)
    {
        Object obj = null;
        try{
            int i = s.lastIndexOf(';');
            String s1 = s.substring(i + 1);
            String s2 = s.substring(s.indexOf(';') + 1, i);
            byte abyte0[] = ByteCodec.decrypt(s.substring(0, i), "");
            if (ByteCodec.hmac(new String(ByteCodec.encodeBytes(abyte0, abyte0.length)), "").startsWith(s1))
            {
                obj = s2;
            } else if (Debug.enabled)
            {
                NbiLogger.logSms("Hmac mismatch");
            }
        } catch (Exception e) { if (Debug.enabled)
        {
            NbiLogger.logSms("" + e.getMessage());
        }
        }
        return ((String) (obj));
    }

    @Override
    public final boolean accept(CommandArgs commandargs)
    {
        // Returns true for mode codes 2 through 5 and false for any other; a non-numeric field in
        // mode 3 throws NumberFormatException out of accept, which processSms catches and logs.
        boolean flag;
        switch (commandargs.getModeCode()) {
            case 2:
                FormatUtil.split(commandargs.getArg(2), ',', true);
                if (Debug.enabled)
                {
                    NbiLogger.logSms("Web Sync SMS");
                }
                flag = true;
                break;

            case 3:
            {
                new PlaceMessage();
                // Messages in the legacy format carry these fields one position later
                boolean legacy = !AppContext.getInstance().usesHmacSms();
                Long.parseLong(commandargs.getArg(legacy ? 4 : 3));
                Integer.parseInt(commandargs.getArg(legacy ? 5 : 4));
                Long.parseLong(commandargs.getArg(legacy ? 6 : 5));
                if (Debug.enabled)
                {
                    NbiLogger.logSms("Place Message SMS");
                }
                flag = true;
                break;
            }

            case 4:
                commandargs.getArg(2).equalsIgnoreCase("");
                if (Debug.enabled)
                {
                    NbiLogger.logSms("Place Message Error SMS");
                }
                flag = true;
                break;

            case 5:
                commandargs.getArg(2).equalsIgnoreCase("");
                if (Debug.enabled)
                {
                    NbiLogger.logSms("POI Update SMS ");
                }
                flag = true;
                break;

            default:
                flag = false;
                break;
        }
        return flag;
    }


    /**
     * Runs the whole pipeline for one message and returns nothing, so outcomes show only through
     * the handlers and the debug log.
     */
    public final void processSms(String s)
    {
        boolean flag;
        String s1;
        int i;
            try {
            flag = AppContext.getInstance().usesHmacSms();
            if (Debug.enabled)
            {
                NbiLogger.logSms(s);
                NbiLogger.logSms("" + flag);
            }
            if (flag)
            {
                s1 = decodeAuthenticated(s);
            } else
            {
                s1 = decodeLegacy(s);
            }
            if (Debug.enabled)
            {
                NbiLogger.logSms(s1);
            }
            // A failed decode ends here without an error, so rejected messages are dropped
            // silently.
            if (s1 == null) return;
            String as[];
            int j;
            char c;
            boolean flag1;
            // The separator must match the decoder: authenticated payloads use '|' and legacy ones
            // ';'.
            if (flag)
            {
                c = '|';
            } else
            {
                c = ';';
            }
            as = FormatUtil.split(s1, c, false);
            CommandArgs commandargs = new CommandArgs(as);
            i = handlers.size();

            j = 0;
            flag1 = false;

            // Stops at the first handler that accepts the message
            while (j < i && !flag1) {
                ResultFilter resultfilter = (ResultFilter) handlers.elementAt(j);
                flag1 = resultfilter.accept(commandargs);
                j++;
            }

        } catch (Exception exception)
        {
            // Any exception from splitting, building the arguments or a handler ends processing
            // for this message only.
            DebugLog.logMessage("SMS Process exception " + exception.getMessage(), 0x4000L, (byte) 1);
        }
    }

}
