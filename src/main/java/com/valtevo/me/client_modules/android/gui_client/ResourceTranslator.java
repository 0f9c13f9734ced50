/*
 * Maps resource names to the integer IDs in the app's generated R class by reflection, so the code
 * can look up layouts, drawables, widget IDs, raw files, strings and more by name. The tables are
 * filled once: lazily on the first ID lookup, using the package of ValtevoActivity's app context,
 * or earlier through initExplicitly with a given context. After that, each lookup is a hashtable
 * read. An unknown name fails with a NullPointerException that names the missing resource.
 */
package com.valtevo.me.client_modules.android.gui_client;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.Log;

import java.lang.reflect.Field;
import java.util.Hashtable;

public class ResourceTranslator {
    
    /**
     * One table per nested R class, keyed by field name; styles is filled but has no getter here.
     */
    private static Hashtable<String, Integer> layouts    = new Hashtable<String, Integer>();
    private static Hashtable<String, Integer> drawables  = new Hashtable<String, Integer>();
    private static Hashtable<String, Integer> dimensions = new Hashtable<String, Integer>();
    private static Hashtable<String, Integer> styles     = new Hashtable<String, Integer>();
    private static Hashtable<String, Integer> ids        = new Hashtable<String, Integer>();
    private static Hashtable<String, Integer> raws       = new Hashtable<String, Integer>();
    private static Hashtable<String, Integer> arrays     = new Hashtable<String, Integer>();
    private static Hashtable<String, Integer> strings    = new Hashtable<String, Integer>();
    private static Hashtable<String, Integer> plurals    = new Hashtable<String, Integer>();
    
    /**
     * Set only at the end of a complete reflective pass, so after a failed build every later
     * lookup tries again.
     */
    private static boolean loaded = false;
    
    /**
     * Utility class.
     */
    private ResourceTranslator() {
        
    }
    
    /**
     * Lazy initialization.
     */
    private static synchronized void initIfNecessary() {
        // Synchronized so that concurrent first lookups cannot both rebuild the tables.
        if (!loaded) {
            buildReplaceTables();
        }
    }
    
    public static Drawable getDrawable(Context c, String resourceName) {
        return c.getResources().getDrawable(getDrawableId(resourceName));
    }
    
    public static float getDimension(Context c, String name) {
        return c.getResources().getDimension(getDimensionsId(name));
    }
    
    public static int getDrawableId(String resourceName) {
        initIfNecessary();
        try {
            // Hashtable.get returns null for an unknown name, and unboxing that null throws; the
            // exception is thrown again with the name added. The other getters follow the same
            // pattern.
            return drawables.get(resourceName).intValue();
        } catch (NullPointerException e) {
            throw new NullPointerException("Missing DrawableId: " + resourceName);
        }
    }
    
    public static int getLayoutId(String resourceName) {
        initIfNecessary();
        try {
            return layouts.get(resourceName).intValue();
        } catch (NullPointerException e) {
            throw new NullPointerException("Missing LayoutId: " + resourceName);
        }
    }
    
    public static int getDimensionsId(String resourceName) {
        initIfNecessary();
        try {
            return dimensions.get(resourceName).intValue();
        } catch (NullPointerException e) {
            throw new NullPointerException("Missing DimensionsId: " + resourceName);
        }
    }
    
    public static int getWidgetId(String widgetName) {
        initIfNecessary();
        try {
            return ids.get(widgetName).intValue();
        } catch (NullPointerException e) {
            throw new NullPointerException("Missing WidgetId: " + widgetName);
        }
    }
    
    public static int getRawId(String rawName) {
        initIfNecessary();
        try {
            return raws.get(rawName).intValue();
        } catch (NullPointerException e) {
            throw new NullPointerException("Missing RawId: " + rawName);
        }
    }
    
    public static int getStringId(String stringName) {
        initIfNecessary();
        try {
            return strings.get(stringName).intValue();
        } catch (NullPointerException e) {
            throw new NullPointerException("Missing StringId: " + stringName);
        }
    }
    
