/*
 * Wraps one SharedPreferences file held in a static field: init opens it, and every other method
 * reads or edits that same file, so init must run before the others use it. Primitive values go
 * through save and get, which pick the typed accessor from the runtime class of the value or of
 * the default. Objects and lists are turned into JSON strings with Gson. save, remove and clear
 * write through SharedPreferencesCompat, which uses apply when the Editor exposes it and commit
 * otherwise, while the Gson writers call apply directly.
 */
package com.example.run_errands_app.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * SharedPreferences常用操作封装工具类
 */
public class SPUtils {

    /**
     * Shared by all methods and replaced on every init, so a second init with another name sends
     * every later call to that other file.
     */
    private static SharedPreferences mSp;


    /**
     * 数据存储 建议使用Application去保存，因为他的生命周期贯穿整个应用，应用不销毁则一直存在
     *
     * @param context 传入上下文对象
     * @param spName  传入sp文件的名字，由sp文件保存数据
     */
    public static void init(Context context, String spName) {
        // MODE_PRIVATE keeps the file readable only by this app.
        mSp = context.getSharedPreferences(spName, Context.MODE_PRIVATE);
    }


    // ------基本数据保存和获取
    /**
     * 保存基本数据
     *
     * @param key   保存参数名称
     * @param value 保存参数对象
     */
    public static void save(String key, Object value) {
        SharedPreferences.Editor editor = mSp.edit();

        // The first matching type wins: save("age", 3) stores an int through putInt, while a
        // Double 3.0 matches none of these and is stored as the string "3.0".
        if (value instanceof String) {
            editor.putString(key, (String) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else {//如果都不是的话直接转成字符串保存，也可以使用Gson转成json来保存
            // A value stored this way can be read back only as a String, through get with a String
            // default.
            editor.putString(key, value.toString());
        }

        SharedPreferencesCompat.apply(editor);
    }

    /**
     * 获取基本数据
     *
     * @param key          保存参数名称
     * @param defaultValue 默认值
     */
    public static Object get(String key, Object defaultValue) {
        // The type of defaultValue, not of the stored value, picks the getter: get("age", 0) calls
        // getInt, and if "age" holds a String, SharedPreferences throws ClassCastException.
        if (defaultValue instanceof String) {
            return mSp.getString(key, (String) defaultValue);
        } else if (defaultValue instanceof Integer) {
            return mSp.getInt(key, (Integer) defaultValue);
        } else if (defaultValue instanceof Boolean) {
            return mSp.getBoolean(key, (Boolean) defaultValue);
        } else if (defaultValue instanceof Float) {
            return mSp.getFloat(key, (Float) defaultValue);
        } else if (defaultValue instanceof Long) {
            return mSp.getLong(key, (Long) defaultValue);
        }
        // A default of any other type, null included, skips the lookup and comes back unchanged.
        return defaultValue;
    }


    /**
     * 移除某个key值已经对应的值
     */
    public static void remove(String key) {
        SharedPreferences.Editor editor = mSp.edit();
        editor.remove(key);
        SharedPreferencesCompat.apply(editor);
    }

    /**
     * 清除所有数据
     */
    public static void clear() {
        SharedPreferences.Editor editor = mSp.edit();
        editor.clear();
        SharedPreferencesCompat.apply(editor);
    }

    /**
     * 查询某个key是否存在
     */
    public static boolean contain(String key) {
        return mSp.contains(key);
    }


    /**
     * 反射查找apply的兼容方法
     */
    private static class SharedPreferencesCompat {
        /**
         * Resolved once, when the nested class is first used; it stays null if the lookup fails,
         * which sends every write to commit.
         */
        private static final Method sApplyMethod = findApplyMethod();

        private static Method findApplyMethod() {
            try {
                Class cls = SharedPreferences.Editor.class;
                return cls.getMethod("apply");
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            }
            return null;
        }

        /**
         * apply queues the disk write without blocking, while commit writes synchronously; an
         * exception from the reflective call also falls through to commit, so the edit is still
         * saved.
         */
        static void apply(SharedPreferences.Editor editor) {
            try {
                if (sApplyMethod != null) {
                    sApplyMethod.invoke(editor);
                    return;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            editor.commit();
        }
    }


    // ---------------------------保存对象和对象集合-------------------------------
    /**
     * 利用Gson保存json字符串到sp中
     */
    public static void setObject(String key, Object object) {
        SharedPreferences.Editor edit = mSp.edit();
        Gson gson = new Gson();
        // Serialises with the runtime class, so fields declared in a subclass are written too.
        String data = gson.toJson(object, object.getClass());
        edit.putString(key, data);
        edit.apply();
    }

    /**
     * 从sp中获取一个对象
     */
    public static <T> T getObject(String key, Class<?> clazz) {
        // Returns null when the key is missing or Gson throws; the cast to T is unchecked, so a
        // type mismatch shows up as ClassCastException at the caller's assignment.
        try {
            String data = mSp.getString(key, null);
            Gson gson = new Gson();
            if (data != null) {
                return (T) gson.fromJson(data, clazz);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 使用Gson 保存对象集合到sp中
     */
    public static <T> void setDataList(String tag, List<T> datalist) {
        SharedPreferences.Editor edit = mSp.edit();
        // A null or empty list writes nothing, so a list stored earlier under the tag stays in
        // place.
        if (null == datalist || datalist.size() <= 0) {
            return;
        }
        Gson gson = new Gson();
        //转换成json数据，再保存
        String strJson = gson.toJson(datalist);
        edit.putString(tag, strJson);
        edit.apply();
    }

    /**
     * 获取sp集合对象
     */
    public static <T> List<T> getDataList(String tag) {
        // A missing tag returns this empty list; a JsonSyntaxException also leaves this empty list
        // as the result.
        List<T> datalist = new ArrayList<>();
        String strJson = mSp.getString(tag, null);
        if (null == strJson) {
            return datalist;
        }
        try {
            Gson gson = new Gson();
            datalist = gson.fromJson(strJson, new TypeToken<List<T>>() {
            }.getType());
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        }
        return datalist;
    }
}
