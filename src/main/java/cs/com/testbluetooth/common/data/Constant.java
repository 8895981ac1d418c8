/*
 * Holds app-wide constants and builds the byte frames that control the lights. Static lists pair a
 * localized label with the code value that each pattern, position, turn, brake or RGB-order choice
 * sends. The static block fills these lists once, when the class is first used; the lists and maps
 * are public and mutable. Each builder method returns a new array on every call. Every byte-array
 * builder except getPw returns 7 bytes, with a command byte first and 0xE9 last, while getPw
 * returns 8 bytes bracketed by 0x2C and 0x2D.
 */
package cs.com.testbluetooth.common.data;

import cs.com.testbluetooth.Pattern.model.PatternData;
import cs.com.testbluetooth.R;
import cs.com.testbluetooth.common.tools.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Des：常量数据管理类
 */

public class Constant {

    public static final String DIYCOLOR= "DIYCOLOR";
    public static final int DIYREQUESTID = 100;
    public static final int DEVICECHANGEREQUESTID = 200;

    public static final String COLOR_CHANGE_CALLBACK = "android.net.conn.COLOR_CHANGE_CALLBACK";
    public static final String COLOR_DATA_CHANGE = "android.net.conn.COLOR_DATA_CHANGE";
    public static final String DEVICE_DATA_CHANGE = "android.net.conn.DEVICE_DATA_CHANGE";
    public static final String MODEL_CHANGE_CALLBACK = "android.net.conn.MODEL_CHANGE_CALLBACK";


    //检测密码
    public static final byte[] checkPw = new byte[]{(byte) 0x2C, 0x01, 0x06, 0x06, 0x06, 0x06, 0x06, (byte) 0x2D};

    /**
     * 控制灯光参数
     * 60：控制灯光开始标志位
     * 73：控制灯光指令位
     * ff：红色R数据，0-255范围
     * ff：绿色G数据，0-255范围
     * ff：蓝色B数据，0-255范围，RGB三色组合形成7种颜色
     * 00：固定值
     * e9：灯光数据结束标志位
     */
    public static final byte[] white = Constant.getColor((byte) 0xFF, (byte) 0xFF, (byte) 0xFF);
    /**
     * Like white, these are built by getColor(byte...); yellow, for example, is 3C 49 FF FF 00 00
     * E9. They are shared arrays, so a write into one changes it for every user.
     */
    public static final byte[] yellow = Constant.getColor((byte) 0xFF, (byte) 0xFF, (byte) 0x00);
    public static final byte[] blue1 = Constant.getColor((byte) 0x00, (byte) 0xFF, (byte) 0xFF);
    public static final byte[] red = Constant.getColor((byte) 0xFF, (byte) 0x00, (byte) 0x00);
    public static final byte[] green = Constant.getColor((byte) 0x00, (byte) 0xFF, (byte) 0x00);
    public static final byte[] blue2 = Constant.getColor((byte) 0x00, (byte) 0x00, (byte) 0xFF);

    /**
     * 灯光排列
     */
    public static ArrayList<PatternData> positionData = new ArrayList<>();


    /**
     * 常规
     */
    public static ArrayList<PatternData> patternData = new ArrayList<>();


    /**
     * 幻彩
     */
    public static ArrayList<PatternData> fantasyPatternData = new ArrayList<>();

    //灯光位置
    public static Map<Integer, String> lightPosition = new HashMap<>();

    //转弯模式
    public static ArrayList<PatternData> turnModeData = new ArrayList<>();
    /**
     * Each map holds the same label for each code as its list, keyed by the code so a label can be
     * looked up from a received value; lightPosition mirrors positionData the same way.
     */
    public static Map<Integer, String> turnModeData1 = new HashMap<>();

    //刹车模式
    public static ArrayList<PatternData> breakModeData = new ArrayList<>();
    public static Map<Integer, String> breakModeData1 = new HashMap<>();

    //RGB
    public static List<PatternData> RGBModelData = new ArrayList<>();

