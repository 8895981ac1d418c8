/*
 * Callback contract whose method receives two Object values, color and address.
 */
package cs.com.testbluetooth.common.Interface;

/**
 * Des：有两个参数的接口
 */

public interface TwoParameterCallBack {
    void callBack(Object color,Object address);
}
