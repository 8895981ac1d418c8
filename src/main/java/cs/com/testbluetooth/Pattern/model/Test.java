/*
 * Empty class with no fields, constructors or methods.
 */
package cs.com.testbluetooth.Pattern.model;

public class Test {
}
