package lorvirex.segmentation;

import java.util.HashMap;
import java.util.Map;

/**
 * An N-dimensional tree of hashes used for fast and efficient organisation and
 * access of N-dimensional data segmented by indexes used. The structure of
 * this tree is defined by DataIndex object.
 * 
 * Before using this class the user is expected to define DataIndex.
 */
public class DataSegmentation {
    
    /**
     * Query result - immediate segmentation.
     * 
     * Includes convenience methods to access value(s) at query positions.
     */
    public class DataQueryResult {
        
        /**
         * Keys 0..n-1 of the last index level, each holding one value.
         */
        protected Map<Integer, Double> segs;
        
        @SuppressWarnings("unchecked")
        protected DataQueryResult(Map segs) {
            // The cast is unchecked. If the query stopped above the last level, this map has
            // String keys, lookups by Integer return null, and reads throw on unboxing.
            this.segs = (Map<Integer, Double>)segs;
        }
        
        public int getIndexFor(double value, double minValue, double maxValue) {
            // Same mapping as DataQuery.addSegment, using the size of this level. A value at
            // maxValue lands on the last key, and one more than a step below minValue gives a
            // negative key.
            return (int)((value - minValue) * (segs.size() - 1) / (maxValue - minValue));
        }
        
        public double getValueAt(int i) {
            return segs.get(i);
        }
        
        public double getValueFor(double value, double minValue, double maxValue) {
            return getValueAt(getIndexFor(value, minValue, maxValue));
        }
        
        public double setValueAt(int i, double newValue) {
            // Returns the previous value. A key never set returns null, which throws on unboxing;
            // since keys 0..n-1 are prefilled with 0, only out-of-range keys reach that.
            return segs.put(i, newValue);
        }
        
        public double setValueFor(double value, double minValue, double maxValue, double newValue) {
            return setValueAt(getIndexFor(value, minValue, maxValue), newValue);
        }
        
        public double modifyValueAt(int i, double increment) {
            return segs.put(i, segs.get(i) + increment);
        }
        
        public double modifyValueFor(double value, double minValue, double maxValue, double increment) {
            return modifyValueAt(getIndexFor(value, minValue, maxValue), increment);
        }
        
        public int getSegments() {
            return segs.size();
        }
        
    }
    
    /**
     * Index that is used to segment this data.
     */
    protected DataIndex index;
    
    /**
     * First level of segments that represent the master segment/level.
     */
    @SuppressWarnings("unchecked")
    protected Map segments;
    
    /**
     * Uses DataIndex provided.
     * @param index index for this segmentation collection.
     */
    public DataSegmentation(DataIndex index) {
        this.index = index;
        // The whole tree is built here from the indexes defined so far, so indexes added later are
        // not part of it. An index with no names throws on get(0).
        segments = createSegments(this.index.getIndexNames().get(0));
    }
    
    /**
     * Queries segmentation tree at specified query position.
     * @param query query going deep into segmentation tree.
     * @return result of the query - almost immediate segmentation.
     */
    @SuppressWarnings("unchecked")
    public DataQueryResult queryData(DataIndex.DataQuery query) {
        Map retVal = segments;
        if (query != null) {
            for (String segment : query.getQuerySegments()) {
                // Each query segment descends one level. An unknown key yields null and the next
                // step throws.
                retVal = (Map)retVal.get(segment);
            }
        }
        return new DataQueryResult(retVal);
    }

    /**
     * Creates segments recusively so that each segment level is indexed with
     * the segment names of its index; deepest level has Double of
     * 0 assigned and all others have pointer to the next level maps available.
     * 
     * @param name segment name to create.
     * @return map of mappings representing all of the segments of this index
     * and all of the ones below.
     */
    @SuppressWarnings("unchecked")
    protected Map createSegments(String name) {
        int currentNameIndex = index.getIndexNames().indexOf(name);
        // Leaf level: the last index gets Integer keys 0..n-1 set to 0. The total number of leaves
        // equals the product of all segment counts.
        if (currentNameIndex == (index.getIndexNames().size() - 1)) {
            Map<Integer, Double> segs = new HashMap<Integer, Double>();
            for (int i = 0; i < index.getSegmentsByName(name); ++i) {
                segs.put(i, 0d);
            }
            return segs;
        } else {
            Map<String, Object> segs = new HashMap<String, Object>();
            for (int i = 0; i < index.getSegmentsByName(name); ++i) {
                // Keys use the "name:i" form of DataIndex.addIndex so that query segments find
                // them.
                segs.put(name + ":" + i, createSegments(index.getIndexNames().get(currentNameIndex + 1)));
            }
            return segs;
        }
    }
    
}
