package cs.com.testbluetooth.ble;

/**
 * 名称工具类
 */
public class Tool {

    /**
     * The name cut to its first max characters; a shorter name comes back as it is, so narrowing
     * twice gives the same result as once.
     */
    public static String narrow(String name, int max) {
        if (name.length() > max) {
            return name.substring(0, max);
        }
        return name;
    }
}
