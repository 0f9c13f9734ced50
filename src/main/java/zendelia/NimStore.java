/*
 * Record store backed by an SQLite table reached through NimDatabase. Each record is a blob in
 * column "value" keyed by an integer id. Reads, writes and deletes require the open flag, and
 * openCursor also requires ready. RecordCursor copies every row into memory, sorts the copy if a
 * comparator is given, and hands out ids one at a time. parsePrice is a separate static helper
 * that builds FuelSettings from a TreeNode.
 */
package zendelia;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.util.Log;

import java.util.Arrays;
import java.util.Comparator;

public class NimStore implements RecordStore {

	private String TAG;
	protected NimDatabase dbHelper;
	protected boolean open;
	protected String tableName;
	protected boolean ready;
	/**
	 * writeRecord treats any id at or above this value as a new record, which it appends through
	 * addRecord.
	 */
	protected volatile int nextIndex;
	
	public NimStore() {}
	
	public NimStore(Context context, String mDbName) {
		TAG = "NIMSTORE";
		// If NimDatabase throws StoreException, the trace is printed and dbHelper and tableName
		// stay null.
		try {
			dbHelper = new NimDatabase(context);
			tableName = mDbName;
		} catch (StoreException e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public final int addRecord(byte[] data) throws StoreException {
	    if (!open) {
	      throw new StoreException("Store Closed");
	    }

	    int rowId = -1;
	    ContentValues initialValues = new ContentValues();
	    
	    try {
			initialValues.put("value", data);
		    // The table name is wrapped in single quotes in every statement. The result is the
		    // database row id cast to int; rowId stays -1 if an SQLiteException is thrown.
		    rowId = (int) dbHelper.getDatabase().insert("'" + tableName + "'", null, initialValues);
		} catch (SQLiteException e) {  
		}
	   
	    
	    return rowId;
	  }	
	
	@Override
	public final void clear() {
		if(!open) {
			Log.v(TAG, "nimstore closed or not exist");
		}
		else {	

		  try {
			   // Drops the whole table rather than deleting its rows; a closed store only logs.
			   dbHelper.getDatabase().execSQL("DROP TABLE '" + tableName + "'");
			  } 
		  catch (SQLiteException e) {
				throw new StoreException(e.getMessage());
			  }
		}	  
	}
	
	@Override
	public final void close() throws StoreException {
		// The flag is cleared even if closing the helper throws.
		dbHelper.close();
		open = false;
	}
	
	@Override
	public final void deleteRecord(int id) throws StoreException {
	   
		if (!open) {
			throw new StoreException("Store Closed");
		}
		
		// An id with no matching row deletes nothing, and SQLite errors are ignored.
		try {
			dbHelper.getDatabase().delete("'" + tableName + "'", "id =" + id, null);
		} catch (SQLiteException e) {  
		}
	}
	  
	@Override
	public final StatusSource openCursor(ItemComparator comparator) throws StoreException {

	    if (!ready || !open) {
	      throw new StoreException("Store Closed");
	    }
	    
	    return new RecordCursor(comparator);
	  }
	
	@Override
	public final byte[] readRecord(int id) throws StoreException {
	    if (!open) {
	      throw new StoreException("Store Closed");
	    }
	    
	    byte[] value = null;

	    try {
	      // Returns null when no row has this id; any failure, cursor errors included, is rethrown
	      // as StoreException.
	      Cursor c = dbHelper.getDatabase().rawQuery("SELECT value " + " FROM '" + tableName + "' WHERE id = " + id, null);
	      
	      if  (c.moveToFirst()) {
	    	  value =  c.getBlob(0); 
	      }
	      c.close();
	    } 
	    catch (Exception e) {
	      throw new StoreException(e.getMessage());
	    }

	    return value;
	  }	
	
	@Override
	public final int getRecordCount() {
	
		// This check uses ready and not open. Any query failure also yields 0.
		if(!ready)
			return 0;
		
	    try {
	      Cursor c = dbHelper.getDatabase().rawQuery("SELECT COUNT(id) FROM '" + tableName + "'", null);
	      int number = 0;
	      if  (c.moveToFirst()) {
	    	  number = c.getInt(0);    	  
	      }
	      c.close();
	      
	      return number;
	    } 
	    catch (Exception e) {

	      return 0;
	    }
	  }
	
	final boolean isReady() {
	    return ready;
	}
	
	@Override
	public final void writeRecord(int id, byte[] data, int offset, int length) throws StoreException {
	       
		if (!open) {
			throw new StoreException("Store Closed");
		}
	      
		try {
			// Only the slice is stored; for example offset 2 and length 3 keep bytes 2 to 4. A
			// range outside the array throws, and the error is rethrown as StoreException.
			data = Arrays.copyOfRange(data, offset, offset + length);
			// The id passed is not used for the new row; addRecord lets the database assign one.
			if (id >= nextIndex) {
				addRecord(data);
	    	  
			} else {
				ContentValues initialValues = new ContentValues();		
				initialValues.put("value", data);
				
				// An update whose id matches no row changes nothing and raises no error.
				dbHelper.getDatabase().update("'" + tableName + "'", initialValues, "id=?", new String[]{String.valueOf(id)});
			}
	    } catch (Exception ex) {
	      ex.printStackTrace();
	      throw new StoreException(ex.getMessage());
	    }
	  } 
	
	/**
	 * A snapshot cursor: rows are read once at construction, so later store changes are not seen.
	 * getStatusCode returns the next id and isStatusOk tells whether any remain.
	 */
	final class RecordCursor implements Comparator<Object>, StatusSource {

	private NimStore outer;	  
	private Record[] records;
	private int currentIndex;	
	private ItemComparator comparator;


	  RecordCursor(ItemComparator comparator) {

	    outer = NimStore.this;
	    // The array is sized from the row count taken before the rows are read.
	    records = new Record[outer.getRecordCount()];
	    
	    loadRecords();
	    
	    // Without a comparator the records keep the order the query returned them in.
	    if (comparator != null) {
	      this.comparator = comparator;
	      Arrays.sort(records, this);
	    }
	    currentIndex = 0;
	  }
	  
	  @Override
	  public final int compare(Object a, Object b) {
	    // Records are compared by their value blobs through the supplied ItemComparator.
	    return comparator.compare(((Record) a).value, ((Record) b).value);
	  }

	  @Override
	  public final int getStatusCode() {
	    if (currentIndex >= records.length) {
	      throw new StoreException("No More Records");
	    }
	    
	    // Returns the current id and then advances; reading past the last record throws
	    // StoreException.
	    return records[currentIndex++].id;
	  }

	  @Override
	  public final boolean isStatusOk() {
	    return currentIndex < records.length;
	  }
	  
	  private void loadRecords() {
	    try {
	      Cursor c = outer.dbHelper.getDatabase().rawQuery("SELECT * " + " FROM '" + outer.tableName + "'", null);
	      
	      Record record;
	      int index = 0;
	      int id;

	      while  (c.moveToNext()) {
	        record = outer.new Record();
	        // Column 0 is read as the id and column 1 as the blob, so this relies on the table's
	        // column order.
	        id = c.getInt(0);
	        record.value =  c.getBlob(1);
	        
	        record.id = id;

	        records[index] = record;
	        index++;
	      }
	      c.close();
	    } 
	    catch (Exception e) {
	    }
	  }	  
	  
	}	
	
	final class Record {
		int id;
		byte[] value;

	}

/**
 * Builds FuelSettings from a node. The "price" child is required and supplies value and currency,
 * plus modtime when present. The node's "units" attribute and the "fuel-type" child, with its
 * three attributes, are each optional and set only if present.
 */
public static FuelSettings parsePrice(TreeNode node) {
    FuelSettings fuelSettings = new FuelSettings();
    TreeNode priceNode = ChildElements.getChild(node, "price");
    PriceInfo prices = new PriceInfo();
    prices.setValue(CountryInfo.getDouble(priceNode, "value"));
    prices.setCurrency(FieldCodec.readStringOrEmpty(priceNode, "currency"));
    if (priceNode.hasAttribute("modtime")) {
        prices.setUpdatedTime(ScoreSummary.readLong(priceNode, "modtime"));
    }

    fuelSettings.setCategory(prices);

    
    if (node.hasAttribute("units")) {
        fuelSettings.setFuelUnit(FieldCodec.readStringOrEmpty(node, "units"));
    }

    // fuel-type
    if (ChildElements.hasChild(node, "fuel-type")) {
        // Each fuel-type attribute is copied only when present, so missing ones keep the
        // DeviceInfo defaults.
        TreeNode fuelTypeNode = ChildElements.getChild(node, "fuel-type");
        DeviceInfo type = new DeviceInfo();

        if (fuelTypeNode.hasAttribute("product-name")) {
            type.setBrandName(FieldCodec.readStringOrEmpty(fuelTypeNode,
                    "product-name"));
        }
        if (fuelTypeNode.hasAttribute("code")) {
            type.setTypeCode(FieldCodec.readStringOrEmpty(fuelTypeNode,
                    "code"));
        }
        if (fuelTypeNode.hasAttribute("type-name")) {
            type.setTypeName(FieldCodec.readStringOrEmpty(fuelTypeNode,
                    "type-name"));
        }

        fuelSettings.setType(type);
    }

    // isAverage
    fuelSettings.setAverage(ChildElements.hasChild(node, "average"));

    // isLow
    fuelSettings.setLow(ChildElements.hasChild(node, "low"));

    // average and low are true exactly when a child element of that name exists; their content is
    // not read.
    return fuelSettings;
}

	
}
