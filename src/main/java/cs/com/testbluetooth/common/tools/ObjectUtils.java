/*
 * Holds a single null check used by other utility classes.
 */
package cs.com.testbluetooth.common.tools;

/**
 * 对象 判空
 *
 **/
public class ObjectUtils {

    /**
     * 该Object是否为空
     */
    public static boolean isNullObject(Object ob){
        return null == ob ? true : false;
    }
}
