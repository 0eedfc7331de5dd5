/*
 * Exercises DataIndex and DataSegmentation with two levels: Heading in 3 segments, then Angle in
 * 5. Each segment given in a query moves one level down. The result gives access to the values of
 * the next level, by index or by a value mapped over a range. Results that reach the same position
 * share their values.
 */
package lorvirex.segmentation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.util.Arrays;

import org.junit.Test;

public class DataSegmentationTest {

    private DataIndex index() {
        DataIndex index = new DataIndex();
        index.addIndex("Heading", 3);
        index.addIndex("Angle", 5);
        return index;
    }

    @Test
    public void queryWalksOneLevelPerSegment() {
        DataIndex index = index();
        DataSegmentation data = new DataSegmentation(index);
        // An empty query stops at the Heading level and sees 3 segments. Fixing Heading at 2
        // reaches Angle, which has 5.
        assertEquals(3, data.queryData(index.createQuery()).getSegments());
        assertEquals(5, data.queryData(index.createQuery().addSegment("Heading", 2)).getSegments());
    }

    @Test
    public void mappedValuesLandOnSegments() {
        DataIndex index = index();
        // The expected indexes fit (value - min) / (max - min) * (segments - 1), truncated. For
        // example, 0.99 gives 1.99 / 2 * 4 = 3.98, which becomes 3, so only exactly 1 reaches
        // segment 4.
        DataIndex.DataQuery query = index.createQuery().addSegment("Angle", -1.0, -1, 1).addSegment("Angle", 1.0, -1, 1).addSegment("Angle", 0.99, -1, 1);
        assertEquals(Arrays.asList("Angle:0", "Angle:4", "Angle:3"), query.getQuerySegments());
        DataSegmentation.DataQueryResult result = new DataSegmentation(index).queryData(index.createQuery().addSegment("Heading", 0));
        assertEquals(0, result.getIndexFor(-1, -1, 1));
        assertEquals(4, result.getIndexFor(1, -1, 1));
        assertEquals(3, result.getIndexFor(0.99, -1, 1));
    }

    @Test
    public void getSetAndModifyShareValuesForOnePosition() {
        DataIndex index = index();
        DataSegmentation data = new DataSegmentation(index);
        DataSegmentation.DataQueryResult first = data.queryData(index.createQuery().addSegment("Heading", 1));
        // PI/2 over 0..PI gives 0.5 * 2 = 1, which is the same Heading position as first, so both
        // results write to one array.
        DataSegmentation.DataQueryResult second = data.queryData(index.createQuery().addSegment("Heading", Math.PI / 2, 0, Math.PI));
        DataSegmentation.DataQueryResult other = data.queryData(index.createQuery().addSegment("Heading", 2));
        // Set and modify each return the previous value. Here 0.5 is set at 2, 0 maps to 2 and is
        // overwritten with 0.25, adding 0.5 gives 0.75, and 1 maps to 4, which gains 0.1.
        assertEquals(0, first.setValueAt(2, 0.5), 0);
        assertEquals(0.5, second.getValueFor(0, -1, 1), 0);
        assertEquals(0.5, second.setValueFor(0, -1, 1, 0.25), 0);
        assertEquals(0.25, first.modifyValueAt(2, 0.5), 0);
        assertEquals(0, first.modifyValueFor(1, -1, 1, 0.1), 0);
        assertEquals(0.75, second.getValueAt(2), 0);
        assertEquals(0.1, second.getValueAt(4), 1e-12);
        // Heading 2 is a different position, so it stays zero.
        assertEquals(0, other.getValueAt(2), 0);
    }

    @Test
    public void addIndexKeepsTheFirstOfOneName() {
        DataIndex index = index();
        // A duplicate name returns false and changes neither the segment count nor the order.
        assertFalse(index.addIndex("Angle", 7));
        assertEquals(5, index.getSegmentsByName("Angle"));
        assertEquals(Arrays.asList("Heading", "Angle"), index.getIndexNames());
    }
}
