/*
 * Holds a label string and an enabled flag as private fields.
 */
package unnamed;

public class StatusFlags {
    private String label;
    private boolean enabled;
}