    /**
     * Pairs with normalModelValue by index. Both hold 24 entries, and the static block reads both
     * at each index, so they must stay the same length.
     */
    private static final int[] normalModelName = {R.string.c1, R.string.c2, R.string.c3, R.string.c4, R.string.c5,
            R.string.c6, R.string.c7, R.string.c8, R.string.c9, R.string.c10,
            R.string.c11, R.string.c12, R.string.c13, R.string.c14, R.string.c15, R.string.c16, R.string.c17, R.string.c18,
            R.string.c19,R.string.c20,R.string.c21,R.string.c22,R.string.c23,R.string.c24};
    private static final int[] normalModelValue = {0x52, 0x35, 0x36, 0x37, 0x38, 0x39, 0x3a, 0x3b, 0x3c, 0x3d,
            0x3e, 0x3f, 0x40, 0x41, 0x42, 0x43, 0x44, 0x45, 0x46, 0x47,0x48,0x4a,0x4b,0x4c};

    /**
     * Pairs with fantasyModelValue by position, and both hold 178 entries. f71 to f73 sit last, so
     * each label takes the value at its own position, not the one its resource number would
     * suggest.
     */
    private static final int[] fantasyModelName = {R.string.f1, R.string.f2, R.string.f3, R.string.f4, R.string.f5,
            R.string.f6, R.string.f7, R.string.f8, R.string.f9, R.string.f10,
            R.string.f11, R.string.f12, R.string.f13, R.string.f14, R.string.f15, R.string.f16, R.string.f17, R.string.f18,
            R.string.f19, R.string.f20, R.string.f21, R.string.f22, R.string.f23, R.string.f24, R.string.f25, R.string.f26, R.string.f27, R.string.f28,
            R.string.f29, R.string.f30, R.string.f31, R.string.f32, R.string.f33, R.string.f34, R.string.f35, R.string.f36, R.string.f37, R.string.f38,
            R.string.f39, R.string.f40, R.string.f41, R.string.f42, R.string.f43, R.string.f44, R.string.f45, R.string.f46, R.string.f47, R.string.f48,
            R.string.f49, R.string.f50, R.string.f51, R.string.f52, R.string.f53, R.string.f54, R.string.f55, R.string.f56, R.string.f57, R.string.f58,
            R.string.f59, R.string.f60, R.string.f61, R.string.f62, R.string.f63, R.string.f64, R.string.f65, R.string.f66, R.string.f67, R.string.f68,
            R.string.f69, R.string.f70, R.string.f74, R.string.f75, R.string.f76, R.string.f77, R.string.f78, R.string.f79,
            R.string.f80, R.string.f81, R.string.f82, R.string.f83, R.string.f84, R.string.f85, R.string.f86, R.string.f87, R.string.f88, R.string.f89,
            R.string.f90, R.string.f91, R.string.f92, R.string.f93, R.string.f94, R.string.f95, R.string.f96, R.string.f97, R.string.f98, R.string.f99,
            R.string.f100, R.string.f101, R.string.f102, R.string.f103, R.string.f104, R.string.f105, R.string.f106, R.string.f107, R.string.f108, R.string.f109,
            R.string.f110, R.string.f111, R.string.f112, R.string.f113, R.string.f114, R.string.f115, R.string.f116, R.string.f117, R.string.f118, R.string.f119,
            R.string.f120, R.string.f121, R.string.f122, R.string.f123, R.string.f124, R.string.f125, R.string.f126, R.string.f127, R.string.f128, R.string.f129,
            R.string.f130, R.string.f131, R.string.f132, R.string.f133, R.string.f134, R.string.f135, R.string.f136, R.string.f137, R.string.f138, R.string.f139,
            R.string.f140, R.string.f141, R.string.f142, R.string.f143, R.string.f144, R.string.f145, R.string.f146, R.string.f147, R.string.f148, R.string.f149,
            R.string.f150, R.string.f151, R.string.f152, R.string.f153, R.string.f154, R.string.f155, R.string.f156, R.string.f157, R.string.f158, R.string.f159,
            R.string.f160, R.string.f161, R.string.f162, R.string.f163, R.string.f164, R.string.f165, R.string.f166, R.string.f167, R.string.f168, R.string.f169,
            R.string.f170, R.string.f171, R.string.f172, R.string.f173, R.string.f174, R.string.f175, R.string.f176, R.string.f177,
            R.string.f178, R.string.f71, R.string.f72, R.string.f73};
    private static final int[] fantasyModelValue = {0x02, 0x03, 0x04, 0x05, 0x06, 0x07, 0x08, 0x09, 0x0a, 0x0b,
            0x0c, 0x0d, 0x0e, 0xd3, 0x10, 0xc7, 0x11, 0x12, 0x13, 0x14, 0x15, 0x16, 0x17, 0x18, 0x19, 0x1a, 0x1b, 0x1c,
            0x1d, 0x1e, 0x1f, 0x20, 0x21, 0x22, 0x23, 0x24, 0x25, 0x26, 0x27, 0x28, 0x29, 0x2a, 0x2b, 0x2c,
            0x2d, 0x2e, 0x2f, 0x30, 0x31, 0x32, 0x33, 0x34, 0x35, 0x36, 0x37, 0x38, 0x39, 0x3a, 0x3f, 0x40,
            0x41, 0x42, 0x43, 0x44, 0x45, 0x46, 0x47, 0x48, 0xd5, 0x4a, 0x57, 0x58, 0x59, 0x5a, 0x5b, 0x5c,
            0x5d, 0x5e, 0x5f, 0x60, 0x61, 0x62, 0x63, 0x64, 0x65, 0x66, 0x67, 0x68, 0x69, 0x6a, 0x6b, 0x6c,
            0x6d, 0x6e, 0x6f, 0x70, 0x71, 0x72, 0x73, 0x74, 0x75, 0x76, 0x77, 0x78, 0x79, 0x7a, 0x7b, 0x7c,
            0x7d, 0x7e, 0x7f, 0x80, 0x81, 0x82, 0x93, 0x94, 0x95, 0x96, 0x97, 0x98, 0x99, 0x9a, 0x9b, 0x9c,
            0x9d, 0x9e, 0x9f, 0xa0, 0xa1, 0xa2, 0xa3, 0xa4, 0xa5, 0xa6, 0xa7, 0xa8, 0xa9, 0xaa, 0xab, 0xac,
            0xad, 0xae, 0xaf, 0xb0, 0xb1, 0xb2, 0xb3, 0xb4, 0xb5, 0xb6, 0xb7, 0xb8, 0xb9, 0xba, 0xbb, 0xbc,
            0xbd, 0xbe, 0xbf, 0xc0, 0xc1, 0xc2, 0xc3, 0xc4, 0xc5, 0xc6, 0x4e, 0x4f, 0x50, 0xd4, 0x52, 0x53, 0x54,
            0x55, 0x56, 0x4b, 0x4c, 0x4d};


