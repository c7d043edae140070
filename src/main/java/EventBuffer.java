/**
 * A fixed-size store of events, each a type byte and x, y shorts, where x also serves as the
 * trigger time. advanceTo walks index over events whose x << 8 is at most the new time. add
 * appends until capacity and drops the rest, and allocate resets everything and marks each type
 * slot -1.
 */
public class EventBuffer {
    public int capacity = 0;
    public int count = 0;
    public int currentTime = 0;
    public int prevIndex = 0;
    public int index = -1;
    public short[] xValues = null;
    public short[] yValues = null;
    public byte[] types = null;

    public void allocate(int capacity) {
        this.types = null;
        this.xValues = null;
        this.yValues = null;
        this.capacity = capacity;
        this.count = 0;
        this.currentTime = 0;
        this.prevIndex = 0;
        this.index = -1;
        if (capacity > 0) {
            this.types = new byte[capacity];
            this.xValues = new short[capacity];
            this.yValues = new short[capacity];
            for (int i = 0; i < capacity; i++) {
                types[i] = -1;
                xValues[i] = 0;
                yValues[i] = 0;
            }
        }
    }

    public void add(int type, int x, int y) {
        if (count < capacity) {
            types[count] = (byte) type;
            xValues[count] = (short) x;
            yValues[count] = (short) y;
            count++;
        }
    }

    /**
     * Time must strictly increase, or nothing changes. The newly reached events are
     * prevIndex..index, needing x to ascend. For example, x values 2, 5, 9 and time 1280 give
     * 0..1.
     */
    public boolean advanceTo(int time) {
        if (time <= currentTime)
            return false;
        currentTime = time;
        index++;
        prevIndex = index;
        while (index < capacity && (xValues[index] << 8) <= currentTime)
            index++;
        index--;
        return true;
    }
}
