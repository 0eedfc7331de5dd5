/*
 * Checks how SquareRootAverager weights the bins around a selected bin, and that a new value of
 * zero leaves the old value as it is.
 */
package lorvirex.averager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class SquareRootAveragerTest {

    private final SquareRootAverager averager = new SquareRootAverager(11, 0.5, 1, 1);

    @Test
    public void selectedBinWeighsMostAndWeightsFallOffAlike() {
        for (int k = 1; k <= 5; k++) {
            // Bins k away on either side of bin 5 get equal values, and each is lower than the bin
            // one step closer to 5.
            double left = averager.getValue(5, 5 - k, 0, 1);
            assertEquals(left, averager.getValue(5, 5 + k, 0, 1), 1e-12);
            assertTrue(left < averager.getValue(5, 5 - k + 1, 0, 1));
        }
        // Ten bins away the bin weight is negative and counts as zero
        assertEquals(0, averager.getValue(0, 10, 0, 1), 0);
    }

    @Test
    public void newValueZeroKeepsTheOldValue() {
        // This holds even on the selected bin itself.
        assertEquals(0.7, averager.getValue(3, 3, 0.7, 0), 0);
    }
}