    static {
        // Runs once, after the field initializers above it in textual order, so the arrays it
        // reads are already set; placed above them, it would read null. The RGB orders take codes
        // 1 to 6 in list order.
        RGBModelData.add(new PatternData("RGB", 1));
        RGBModelData.add(new PatternData("RBG", 2));
        RGBModelData.add(new PatternData("GRB", 3));
        RGBModelData.add(new PatternData("GBR", 4));
        RGBModelData.add(new PatternData("BGR", 5));
        RGBModelData.add(new PatternData("BRG", 6));


        // The bound is the value array's length, but the name array is indexed too. Labels get a
        // 1-based prefix, so entry 0 becomes "1:" plus the f1 text, with code 0x02.
        for (int i = 0; i < fantasyModelValue.length; i++) {
            fantasyPatternData.add(new PatternData((i + 1) + ":" + StringUtils.getString(fantasyModelName[i]), fantasyModelValue[i]));
        }
        // Here the bound is the name array; the first entry is "1:" plus the c1 text, with code
        // 0x52.
        for (int i = 0; i < normalModelName.length; i++) {
            patternData.add(new PatternData((i + 1) + ":" + StringUtils.getString(normalModelName[i]), normalModelValue[i]));
        }
        //五灯
        positionData.add(new PatternData(StringUtils.getString(R.string.string1), 0));
        positionData.add(new PatternData(StringUtils.getString(R.string.string2), 1));
        positionData.add(new PatternData(StringUtils.getString(R.string.string3), 2));
        positionData.add(new PatternData(StringUtils.getString(R.string.string4), 3));
        positionData.add(new PatternData(StringUtils.getString(R.string.string5), 4));

        //多灯灯光位置
        lightPosition.put(0, StringUtils.getString(R.string.string1));
        lightPosition.put(1, StringUtils.getString(R.string.string2));
        lightPosition.put(2, StringUtils.getString(R.string.string3));
        lightPosition.put(3, StringUtils.getString(R.string.string4));
        lightPosition.put(4, StringUtils.getString(R.string.string5));


        //转弯模式
        turnModeData.add(new PatternData(StringUtils.getString(R.string.string6), 1));
        turnModeData.add(new PatternData(StringUtils.getString(R.string.string7), 2));
        turnModeData.add(new PatternData(StringUtils.getString(R.string.string62), 3));
        turnModeData.add(new PatternData(StringUtils.getString(R.string.string63), 4));


        //多灯转弯模式
        turnModeData1.put(1, StringUtils.getString(R.string.string6));
        turnModeData1.put(2, StringUtils.getString(R.string.string7));
        turnModeData1.put(3, StringUtils.getString(R.string.string62));
        turnModeData1.put(4, StringUtils.getString(R.string.string63));

        //刹车模式
        breakModeData.add(new PatternData(StringUtils.getString(R.string.s1), 1));
        breakModeData.add(new PatternData(StringUtils.getString(R.string.s2), 2));
        breakModeData.add(new PatternData(StringUtils.getString(R.string.s3), 3));

        //多灯刹车模式
        breakModeData1.put(1, StringUtils.getString(R.string.s1));
        breakModeData1.put(2, StringUtils.getString(R.string.s2));
        breakModeData1.put(3, StringUtils.getString(R.string.s3));



    }


