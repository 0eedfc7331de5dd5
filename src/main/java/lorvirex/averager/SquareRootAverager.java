package lorvirex.averager;

import lorvirex.RoboUtils;

/**
 * This is a wrapper class for a weighted smoothing algorithm. It
 * distributes values differently on a single pass based on parameters
 * that specify spread and proportions.
 * 
 * On every pass the value at the selected index (selectedIndex) gets the
 * highest weight; weights fall off symmetrically with the distance from it.
 * 
 * Base on smoothnesFactor, the weighted spread across different contributors
 * is distributed differently. A factor of 1 yields uniform disribution. A
 * factor close to 0 distributes values in a square root fashion (hence
 * name of the class).
 */
public class SquareRootAverager extends DataAverager {
    
    /**
     * Weights for different bins (indexes).
     */
    protected double[] binWeights;
    
    /**
     * Smoothness factor affects distribution of weights.
     */
    protected double smoothnesFactor;
    
    /**
     * Weight of the old value in the weighted average.
     */
    protected double oldValueWeight;
    
    /**
     * Weight of the new value in the weighted average.
     */
    protected double newValueWeight;
    
    /**
     * Creates a new SquareRootAverager object.
     * 
     * @param segmentCount number of segments to apply averaging to.
     * @param smoothnesFactor smoothness factor between 0 and 1.
     * @param oldValueWeight weight of the old value.
     * @param newValueWeight weight of the new value.
     */
    public SquareRootAverager(int segmentCount, double smoothnesFactor, double oldValueWeight, double newValueWeight) {
        // The table holds 4*(segmentCount/2)+1 bins. That is an odd count with one center bin, so
        // the offset selectedIndex - index stays inside it for any two segment indexes. Example:
        // 31 segments give 61 bins centered at 30, and offsets reach at most 30 either way.
        binWeights = new double[(segmentCount / 2) * 4 + 1];
        this.smoothnesFactor = smoothnesFactor;
        this.oldValueWeight = oldValueWeight;
        this.newValueWeight = newValueWeight;
        for (int i = 0; i < binWeights.length; ++i) {
            binWeights[i] = calculateBinWeight(i, binWeights.length, smoothnesFactor);
        }
    }
    
    @Override
    public double getValue(int selectedIndex, int index, double oldValue, double newValue) {
        // The center bin is used when index equals selectedIndex. The weights are symmetric, so
        // the sign of the offset does not matter.
        double binValue = binWeights[((binWeights.length - 1) / 2) - (selectedIndex - index)];
        // Bins far from the center can come out negative (see calculateBinWeight). They are
        // clamped here so they contribute nothing.
        if (binValue < 0) {
            binValue = 0;
        }
        // newValue acts both as the share of the averaged term and as a scale on the bin weight.
        // With 0 the old value is returned unchanged; with 1 the result is the weighted average
        // alone.
        return (1 - newValue) * oldValue + newValue * RoboUtils.weightedAverage(oldValue, newValue * binValue, oldValueWeight, newValueWeight);
    }
    
    /**
     * Calculates weight for a specific bin (index) by using formula:
     * 
     * f(x) = (1 / [2x(1-c^2)/c^2 + 1]^.5) - c where x is position of bin between 0 and 1;
     * c is smoothnesFactor. The result of f(x) is scaled by multiplying it
     * by (1 + c / (1 - c)) so that f(0) becomes 1.
     * 
     * @param binIndex bin index (position).
     * @param binCount total number of bins used.
     * @param smoothnesFactor a factor calculating the shape of distribution of
     * weights.
     * @return weight of a bin specified by binIndex.
     */
    protected double calculateBinWeight(int binIndex, int binCount, double smoothnesFactor) {
        // The integer division is exact because binCount is always odd here. A single bin would
        // make x 0/0.
        double centerIndex = (binCount - 1) / 2;
        double x = Math.abs(centerIndex - binIndex) / centerIndex;
        // The scale factor equals 1/(1-c), which turns f(0) = 1 - c into 1. c must lie strictly
        // between 0 and 1 to keep both divisions finite. Example with c = 0.5 at the edge x = 1:
        // 1/sqrt(7) - 0.5 is about -0.12, scaled to about -0.24.
        return (
            1 / Math.sqrt(2 * x * (1 - Math.pow(smoothnesFactor, 2)) / Math.pow(smoothnesFactor, 2) + 1) - smoothnesFactor
        ) * (1 + smoothnesFactor / (1 - smoothnesFactor));
    }
    
}
