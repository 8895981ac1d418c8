/*
 * Callback contract whose single method takes no arguments, returns nothing.
 */
package cs.com.testbluetooth.common.Interface;

/**
 * Des：无参数的接口
 */

public interface NoParameterCallBack {
    void callBack();
}
