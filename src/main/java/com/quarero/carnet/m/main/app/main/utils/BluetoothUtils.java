/*
 * Calls BluetoothDevice pairing methods by name through reflection. Each helper looks the method
 * up on the given class, invokes it on the device and, where one is expected, unboxes the Boolean
 * result. Most helpers pass reflection exceptions on to the caller, while setPin and
 * printAllInform catch and print them. printAllInform lists a class's public methods and fields in
 * the log.
 */
package com.quarero.carnet.m.main.app.main.utils;

import android.bluetooth.BluetoothDevice;

import com.blankj.utilcode.util.LogUtils;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * Description:
 *反射来调用BluetoothDevice的配对相关方法
 */
public class BluetoothUtils {

    /**
     * 与设备配对
     */
    static public boolean createBond(Class btClass, BluetoothDevice btDevice)
            throws Exception {
        // getMethod finds public methods only, inherited ones included. A missing method throws
        // NoSuchMethodException, and a null result from invoke would throw NullPointerException
        // when it is unboxed.
        Method createBondMethod = btClass.getMethod("createBond");
        Boolean returnValue = (Boolean) createBondMethod.invoke(btDevice);
        return returnValue.booleanValue();
    }

    /**
     * 与设备解除配对
     */
    static public boolean removeBond(Class<?> btClass, BluetoothDevice btDevice)
            throws Exception {
        Method removeBondMethod = btClass.getMethod("removeBond");
        Boolean returnValue = (Boolean) removeBondMethod.invoke(btDevice);
        return returnValue.booleanValue();
    }

    /**
     * Unlike the other helpers, this uses getDeclaredMethod, so it finds only a setPin(byte[])
     * declared on btClass itself. The PIN bytes come from String.getBytes in the platform default
     * charset. Every exception is caught and printed, and the method returns true in all cases, so
     * its result does not show whether the PIN was set.
     */
    static public boolean setPin(Class<? extends BluetoothDevice> btClass,
                                 BluetoothDevice btDevice, String pin) throws Exception {
        try {
            Method setPinMethod = btClass.getDeclaredMethod("setPin",
                    new Class[]{byte[].class});
            Boolean returnValue = (Boolean) setPinMethod.invoke(btDevice,
                    new Object[]{pin.getBytes()});
            LogUtils.e("xxx", "returnValue" + returnValue);

        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    // 取消用户输入
    static public boolean cancelPairingUserInput(Class<?> btClass,
                                                 BluetoothDevice device)
            throws Exception {
        // Same pattern as createBond: a public lookup, an invoke on the device, then unboxing.
        Method cancelPairingUserInputMethod = btClass.getMethod("cancelPairingUserInput");
        Boolean returnValue = (Boolean) cancelPairingUserInputMethod.invoke(device);
        return returnValue.booleanValue();
    }

    // 取消配对
    static public boolean cancelBondProcess(Class<?> btClass,
                                            BluetoothDevice device)
            throws Exception {
        // Exceptions from the lookup or the invoke reach the caller unchanged.
        Method cancelBondProcessMethod = btClass.getMethod("cancelBondProcess");
        Boolean returnValue = (Boolean) cancelBondProcessMethod.invoke(device);
        return returnValue.booleanValue();
    }

    /**
     * Logs, at error level, every public method name (inherited ones included) with its index,
     * then every public field name of clsShow. Exceptions are printed, not thrown.
     */
    static public void printAllInform(Class clsShow) {
        try {
            // 取得所有方法
            Method[] hideMethod = clsShow.getMethods();
            int i = 0;
            for (; i < hideMethod.length; i++) {
                LogUtils.e("xxx","method name" + hideMethod[i].getName() + ";and the i is:"
                        + i);
            }
            // 取得所有公共字段
            Field[] allFields = clsShow.getFields();
            for (i = 0; i < allFields.length; i++) {
                LogUtils.e("xxx","Field name" + allFields[i].getName());
            }
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Description: 通过反射调用setPairingConfirmation设置配对确认
     *
     * @param btClass
     * @param device
     * @param confirm
     * @throws Exception
     */
    public static void setPairingConfirmation(Class<?> btClass,
                                              BluetoothDevice device, boolean confirm) throws Exception {
        // Matches only setPairingConfirmation(boolean) declared directly on btClass. The value
        // returned by invoke is discarded, so success is known only from the absence of an
        // exception.
        Method setPairingConfirmationMethod = btClass.getDeclaredMethod("setPairingConfirmation", boolean.class);
        setPairingConfirmationMethod.invoke(device, confirm);
    }


}
