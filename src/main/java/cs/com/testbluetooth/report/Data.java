/*
 * Holds one log entry: content, upload flag, time and search key.
 */
package cs.com.testbluetooth.report;

public class Data {
    private String content;
    private boolean hasUpload;
    private long time;
    private String searchKey;
}
