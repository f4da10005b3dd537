/*
 * Resolves resource IDs by name through reflection on the app's generated R inner classes. A
 * single shared instance is created on first use and loads each R class once into static fields,
 * using the application context's package name. A class that fails to load stays null, and lookups
 * for that type fall back to Resources.getIdentifier. The typed getters all route through
 * getResId, while styleable attributes and arrays are read by scanning R styleable fields.
 */
package com.calvoria.ij.util;

import android.content.Context;
import android.util.Log;

import java.lang.reflect.Field;

/**
 * 根据field名称获取resource ID
 */
public class ResourceFinder {

    private static final String TAG = ResourceFinder.class.getName();
    private static Class<?> drawableClass = null;
    private static Class<?> layoutClass = null;
    private static Class<?> idClass = null;
    private static Class<?> animClass = null;
    private static Class<?> styleClass = null;
    private static Class<?> stringClass = null;
    private static Class<?> arrayClass = null;
    private static ResourceFinder instance;
    /**
     * Holds the application context, so the singleton does not keep a reference to an Activity
     * passed in.
     */
    private Context context;

    private ResourceFinder(Context context) {
        this.context = context.getApplicationContext();

        // Each R class is loaded in its own try, so one missing type leaves only that reference
        // null and the others still load.
        try {

            drawableClass = Class.forName(this.context.getPackageName() + ".R$drawable");

        } catch (ClassNotFoundException e) {
            Log.e(TAG, e.getMessage());
        }
        try {

            layoutClass = Class.forName(this.context.getPackageName() + ".R$layout");

        } catch (ClassNotFoundException e) {
            Log.e(TAG, e.getMessage());
        }
        try {

            idClass = Class.forName(this.context.getPackageName() + ".R$id");

        } catch (ClassNotFoundException e) {
            Log.e(TAG, e.getMessage());
        }
        try {

            animClass = Class.forName(this.context.getPackageName() + ".R$anim");

        } catch (ClassNotFoundException e) {
            Log.e(TAG, e.getMessage());
        }
        try {

            styleClass = Class.forName(this.context.getPackageName() + ".R$style");

        } catch (ClassNotFoundException e) {
            Log.e(TAG, e.getMessage());
        }
        try {

            stringClass = Class.forName(this.context.getPackageName() + ".R$string");

        } catch (ClassNotFoundException e) {
            Log.e(TAG, e.getMessage());
        }
        try {
            arrayClass = Class.forName(this.context.getPackageName() + ".R$array");

        } catch (ClassNotFoundException e) {
            Log.e(TAG, e.getMessage());
        }
    }

    private int getResId(Class<?> resClass, String fieldName, String defType) throws IllegalAccessException, NoSuchFieldException {
        // Fallback path: getIdentifier returns 0 when no resource of that name and type exists,
        // and that becomes an IllegalArgumentException.
        if (resClass == null) {
            Log.i(TAG, "getRes(null," + fieldName + ")");
            int id = this.context.getResources().getIdentifier(fieldName, defType, this.context.getPackageName());
            if (id == 0)
                throw new IllegalArgumentException("ResClass is not initialized. Please make sure you have added neccessary resources. " +
                        "Also make sure you have " + this.context.getPackageName() + ".R$* configured in obfuscation. field="
                        + fieldName);
            return id;
        }
        try {
            Field field = resClass.getField(fieldName);
            // The field is static, so the object passed to getInt is ignored.
            return field.getInt(fieldName);
        } catch (Exception e) {
            Logger.logError(TAG, "getRes(" + resClass.getName() + ", " + fieldName + ")", e);
            Logger.logError(TAG, "Error getting resource. Make sure you have copied all resources (res/) from SDK to your project. ", e);
            // The failure is logged twice before it is rethrown. Precise rethrow lets the caught
            // Exception compile against the throws clause, because the body can throw only the two
            // declared checked exceptions or unchecked ones.
            throw e;
        }
    }


    public static ResourceFinder getInstance(Context context) {
        // Only the first call's context is used. Later calls return the same instance whatever
        // context they pass.
        if (instance == null) {
            instance = new ResourceFinder(context);
        }
        return instance;
    }

    private int getLayoutId(String name) throws IllegalAccessException, NoSuchFieldException {
        return getResId(layoutClass, name, "layout");
    }

    private int getAnimId(String name) throws IllegalAccessException, NoSuchFieldException {
        return getResId(animClass, name, "anim");
    }

    private int getStyleId(String name) throws IllegalAccessException, NoSuchFieldException {
        return getResId(styleClass, name, "style");
    }

    private int getStringId(String name) throws IllegalAccessException, NoSuchFieldException {
        return getResId(stringClass, name, "string");
    }

    private int getArrayId(String name) throws IllegalAccessException, NoSuchFieldException {
        return getResId(arrayClass, name, "array");
    }

    public final int getDrawableId(String name) throws IllegalAccessException, NoSuchFieldException {
        return getResId(drawableClass, name, "drawable");
    }

    public final int getStyleableAttrId(String styleableName, String attrName) {

        // The generated field name joins the two names with an underscore, e.g. MyView and
        // textColor give MyView_textColor.
        String id = styleableName + "_" + attrName;
        String rClassName = this.context.getPackageName() + ".R";
        try {
            // Scans the public nested classes of R for one named styleable rather than loading
            // R$styleable directly.
            for (Class<?> innerClass : Class.forName(rClassName).getClasses()) {
                if (innerClass.getSimpleName().equals("styleable")) {
                    for (Field f : innerClass.getFields()) {
                        if (f.getName().equals(id)) {
                            // Converts the boxed field value to an int through its string form.
                            return Integer.parseInt("" + f.get(id));
                        }
                    }
                }
            }
        } catch (Throwable e) {
            // Any failure, including a missing R class, is printed and yields 0, the same result
            // as a name that is not found.
            e.printStackTrace();
        }
        return 0;


    }

    public final int getViewId(String fieldName) throws IllegalAccessException, NoSuchFieldException {
        return getResId(idClass, fieldName, "id");
    }


    /**
     * 获取View Styleable的id 数组
     */
    public final int[] getStyleableArray(String name) {
        String className = context.getPackageName() + ".R$styleable";

        try {
            for (Field f : Class.forName(className).getFields()) {
                if (f.getName().equals(name)) {
                    // The field is static, so null is passed as the object. A field that is not an
                    // int array fails the cast and lands in the catch.
                    return (int[]) f.get(null);
                }
            }

        } catch (Throwable e) {
            e.printStackTrace();
        }
        // Returns null when the name is absent or any error occurs.
        return null;
    }

}
