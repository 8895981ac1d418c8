/*
 * Callback contract that sends one log string for a given user id.
 */
package cs.com.testbluetooth.report;

public interface ReportEvent {

    public void report(String userId, String log);
}
