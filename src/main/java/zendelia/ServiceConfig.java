/*
 * Holds per-connection service settings: host, session, token, locale, carrier, device, payload
 * and headers, plus one table of named properties that mixes String values and Boolean flags. The
 * setters for token, carrier, device and locale reject null. isComplete reports whether session,
 * host, device, locale, carrier and headers are all set; it does not check the token or the
 * payload.
 */
package zendelia;

import java.util.Hashtable;

public final class ServiceConfig {
  private String  hostName;
  private String  authenticationToken;
  private String  locale;
  private String  carrier;
  private String  device;
  private byte[]  payload;
  private String  sessionId;
  private boolean cacheEnabled;
  private int     bufferSize;
  private Hashtable properties;
  private Hashtable headers;
  /**
   * getBooleanProperty compares by identity with TRUE, which works because setBooleanProperty is
   * the only method that stores Booleans and it stores only these two instances.
   */
  private static final Boolean TRUE  = new Boolean(true);
  private static final Boolean FALSE = new Boolean(false);

  /**
   * A new config has caching on and a buffer size of 8128 but no session, host or headers, so
   * isComplete starts out false.
   */
  public ServiceConfig() {
      bufferSize          = 8128;
      cacheEnabled        = true;
      properties         = new Hashtable();
  }

  public final void setBufferSize(int i) {
      bufferSize = i;
  }

  public final int getBufferSize() {
      return bufferSize;
  }

  public final void setHostName(String s) {
      hostName = s;
  }

  public final void setSessionId(String s) {
      sessionId = s;
  }

  /**
   * Flags and String properties share one table, so reading a key written by setProperty casts a
   * String to Boolean and throws ClassCastException; a missing key gives false.
   */
  public final boolean getBooleanProperty(String s) {
     Boolean b= (Boolean)properties.get(s);
     return b != null && b==TRUE;
  }

  public final void setHeaders(Hashtable properties1) {
    headers = properties1;
  }

  public final void setBooleanProperty(String s, boolean flag) {
      properties.put(s, flag?TRUE:FALSE);
  }

  public final void setPayload(byte[] abyte0) {
      payload = abyte0;
  }

  public final String getLocale() {
      return locale;
  }

  public final String getHostName() {
      return hostName;
  }

  /**
   * In the same way, a key written by setBooleanProperty throws ClassCastException here.
   */
  public final String getProperty(String s) {
      return (String)properties.get(s);
  }

  public final String getAuthenticationToken() {
      return authenticationToken;
  }

  public final String getCarrier() {
      return carrier;
  }

  public final String getDevice() {
      return device;
  }

  public final boolean isCacheEnabled() {
      return cacheEnabled;
  }

  public final String getSessionId() {
      return sessionId;
  }

  public final Hashtable getHeaders() {
      return headers;
  }

  public final byte[] getPayload() {
      return payload;
  }

  public final boolean isComplete() {
      if(sessionId == null)
          return false;
      if(hostName == null)
          return false;
      if(device == null)
          return false;
      if(locale == null)
          return false;
      if(carrier == null)
          return false;
      return headers != null;
  }

  public final void setAuthenticationToken(String s) {
      if(s == null)
          throw new IllegalArgumentException("authenticationToken is null");
      authenticationToken = s;
  }

  public final void setProperty(String s, String s1) {
      properties.put(s, s1);
  }

  public final void setCarrier(String s) {
      if(s == null)
          throw new IllegalArgumentException("carrier is null");
      carrier = s;
  }

  public final void setDevice(String s) {
      if(s == null)
          throw new IllegalArgumentException("device is null");
      if(s.length() == 0)
          throw new IllegalArgumentException("device is an empty string");
      device = s;
  }

  public final void setLocale(String s) {
      if(s == null)
          throw new IllegalArgumentException("locale is null");
      locale = s;
  }

  /**
   * Renames of query types, type to target; null when no query is renamed.
   */
  public final Hashtable getTargetMap() {
      return targetMap;
  }

  /**
   * Marks a transport as not to be used.
   */
  public final void disableTransport(String name) {
      // Stores FALSE under the name, so getBooleanProperty returns false for it, just as it does
      // for an absent key.
      setBooleanProperty(name, false);
  }

  private Hashtable targetMap;
}