    /**
     * 转到本地图片获取请求码
     */
    public static final int REQUEST_CODE_PICK_IMAGE = 21;



    //权限申请码
    public static final int CODE_READ_EXTERNAL_STORAGE = 52;
    public static final int CODE_ACCESS_FINE_LOCATION = 53;


    /**
     * 字节数据合并
     * 60：控制灯光开始标志位
     * 73：控制灯光指令位
     * ff：红色R数据，0-255范围
     * ff：绿色G数据，0-255范围
     * ff：蓝色B数据，0-255范围，RGB三色组合形成7种颜色
     * 00：固定值
     * e9：灯光数据结束标志位
     */
    public static byte[] getColor(byte r, byte g, byte b) {

        // In decimal, 0x3C and 0x49 are the 60 and 73 that the doc comment lists; getColor(0xFF,
        // 0x00, 0x00) gives the red frame 3C 49 FF 00 00 00 E9.
        byte[] color = new byte[]{(byte) 0x3C, 0x49, r, g, b, 00, (byte) 0xE9};
        return color;
    }


    //音乐模式
    public static byte[] getMusicColor(byte r, byte g, byte b) {
        // Same layout as getColor, except that byte 1 is 0x51 instead of 0x49.
        byte[] color = new byte[]{(byte) 0x3C, 0x51, r, g, b, 00, (byte) 0xE9};
        return color;
    }


    public static int[] getColor(int r, int g, int b) {
        // Int form of the same frame: 60 and 73 equal 0x3C and 0x49, and -23 is 0xE9 read as a
        // signed byte, so casting each element to byte matches what getColor(byte...) returns.
        int[] color = new int[]{60, 73, r, g, b, 00, -23};
        return color;
    }

