/*
 * Callback contract with one method receiving a single untyped Object.
 */
package cs.com.testbluetooth.common.Interface;

/**
 * Des：只有一个参数的接口
 */

public interface OneParameterCallBack {
    void callBack(Object data);
}
