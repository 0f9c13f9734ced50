package com.valtevo.me.client_modules.shared;

import com.valtevo.trax.client.IStorageHandler;
import com.valtevo.trax.shared.io.Util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Stores some non-connection related values. Is a front-end for the storage handler
 * but knows the values to store and so stores them.
 */
public class StorageAdapter
{
  /**
   * Every key embeds this class's full name, so renaming or moving the class changes all keys and
   * earlier stored values are no longer found.
   */
  public static final String STORAGE_KEY_LOCALE
    = StorageAdapter.class.getName() + ".pb_locale";
  public static final String STORAGE_KEY_METRIC
    = StorageAdapter.class.getName() + ".pb_local_metric";
  /** String, used for the country code. */
  public static final String STORAGE_KEY_COUNTRY
    = StorageAdapter.class.getName() + ".pb_locale_count";
  public static final String STORAGE_KEY_USE_GPS
    = StorageAdapter.class.getName() + ".pb_use_gps";
  
  /**
   * This key is only set if the last exit was not clean.
   * If the key is missing the last exit was clean.
   */
  public static final String STORAGE_KEY_CLEAN_EXIT
    = StorageAdapter.class.getName() + ".pb_clean_exit";
  
  public static final String STORAGE_KEY_USER_NAME
    = StorageAdapter.class.getName() + ".pb_user_name";
  
  public static final String STORAGE_KEY_PASSWORD
    = StorageAdapter.class.getName() + ".pb_password";
  
  /** Used to record if the app has already been started before. */
  public static final String STORAGE_KEY_FIRST_START
    = StorageAdapter.class.getName() + ".pb_first_start";
  
  /** Used to remember content of updates already executed */
  public static final String STORAGE_KEY_UPDATE_EXECUTED_V
    = StorageAdapter.class.getName() + ".pb_updated_version";
  
  /** Handler */
  private IStorageHandler storageHandler;
  
  /**
   * Constructor
   */
  protected StorageAdapter(IStorageHandler storageHandler)
  { 
    // A null handler is accepted: getters then return their defaults and store methods do nothing.
    this.storageHandler = storageHandler; 
  }
  
  /**
   * @return True if the use metric system information exists on the given storage.
   */
  protected boolean metricSystemStored()
  { byte[] metric;
    metric = (storageHandler == null) ? null : storageHandler.read( STORAGE_KEY_METRIC );
    return ( (metric != null) && (metric.length > 0) );
  }
  
  /**
   * @return True if the metric system should be used for length units in the GUI.
   */
  protected boolean useMetricSystem()
  { byte[] metric;
    metric = (storageHandler == null) ? null : storageHandler.read( STORAGE_KEY_METRIC );
    // Missing or empty data means false; storeUseMetricSystem writes 1 or 0 as the single byte.
    return (metric != null) && (metric.length >= 1) ? metric[ 0 ] > 0 : false; 
  }
  
  /**
   * Stores if the local metric system should be used for units.
   * @param value True if the metric system should be used.
   */
  protected void storeUseMetricSystem( boolean value )
  {
    if( storageHandler != null )
    {  
      storageHandler.store( STORAGE_KEY_METRIC,
                            value ? new byte[]{ 1 } : new byte[]{ 0 } );
    }
  }
  
  /**
   * @return True if this locale was currently set in the application. False
   * if the locale is unknown.
   */
  protected boolean localeStored()
  { byte[] locale;
    locale = (storageHandler == null) ? null : storageHandler.read( STORAGE_KEY_LOCALE, (byte) 0 );
    return ( (locale != null) && (locale.length > 0) );
  }
  
  /**
   * @return The stored locale id, -1 if the language is unknown and has to be determined
   * by other means.
   */
  protected byte getStoredLanguage()
  { byte[] locale;
    locale = (storageHandler == null) ? null : storageHandler.read( STORAGE_KEY_LOCALE, (byte) 0 );
    // Byte 0 of the locale record is the id; -1 means nothing is stored.
    return (locale != null) && (locale.length >= 1) ? locale[ 0 ] : -1;
  }
  
  /**
   * @return The stored language code identifying the physical language and country.
   */
  protected String getStoredLanguageCode()
  { byte[] locale;
    locale = (storageHandler == null) ? null : storageHandler.read( STORAGE_KEY_LOCALE, (byte) 0 );
    
    // The text after the id byte is the language code. A record holding only the id gives "".
    return (locale != null) && (locale.length >= 1) ? new String( locale, 1, locale.length - 1 ) : "";
  }
  
  /**
   * Stores the locale values.
   * @param locale Locale id.
   * @param languageCode Code identifying the physical language and country.
   */
  protected void storeLanguage( byte locale, String languageCode )
  {
    if( storageHandler != null )
    {
      int i=0;
      byte[] raw = languageCode.getBytes();
      byte[] toStore = new byte[ raw.length + 1 ];
      
      // Record layout: id byte followed by the code in the platform default charset. For example,
      // id 3 with "en" becomes {3, 'e', 'n'}, three bytes.
      toStore[ i++ ] = locale;
      for( byte b : raw ){ toStore[ i++ ] = b; }
      storageHandler.store( STORAGE_KEY_LOCALE, toStore, (byte) 0 );
    }
  }// storeLanguage()
  
  /**
   * @return Stored country code or empty string if none is stored.
   */
  protected String getStoredCountryCode()
  { byte[] country;
    country = (storageHandler == null) ? null : storageHandler.read( STORAGE_KEY_COUNTRY, (byte) 0 );
    // The whole record is the country code; unlike the locale record there is no leading byte.
    return (country != null) && (country.length >= 1) ? new String( country ) : "";
  }
  
