package unnamed;

public class CounterHolder {
    public boolean active;

    public int count =0;
    public int total =0;
}
