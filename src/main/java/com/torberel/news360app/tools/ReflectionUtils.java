/*
 * Uses reflection to reach past public APIs. unwrapMenu pulls the inner menu out of a wrapper
 * through a field named mWrappedObject on its class or a superclass. getSystemProperty reads a
 * value through android.os.SystemProperties. On failure unwrapMenu returns the menu it was given,
 * and getSystemProperty returns null.
 */
package com.torberel.news360app.tools;

import android.view.Menu;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class ReflectionUtils {

	public static Menu unwrapMenu(Menu menu) {
	    final Field mWrapperField = getWrapperField(menu.getClass());
	    if(mWrapperField != null) {
	        try {
	        	mWrapperField.setAccessible(true);
	        	menu = (Menu) mWrapperField.get(menu);
	        } catch (Exception e) {
	            e.printStackTrace();
	        }
	    }
	    return menu;
	}

	/**
	 * Walks up the class hierarchy until some class declares the field, returning null after
	 * passing Object.
	 */
	public static Field getWrapperField(Class<?> cls) {
		Field result = null;
        try {
        	result = cls.getDeclaredField("mWrappedObject");
        } catch (NoSuchFieldException ignore) {}
        catch (Exception e) {
			e.printStackTrace();
		}
        
        if (result != null) {
        	return result;
        }
        
	    Class<?> superclass = cls.getSuperclass();
	    if (superclass != null) {
	        return getWrapperField(superclass);
	    }
	    return result;
	}

	public static String getSystemProperty(String propName) {
	    String line = null;
	    try {
		    Class<?> classType = ClassLoader.getSystemClassLoader().loadClass("android.os.SystemProperties");
	    	Method getMethod = classType.getMethod("get", new Class[]{String.class});
	    	// get is static, so the receiver passed to invoke is ignored.
	    	line = (String) getMethod.invoke(classType,new Object[]{new String(propName)});
	    } catch (Exception ex) {
	        return null;
	    }
	    return line;
	}
	
}
