package lorvirex.averager;

/**
 * An DataAverager object provides an interface to easily apply different
 * smoothing averaging algorithms with different properties to higher
 * level code.
 */
public abstract class DataAverager {
    
    /**
     * Calculates an adjusted versions of old value that includes
     * (percieved) intentions of the new value.
     * 
     * The position specified by seletectedIndex is meant to be weighted the
     * most, and index-indexed value only indicates one berg out of whole
     * ocean that this method uses to calculate new average value.
     * 
     * @param selectedIndex position that carries most significance to calculation.
     * @param index current position where average is to be calculated.
     * @param oldValue old value that needs to be adjusted.
     * @param newValue new value to be taken into account.
     * @return adjusted version of oldValue at position index.
     */
    public abstract double getValue(int selectedIndex, int index, double oldValue, double newValue);
    
}
