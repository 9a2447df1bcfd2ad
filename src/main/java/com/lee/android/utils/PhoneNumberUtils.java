/*
 * Reads the device's own line number, first through the public TelephonyManager call and, when
 * that gives null or empty, through two reflective dual-SIM probes. Each probe fills a fresh
 * SimCardDoubleInfo with two slot numbers and sets its dual-SIM flag only when every reflective
 * step succeeds; any exception leaves the flag false. getPhoneNumber runs both probes, prefers the
 * initMtkDoubleSim result over initQualCommDoubleSim, and within the chosen holder takes slot one
 * unless it is empty. No state is kept between calls.
 */
package com.lee.android.utils;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public final class PhoneNumberUtils {
    private static final boolean DEBUG = true;
    private static final String TAG = "PhoneNumberUtility";

    private PhoneNumberUtils() {
    }

    /**
     * The result may still be null or empty when every path fails. For example, if getLine1Number
     * gives "", the first probe throws and the second reads slot 0 as "" and slot 1 as "X", then
     * "X" is returned.
     */
    public static String getPhoneNumber(Context ctx) {
        // First get phone-number from SIM card;
        // But some mobile can't access SIM card;
        // To solve this problem if the return value is empty use other method
        // get phone-number
        TelephonyManager tm = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
        String phoneNumber = tm.getLine1Number();
        if (TextUtils.isEmpty(phoneNumber)) {
            // Both probes always run, even when the first reports dual-SIM.
            SimCardDoubleInfo mtkInfo = initMtkDoubleSim(ctx);
            SimCardDoubleInfo qualInfo = initQualCommDoubleSim(ctx);

            boolean isMtk = mtkInfo.getDoubleSim();
            boolean isQual = qualInfo.getDoubleSim();

            // When both probes succeed, the first probe's numbers win.
            if (isMtk) {
                if (TextUtils.isEmpty(mtkInfo.getPhoneNumber1())) {
                    // Slot two is returned even if it is empty or null too.
                    phoneNumber = mtkInfo.getPhoneNumber2();
                } else {
                    phoneNumber = mtkInfo.getPhoneNumber1();
                }
            } else if (isQual) {
                if (TextUtils.isEmpty(qualInfo.getPhoneNumber1())) {
                    phoneNumber = qualInfo.getPhoneNumber2();
                } else {
                    phoneNumber = qualInfo.getPhoneNumber1();
                }
            }
        }
        return phoneNumber;
    }

    private static SimCardDoubleInfo initMtkDoubleSim(Context ctx) {
        SimCardDoubleInfo mtkDoubleInfo = new SimCardDoubleInfo();
        Class<?> phoneClass;
        Field simOneField;
        Field simTwoField;
        Method method;
        try {
            TelephonyManager tm = (TelephonyManager) ctx
                    .getSystemService(Context.TELEPHONY_SERVICE);
            // Any missing class, field or method throws into the catch below.
            phoneClass = Class.forName("com.android.internal.telephony.Phone");
            simOneField = phoneClass.getField("GEMINI_SIM_1");
            simOneField.setAccessible(true);
            simTwoField = phoneClass.getField("GEMINI_SIM_2");
            simTwoField.setAccessible(true);
            method = TelephonyManager.class.getDeclaredMethod("getLine1NumberGemini", int.class);
            // The static slot constants are read with get(null) and unboxed into the int
            // parameter; a null result from invoke is stored as is.
            mtkDoubleInfo.setPhoneNumber1((String) method.invoke(tm, (Integer) simOneField.get(null)));
            mtkDoubleInfo.setPhoneNumber2((String) method.invoke(tm, (Integer) simTwoField.get(null)));
        } catch (Exception e) {
            // Numbers stored before the failure stay in the holder but are ignored, because the
            // flag is false.
            mtkDoubleInfo.setDoubleSim(false);
            if (DEBUG) {
                Log.d(TAG, "The rom of this phone is not the type of MTKGemini");
            }
            return mtkDoubleInfo;
        }
        mtkDoubleInfo.setDoubleSim(true);
        return mtkDoubleInfo;
    }

    private static SimCardDoubleInfo initQualCommDoubleSim(Context ctx) {
        SimCardDoubleInfo qualDoubleInfo = new SimCardDoubleInfo();
        Class<?> msimClass;
        Method method;
        Object msimManager;
        try {
            msimClass = Class.forName("android.telephony.MSimTelephonyManager");
            // An unknown service name gives null, and invoking an instance method on null throws,
            // so the catch reports not dual-SIM.
            msimManager = ctx.getSystemService("phone_msim");
            method = msimClass.getMethod("getLine1Number", int.class);
            // Slots are addressed directly as indexes 0 and 1.
            qualDoubleInfo.setPhoneNumber1((String) method.invoke(msimManager, 0));
            qualDoubleInfo.setPhoneNumber2((String) method.invoke(msimManager, 1));
        } catch (Exception e) {
            qualDoubleInfo.setDoubleSim(false);
            if (DEBUG) {
                Log.d(TAG, "The rom of this phone is not the type of QualComm");
            }
            return qualDoubleInfo;
        }
        qualDoubleInfo.setDoubleSim(true);
        return qualDoubleInfo;
    }

    /**
     * Result holder for one probe; the defaults ("" and false) are what a probe returns when it
     * fails before setting anything.
     */
    private static class SimCardDoubleInfo {
        private String mPhoneNumber1 = "";
        private String mPhoneNumber2 = "";
        private boolean mIsDoubleSim = false;

        public SimCardDoubleInfo() {
            super();
        }

        public void setPhoneNumber1(String phoneNumber) {
            mPhoneNumber1 = phoneNumber;
        }

        public void setPhoneNumber2(String phoneNumber) {
            mPhoneNumber2 = phoneNumber;
        }

        public String getPhoneNumber1() {
            return mPhoneNumber1;
        }

        public String getPhoneNumber2() {
            return mPhoneNumber2;
        }

        public void setDoubleSim(boolean isDoubleSim) {
            mIsDoubleSim = isDoubleSim;
        }

        public boolean getDoubleSim() {
            return mIsDoubleSim;
        }
    }
}
