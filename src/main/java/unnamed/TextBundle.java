/*
 * Groups five strings in fixed slots, set by the constructor and read or replaced through matching
 * getters and setters.
 */
package unnamed;

public class TextBundle {
    /**
     * Fields are package-private, so code in this package can read and write them without the
     * accessors.
     */
    String first;
    String second;
    String third;
    String fourth;
    String fifth;

    /**
     * Stores each argument in the slot of the same position; null arguments are kept unchanged.
     */
    public TextBundle(String first, String second, String third, String fourth, String fifth){
        this.first=first;
        this.second=second;
        this.third=third;
        this.fourth=fourth;
        this.fifth=fifth;
    }

    public String getFirst() {
        return first;
    }

    public void setFirst(String first) {
        this.first = first;
    }

    public String getSecond() {
        return second;
    }

    public void setSecond(String second) {
        this.second = second;
    }

    public String getThird() {
        return third;
    }

    public void setThird(String third) {
        this.third = third;
    }

    public String getFourth() {
        return fourth;
    }

    public void setFourth(String fourth) {
        this.fourth = fourth;
    }

    public String getFifth() {
        return fifth;
    }

    public void setFifth(String fifth) {
        this.fifth = fifth;
    }
}
