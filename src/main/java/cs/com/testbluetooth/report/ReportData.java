/*
 * Bundles device model, identifiers and versions with a user's log entries.
 */
package cs.com.testbluetooth.report;

import java.util.List;

public class ReportData {
    private String model;//机型
    private String cplc;//手机唯一识别码
    private String systemVersion;//系统版本
    private String userVersion;
    private String userId;
    private List<Data> userLog;
}
