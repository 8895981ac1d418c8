/*
 * Callback contract with one method that receives five int values.
 */
package cs.com.testbluetooth.common.Interface;

/**
 * Des：有五个参数的方法的接口
 */
public interface FiveParameterCallBack {
    void callBack(int checkPwOpenLock, int checkPw, int isOnline, int isBindLock, int LightRgbData);
}
