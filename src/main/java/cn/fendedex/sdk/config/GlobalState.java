/*
 * Holds the SDK's process-wide mutable state in public static fields: the application context, the
 * main-thread handler, login and session data, payment data, resource paths and feature flags.
 * saveToBundle and restoreFromBundle walk this class's declared fields by reflection and copy the
 * static, non-final ones into and out of a Bundle by field name. Only primitives, Strings and
 * fields whose declared type is Serializable are copied. A restore from a bundle missing a key
 * resets that field to zero, false or null instead of leaving it alone.
 */
package cn.fendedex.sdk.config;

import android.content.Context;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;

import cn.fendedex.sdk.SDKOrientation;
import cn.fendedex.sdk.entity.GameParams;
import cn.fendedex.sdk.entity.vo.PaymentInfo;
import cn.fendedex.sdk.entity.vo.PaywayInfo;
import cn.fendedex.sdk.log.Logger;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

public class GlobalState {
    /**
     * Being final, logTag is skipped by both saveToBundle and restoreFromBundle.
     */
    public static final String logTag = GlobalState.class.getSimpleName();
    /**
     * The posting target for the toast, alert and callback runnables in this package, so their
     * work runs on the main looper. Handler is not Serializable, so this field is never saved or
     * restored.
     */
    public static Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * ToastRunnable, SdkHelper and RestartClickListener all read this, so it must be set before
     * they are used. A Context is not Serializable, so the bundle round trip skips it.
     */
    public static Context context = null;
    public static boolean initialized = false;
    public static boolean debug = false;
    public static boolean busy = false;
    public static SDKOrientation orientation = null;
    public static GameParams gameParams = null;
    public static String gameName = null;
    public static String userName = "";
    public static String sid = "";
    public static boolean loggedIn = false;
    public static boolean switchingAccount = false;
    public static boolean payProcessing = false;
    public static boolean bridgeReady = false;
    public static PaymentInfo paymentInfo = null;
    public static String payInfo = "";
    public static int latestResourceVersion = -1;
    public static int channelId = 20;
    public static String assistantPackage = "cn.fendedex.assistant";
    /**
     * The declared type is List, which does not extend Serializable, so the bundle copy skips this
     * field even when it holds an ArrayList.
     */
    public static List<PaywayInfo> payways = new ArrayList<>();
    /**
     * Computed once when the class loads. As a String it is saved and restored, so a restored
     * value replaces the freshly computed one.
     */
    public static String htmlDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/FendedexSDK/html";
    /**
     * Builds the same path that SdkHelper.getResourceDir() returns.
     */
    public static String resourceDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/FendedexSDK/resource";
    public static String resourceZipName = "sdk_resources.zip";
    public static boolean forgetPwdEnabled = true;
    public static boolean updatePwdEnabled = true;
    public static boolean bindMobileEnabled = true;

    // Stores every non-final static field of this class in the bundle, keyed by field name.
    public static void saveToBundle(Bundle bundle) {
        Class<?> type;
        String name;
        if (bundle == null) {
            return;
        }
        try {
            // getDeclaredFields returns only this class's own fields, including private ones, in
            // no guaranteed order.
            for (Field field : GlobalState.class.getDeclaredFields()) {
                int modifiers = field.getModifiers();
                type = field.getType();
                name = field.getName();
                // Instance fields and final constants such as logTag are never written.
                if (!Modifier.isStatic(modifiers) || Modifier.isFinal(modifiers)) {
                    continue;
                }
                // The only primitive fields declared here are int and boolean; the other branches
                // cover any primitive field added later.
                if (type.isPrimitive()) {
                    if (type.equals(Integer.TYPE)) {
                        bundle.putInt(name, field.getInt(null));
                    } else if (type.equals(Boolean.TYPE)) {
                        bundle.putBoolean(name, field.getBoolean(null));
                    } else if (type.equals(Byte.TYPE)) {
                        bundle.putByte(name, field.getByte(null));
                    } else if (type.equals(Character.TYPE)) {
                        bundle.putChar(name, field.getChar(null));
                    } else if (type.equals(Short.TYPE)) {
                        bundle.putShort(name, field.getShort(null));
                    } else if (type.equals(Float.TYPE)) {
                        bundle.putFloat(name, field.getFloat(null));
                    } else if (type.equals(Double.TYPE)) {
                        bundle.putDouble(name, field.getDouble(null));
                    } else if (type.equals(Long.TYPE)) {
                        bundle.putLong(name, field.getLong(null));
                    }
                } else if (type.equals(String.class)) {
                    // A null String is stored as null, and restoreFromBundle reads it back as
                    // null.
                    bundle.putString(name, (String) field.get(null));
                } else if (!Serializable.class.isAssignableFrom(type)) {
                    // Fields whose declared type is not Serializable, such as context, mainHandler
                    // and payways, are left out.
                    continue;
                } else {
                    bundle.putSerializable(name, (Serializable) field.get(null));
                }
            }
        } catch (Exception e) {
            Logger.errorWithException(logTag, "save", "保存全局变量出错！", e);
        }
    }

    // Restores the non-final static fields written by saveToBundle.
    public static void restoreFromBundle(Bundle bundle) {
        Class<?> type;
        String name;
        if (bundle == null) {
            return;
        }
        try {
            for (Field field : GlobalState.class.getDeclaredFields()) {
                int modifiers = field.getModifiers();
                type = field.getType();
                name = field.getName();
                if (!Modifier.isStatic(modifiers) || Modifier.isFinal(modifiers)) {
                    continue;
                }
                if (type.isPrimitive()) {
                    if (type.equals(Integer.TYPE)) {
                        // A missing key resets the field to zero or false rather than keeping its
                        // current value. For example, latestResourceVersion becomes 0 instead of -1
                        // and channelId becomes 0 instead of 20.
                        field.setInt(null, bundle.getInt(name, 0));
                    } else if (type.equals(Boolean.TYPE)) {
                        field.setBoolean(null, bundle.getBoolean(name, false));
                    } else if (type.equals(Byte.TYPE)) {
                        field.setByte(null, bundle.getByte(name, (byte) 0).byteValue());
                    } else if (type.equals(Character.TYPE)) {
                        field.setChar(null, bundle.getChar(name, (char) 0));
                    } else if (type.equals(Short.TYPE)) {
                        field.setShort(null, bundle.getShort(name, (short) 0));
                    } else if (type.equals(Float.TYPE)) {
                        field.setFloat(null, bundle.getFloat(name, 0.0f));
                    } else if (type.equals(Double.TYPE)) {
                        field.setDouble(null, bundle.getDouble(name, 0.0d));
                    } else if (type.equals(Long.TYPE)) {
                        field.setLong(null, bundle.getLong(name, 0L));
                    }
                } else if (type.equals(String.class)) {
                    // A missing key yields null, so for example userName becomes null rather than
                    // its initial empty string.
                    field.set(null, bundle.getString(name));
                } else if (!Serializable.class.isAssignableFrom(type)) {
                    continue;
                } else {
                    // A missing key yields null for Serializable-typed fields as well.
                    field.set(null, bundle.getSerializable(name));
                }
            }
        } catch (Exception e) {
            Logger.errorWithException(logTag, "save", "恢复全局变量出错！", e);
        }
    }
}