  /**
   * Stores the current country code in the storage.
   * @param countryCode Country code to store.
   */
  protected void storeCountryCode( String countryCode )
  {
    if( storageHandler != null )
    {  
      storageHandler.store( STORAGE_KEY_COUNTRY, countryCode.getBytes(), (byte) 0 );
    }
  }
  
  /**
   * @return The setting for the use of GPS.
   */
  protected boolean getUseGPS()
  { byte[] useGps;
    useGps = (storageHandler == null) ? null : storageHandler.read( STORAGE_KEY_USE_GPS, (byte) 1 );
    // Without a stored value GPS use is reported as off.
    return (useGps != null) && (useGps.length >= 1) ? useGps[ 0 ] > 0 : false; 
  }
  
  /**
   * Stores the setting for the GPS usage.
   * @param value True if GPS should be used.
   */
  protected void storeUseGPS( boolean value )
  {
    if( storageHandler != null )
    {  
      storageHandler.store( STORAGE_KEY_USE_GPS, value ? new byte[]{ 1 } : new byte[]{ 0 }, (byte) 1 );
    }
  }
  
  /**
   * @return True if the last exit was clean, i.e. the STORAGE_KEY_CLEAN_EXIT
   * key is missing, or if no storage is available.
   */
  protected boolean getCleanExit()
  { return ( storageHandler == null)
           ? true
           : storageHandler.read( STORAGE_KEY_CLEAN_EXIT, (byte) 0 ) == null;
  }
  
  /**
   * Set whether the last exit was clean.
   * @param value True if the last exit was clean.
   */
  protected void setCleanExit( boolean value )
  {
    if( storageHandler != null )
    {  
      // True passes null and false passes a one-byte record. getCleanExit reports a clean exit
      // only when the read yields null.
      storageHandler.store( STORAGE_KEY_CLEAN_EXIT, value ? null : new byte[ 1 ], (byte) 0 );
    }
  }// setCleanExit()
  
  /**
   * @return The stored username. If nothing is stored, an empty String is returned.
   */
  protected String getUserName()
  { byte[] name;
    name = storageHandler == null ? null : storageHandler.read( STORAGE_KEY_USER_NAME, (byte) 0 );
    // Any stored record, even an empty one, is decoded with the platform default charset.
    return name == null ? "" : new String( name ); 
  }
  
  /**
   * @return The stored  password. If nothing is stored, an empty String is returned.
   */
  protected String getPassword()
  { byte[] passwd;
    passwd = storageHandler == null ? null : storageHandler.read( STORAGE_KEY_PASSWORD, (byte) 0 );
    return passwd == null ? "" : new String( passwd );
  }
  
  /**
   * Stores the username.
   * @param userName Username to store.
   */
  protected void storeUserName( String userName )
  {
    if( storageHandler != null )
    {  
      storageHandler.store( STORAGE_KEY_USER_NAME, userName.getBytes(), (byte) 0 );
    }
  }
  
  /**
   * Stores the password.
   * @param password Password to store.
   */
  protected void storePassword( String password )
  {
    if( storageHandler != null )
    {  
      storageHandler.store( STORAGE_KEY_PASSWORD, password.getBytes(), (byte) 0 );
    }
  }
  
  /**
   * @return True if the app was never started before on this platform.
   */
  protected boolean isFirstStart()
  { return (storageHandler == null)
            || storageHandler.read( STORAGE_KEY_FIRST_START, (byte) 0 ) == null;
  }
  
  /**
   * Completed the first start.
   */
  protected void storeFirstStartDone( boolean done )
  {
    if( storageHandler != null )
    {  
      // Only presence matters to isFirstStart, so the single zero byte carries no meaning.
      storageHandler.store( STORAGE_KEY_FIRST_START, done ? new byte[ 1 ] : null, (byte) 0 );
    }
  }
  
  /**
   * @return The latest update for wich the actions are already executed, if any.
   */
  public long getUpdateExecuted()
  { long ret;
    if(storageHandler == null )
    { ret = 0L;
    }
    else
    { byte[] raws = storageHandler.read(STORAGE_KEY_UPDATE_EXECUTED_V, (byte) 0);
      if( (raws == null) || (raws.length < 1) )
      { ret = 0;
      }
      else
      { DataInputStream stream = new DataInputStream(new ByteArrayInputStream(raws));
        try
        {
          // Reads the long written by storeUpdateExecuted through Util.writeLong. A read failure
          // gives 0, the same as nothing stored.
          ret = Util.readLong(stream);
        }
        catch( IOException e )
        { if( CoreLog.canLogE() ){ CoreLog.e("[StorageAdapter] IOException when reading updateVersion: " + e.getMessage()); }
          ret = 0L;
        }
        finally
        { try{ stream.close(); } catch( Exception ignore ){}
        }
      }
    }
    return ret;
  }
  
  /**
   * Stores the update id for wich the actions are already executed.
   * @param version Version of the update.
   */
  public void storeUpdateExecuted( long version )
  { ByteArrayOutputStream byteout;
    DataOutputStream outStream;
    
    byteout = new ByteArrayOutputStream();
    outStream = new DataOutputStream(byteout);
    try
    {
      Util.writeLong(outStream, version);
      // Flushed so that every written byte is in byteout before toByteArray is called.
      outStream.flush();
      
      // The value is serialised even without a handler; it is then discarded.
      if( storageHandler != null )
      {  
        storageHandler.store( STORAGE_KEY_UPDATE_EXECUTED_V, byteout.toByteArray(), (byte) 0 );
      }
    }
    catch( IOException e )
    { if( CoreLog.canLogE() ){ CoreLog.e("[StorageAdapter] Error writing updateVersion: " + e.getMessage()); }
    }
    finally
    { try{ outStream.close(); } catch( Exception ignore ){}
    }
  }
  
}// class StorageAdapter
