/*
 * Holds constant lookup tables as interface fields, readable by any class through the interface
 * name.
 */
package unnamed;

public interface TableData {
    short[] frameTable = {
        1,
        1,
        130,
        66,
        32,
        16,
        130,
        130,
        130,
        130,
        130,
        130,
        130,
        130,
        130,
        130,
        130,
        2,
        386,
        130,
        130,
        130,
        130,
        130
    };
    
    byte[] slotFlags = {
        0, 5, 11, 13, 1, 4, 4, 4
    };
    
    /**
     * Filled by createKeyCodes when the interface is initialised, giving eight entries.
     */
    short[] keyCodes = createKeyCodes();
    
    int[] idTable = {
        133, 134, 135, 136, 137, 138, 139, 150, 151,
        148, 152, 132, 325, 131, 18
    };

    static short[] createKeyCodes() {
        return new short[]{65, 66, 67, 68, 69, 70, 71, 72};
    }
}
