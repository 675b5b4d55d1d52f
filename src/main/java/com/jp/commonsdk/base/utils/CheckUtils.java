/*
 * Reports whether a class can be loaded by name; any loading failure counts as absent.
 */
package com.jp.commonsdk.base.utils;

public class CheckUtils {
    public static boolean checkClassExist(String className) {
        try {
            Class.forName(className);
            return true;
        } catch (Throwable e) {
            return false;
        }
    }
}
