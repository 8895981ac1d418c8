package cs.com.testbluetooth.Pattern.model;

/**
 * One entry of a pick list: the name shown and the value sent for it.
 */
public class PatternData {
    private String name;
    private int data;

    public PatternData(String name, int data) {
        this.name = name;
        this.data = data;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getData() {
        return data;
    }

    /**
     * The name, which is what the pattern wheel draws.
     */
    @Override
    public String toString() {
        return name;
    }
}
