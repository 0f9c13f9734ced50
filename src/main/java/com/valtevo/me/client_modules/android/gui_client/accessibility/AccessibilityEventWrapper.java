package com.valtevo.me.client_modules.android.gui_client.accessibility;

import android.util.Log;

import com.valtevo.me.client_modules.android.AndroidSettings;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;

/** 
 * Wraps the accessibility event by using reflections, so it does not fail where the accessibility framework is missing.
 */
public class AccessibilityEventWrapper {

	/*
	 * to work with the wrapped instance by reflections 
	 */
	private static final String ACCESSI_EVENT_CLASSPATH = "android.view.accessibility.AccessibilityEvent";
	
	/**
	 * Methods are looked up by name; of the overloads of obtain, the one that takes the type.
	 */
	private static final String MNAME_SET_PACKAGE_NAME = "setPackageName";
	private static final String MNAME_SET_CLASS_NAME = "setClassName";
	private static final String MNAME_OBTAIN_EVENT = "obtain";
	private static final String MNAME_GET_TEXT = "getText";
	
	private static final String FNAME_TYPE_CLICKED = "TYPE_VIEW_CLICKED";
	private static final String FNAME_TYPE_FOCUSED = "TYPE_VIEW_FOCUSED";
	private static final String FNAME_TYPE_SELECTED = "TYPE_VIEW_SELECTED";
	
	/*
	 * types to set at creation
	 */
	public static int TYPE_CLICKED = -1;
	public static int TYPE_FOCUSED = -2;
	public static int TYPE_SELECTED = -3;
	
	
	private Object instance;
	
	/*
	 * the methods by which we retreive an instance of the wrapped class
	 */
	private static Method M_obtainInstance;
	private static Method M_setClassName;
    private static Method M_setPackageName;
	private static Method M_getText;
	
	static {
		try {
			Class<?> C_AccessibilityEvent = Class.forName(ACCESSI_EVENT_CLASSPATH); 
			// public methods, also those newer platforms declare in the superclass AccessibilityRecord
			Method[] methods = C_AccessibilityEvent.getMethods();
			for(int i = 0; i < methods.length; i++) {

				if(methods[i].getName().equals(MNAME_OBTAIN_EVENT) && methods[i].getParameterTypes().length == 1
						&& methods[i].getParameterTypes()[0] == int.class) {
					M_obtainInstance = methods[i];
				}
				else if(methods[i].getName().equals(MNAME_SET_CLASS_NAME)) {
					M_setClassName = methods[i];
				}
				else if(methods[i].getName().equals(MNAME_SET_PACKAGE_NAME)) {
					M_setPackageName = methods[i];
				}
				else if(methods[i].getName().equals(MNAME_GET_TEXT)) {
					M_getText = methods[i];
				}
			}
			
			// Overwrites the negative defaults with the platform constants. If a lookup throws,
			// this and the later types keep their negative value, while methods found above stay
			// set.
			TYPE_CLICKED = C_AccessibilityEvent.getDeclaredField(FNAME_TYPE_CLICKED).getInt(null);
			TYPE_FOCUSED = C_AccessibilityEvent.getDeclaredField(FNAME_TYPE_FOCUSED).getInt(null);
			TYPE_SELECTED = C_AccessibilityEvent.getDeclaredField(FNAME_TYPE_SELECTED).getInt(null);
		} catch (Exception e) {
			Log.d(AndroidSettings.LOG_TAG, 
					"AccessibilityEventWrapper encountered a problem. No accessibility framework available?");
			e.printStackTrace();
		}
	}

	/**
	 * Creates an instance to wrap by retreiving an instance by the class' 
	 * 'obtain" method.
	 * 
	 * @param type
	 * @param className
	 */
	public AccessibilityEventWrapper(int type, String className) {
		try {
			// Without the framework M_obtainInstance is null; the NullPointerException is caught
			// here and instance stays null.
			instance = M_obtainInstance.invoke(null, type);
			
			M_setClassName.invoke(instance, className);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * adds a translated text to the wrapped class via reflections
	 * @param toAdd
	 */
    public void addText(String toAdd) {
    	if(M_getText!= null) {
			try {
				// The text is added to the list getText returns, not passed to a setter.
				List<String> texts = (List<String>) M_getText.invoke(instance);
				texts.add(toAdd);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
    }
    
    protected Object getWrappedInstance() {
    	return instance;
    }
    
    public void setPackageName(String packageName) throws IllegalArgumentException, IllegalAccessException, InvocationTargetException {
            // Unlike the constructor, this passes reflection failures on to the caller.
            M_setPackageName.invoke(instance, packageName);
    }
}
