/*
 * Holds a mutable pairing of an int code with a String label, set by the constructor and
 * changeable later through setters.
 */
package unnamed;

/**
 * Model class pairing a code with a label
 */
public class CodeLabelPair {

    private int code;
    private String label;

    public CodeLabelPair(int code, String label) {
        this.code = code;
        this.label = label;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }
}