    public static String getString(Context c, String string){
        return c.getResources().getString(ResourceTranslator.getStringId(string));
    }
    
    public static int getArray(String arrayName) {
        initIfNecessary();
        // Unlike the other getters, an unknown array name gives a NullPointerException without the
        // resource name.
        return arrays.get(arrayName).intValue();
    }
    
    public static int getPluralId(String pluralName) {
        initIfNecessary();
        try {
            return plurals.get(pluralName).intValue();
        } catch (NullPointerException e) {
            throw new NullPointerException("Missing PluralId: " + pluralName);
        }
    }
    
    private static void buildReplaceTables() {
        
        // With no app context available yet, nothing is built and loaded stays false, so the next
        // lookup tries again.
        Context applicationContext = ValtevoActivity.getAppContext();
        if(applicationContext != null) {
            String fallbackRPath = applicationContext.getPackageName() + ".R";
            Log.d("VALTEVO", "[ResourceTranslator] trying fallback path: " + fallbackRPath);
            try {
                buildReplaceTables(fallbackRPath);
            }
            catch (Exception e1) {
                Log.e("VALTEVO", "[ResourceTranslator] Defined Fallback failed too. Sorry, crash immanent.");
                e1.printStackTrace();
            }
        }
    }
    
    private static void buildReplaceTables(String pathToR) throws ClassNotFoundException, IllegalArgumentException, SecurityException, IllegalAccessException {
        Class<?> generatedR = Class.forName(pathToR);
        // getClasses returns the public nested classes such as R$layout, and the branches below
        // recognise each one by the end of its name.
        Class<?>[] classes = generatedR.getClasses();
        int c = classes.length - 1;
        String currentName;
        for (; c >= 0; c--) {
            currentName = classes[c].getName();
            // Example: a class named with the suffix R$drawable ends in "drawable", so its fields
            // fill the drawables table; nested classes with other names are skipped.
            if (currentName.endsWith("style")) {
                fillTable(styles, classes[c].getFields());
            } else if (currentName.endsWith("layout")) {
                fillTable(layouts, classes[c].getFields());
            } else if (currentName.endsWith("drawable")) {
                fillTable(drawables, classes[c].getFields());
            } else if (currentName.endsWith("dimen")) {
                fillTable(dimensions, classes[c].getFields());
            } else if (currentName.endsWith("id")) {
                fillTable(ids, classes[c].getFields());
            } else if (currentName.endsWith("raw")) {
                fillTable(raws, classes[c].getFields());
            } else if (currentName.endsWith("string")) {
                fillTable(strings, classes[c].getFields());
            } else if (currentName.endsWith("array")) {
                fillTable(arrays, classes[c].getFields());
            } else if (currentName.endsWith("plurals")) {
                fillTable(plurals, classes[c].getFields());
            }
        }
        loaded = true;
    }
    
    private static void fillTable(Hashtable<String, Integer> table, Field[] fields) throws IllegalArgumentException, IllegalAccessException {
        // Clearing first means a rebuild replaces the old entries instead of mixing them with new
        // ones; getInt(null) reads each static int field.
        table.clear();
        for (int i = fields.length - 1; i >= 0; i--) {
            Field currentField = fields[i];
            table.put(currentField.getName(), currentField.getInt(null));
        }
    }
    
    /**
     * Builds from the given context's package instead of ValtevoActivity's. It does nothing once the
     * tables are loaded.
     */
    public static void initExplicitly(Context context) {
        // A failure is only logged and leaves loaded false, so the next lookup falls back to the
        // lazy path.
        if(!ResourceTranslator.loaded) {
            try {
                buildReplaceTables(context.getApplicationContext().getPackageName() + ".R");
            }
            catch (Exception e) {
                Log.e("Valtevo", "[ResourceTranslator] Explicit init failed! Crash immanent!");
                e.printStackTrace();
            }
        }
    }
    
}