    public static byte[] getColorModel(byte modelName, byte modelSpeed, byte modelMode) {
        // The parameters are not in byte order: the mode goes in byte 2 and the speed in byte 5,
        // with bytes 3 and 4 zero.
        byte[] code = new byte[]{0x3C, modelName, modelMode, 0x00, 0x00, modelSpeed, (byte) 0xE9};
        return code;
    }


    public static byte[] getFantasy(byte modelName, byte modelSpeed) {
        // Opens with 0x3b rather than 0x3C; the name goes in byte 1, the speed in byte 2, and
        // bytes 3 to 5 are zero.
        byte[] code = new byte[]{0x3b, modelName, modelSpeed, 0x00, 0x00, 0x00, (byte) 0xE9};
        return code;
    }


    public static byte[] openLight(boolean isOpen) {
        // Byte 1 is 0xF0 for on and 0x0F for off; bytes 2 to 5 stay zero.
        byte[] code = new byte[]{0x3C, (byte) (isOpen ? 0xF0 : 0x0F), 0x00, 0x00, 0x00, 0x00, (byte) 0xE9};
        return code;
    }

    public static byte[] stopLight(boolean isPause) {

        // Byte 1 is 0x00 to pause and 0x01 to play.
        byte[] code = new byte[]{0x3C, (byte) (isPause ? 0x00 : 0x01), 0x00, 0x00, 0x00, 0x00, (byte) 0xE9};
        return code;
    }


    /**
     * @param position 灯光位置
     * @param mode     灯光模式
     * @param status   灯光亮灭状态
     * @param turningValue 多灯大转弯  备用电台设置 12转
     */
    public static byte[]  lightSetting(byte position, int mode, int status, int turningValue){
        // The int arguments are cast to byte and keep only their low 8 bits, so 256 sends 0x00 and
        // 300 sends 0x2C.
        byte[] code = new byte[]{0x3d, position, (byte) mode, (byte) status, (byte) turningValue, 0x00, (byte) 0xE9};
        return code;
    }



    /**
     * 多灯灯光设置
     */
    public static byte[]  musicSetting(int positionName,int modelName, int modelSpeed, int modelMode,int brightness){

        // Shares the 0x3d opening byte with lightSetting but fills all five middle bytes:
        // position, name, speed, mode and brightness.
        byte[] code = new byte[]{0x3d, (byte) positionName, (byte) modelName, (byte) modelSpeed, (byte) modelMode, (byte) brightness, (byte) 0xE9};
        return code;
    }

    /**
     * 幻彩多灯设置
     */
    public static byte[] fantasySetting(byte positionName, byte modelMode, byte brightness) {
        // Opens with 0x38; bytes 2 and 3 are zero, the mode goes in byte 4 and the brightness in
        // byte 5.
        byte[] code = new byte[]{0x38, positionName, 0x00,0x00, modelMode, brightness, (byte) 0xE9};
        return code;
    }



    //密码合并
    public static byte[] getPw(String password) {
        // An empty password falls back to "123456". The digits array has room for six characters,
        // and checkPw above has the same 0x2C, six digits, 0x2D shape.
        if ("".equals(password)) {
            password = "123456";
        }
        byte[] digits = new byte[6];
        for (int i = 0; i < password.length(); i++) {
            // Each character's code minus 0x30 gives its digit, so '7' becomes 7, while a
            // non-digit such as 'A' becomes 17. A shorter password leaves its remaining digit
            // bytes at 0.
            digits[i] = (byte) (Integer.valueOf(password.charAt(i)) - 0x30);
        }
        byte[] frame = new byte[digits.length + 2];
        // Copies digit i into frame slot i+1, which leaves slots 0 and 7 for the bracketing bytes
        // set next.
        for (int i = 0; i < frame.length - 2; i++) {
            if (i < digits.length)
                frame[i + 1] = digits[i];
        }
        frame[0] = 0x2C;
        frame[7] = 0x2D;

        // Example: "123456" gives 2C 01 02 03 04 05 06 2D, and "12" gives 2C 01 02 00 00 00 00 2D.
        return frame;
    }
}
