package lorvirex.segmentation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A utility class to manipulate indexed collections of discrete data.
 * 
 * This class tries to formalise the indexing for use in different algorithms
 * performing data analysis and therefore make it possible to reuse complex
 * indexing techniques.
 */
public class DataIndex {
    
    /**
     * A utility inner class to create indexing queries quickly and safely.
     * 
     * Querying can be performed on data indexed with indexes of differet types
     * thus it is important to support both, exact index choosing (by entering
     * coordinates directly) and mappings from native parameter data type to
     * index space.
     */
    public class DataQuery {
        
        /**
         * Names of indexes provided in the query
         * (and therefore tail of the actually realiased queried position).
         */
        protected List<String> querySegments;
        
        /**
         * Creates a new query.
         */
        protected DataQuery() {
            querySegments = new ArrayList<String>();
        }
        
        /**
         * Adds a segment of the index by explicitely providing its coordinate
         * in its index space.
         * @param name name of the index to add segment for.
         * @param segment exact coordinate of the segment to add.
         * @return reference to this itself for convenience.
         */
        public DataQuery addSegment(String name, int segment) {
            // Segments are kept in call order, and DataSegmentation descends one tree level per
            // segment starting from the first added index, so they must be added in index order.
            // An unknown name or a segment outside 0..segments-1 throws from the map or array
            // lookup.
            querySegments.add(getSegmentForQuery(name, segment));
            return this;
        }
        
        /**
         * Adds segment of the index by using parameter range mapping.
         * This works only when value is between minValue and maxValue and
         * will yield undefined segment otherwise.
         * @param name name of the index to add segment for.
         * @param value value to map to the space.
         * @param minValue minimum value of expected range.
         * @param maxValue maximum value of expected range.
         * @return reference to this itself for convenience.
         */
        public DataQuery addSegment(String name, double value, double minValue, double maxValue) {
            // Maps minValue to segment 0 and maxValue to the last one, and the cast truncates
            // toward zero. Example: 5 segments over -1..1, value 0 gives 1*4/2 = 2, and value 0.99
            // gives 3.96, so 3. Only exactly maxValue reaches segment 4.
            return addSegment(name, (int)((value - minValue) * (indexes.get(name).length - 1) / (maxValue - minValue)));
        }
        
        /**
         * Returns segment coordinate of this query.
         * @return names indicating coordinates of this query.
         */
        public List<String> getQuerySegments() {
            // The live list is returned, so changes by the caller alter this query.
            return querySegments;
        }
        
    }
    
    /**
     * Names of different indexes (by index space).
     */
    protected Map<String, String[]> indexes;
    
    /**
     * Just for convenience here but in turn also has to be the names
     * in the order in which indexes were added.
     */
    protected List<String> names;
    
    /**
     * Creates a new index, all of the instances are empty.
     * 
     * Example (segmentable enemy position for surfing):
     * 
     * DataIndex index = new DataIndex();
     * index.addIndex("enemy energy", 3);
     * index.addIndex("surfer bearing", 5);
     * index.addIndex("bullet power", 5);
     */
    public DataIndex() {
        indexes = new HashMap<String, String[]>();
        names = new ArrayList<String>();
    }
    
    /**
     * Adds index to local collection of indexes. If the index already exist
     * adding will fail and method will return false.
     * 
     * @param name any name of index identifying it.
     * @param segments number of segments in the index.
     * @return true when index has not existed before, false otherwise.
     */
    public boolean addIndex(String name, int segments) {
        // A repeated name keeps the first segment count and is not added to names again, so names
        // holds no duplicates.
        if (indexes.containsKey(name)) {
            return false;
        }
        String[] indexedNames = new String[segments];
        for (int i = 0; i < segments; ++i) {
            // These "name:i" keys must match the ones DataSegmentation.createSegments builds,
            // since query segments are used as its map keys.
            indexedNames[i] = name + ":" + i;
        }
        indexes.put(name, indexedNames);
        // The order of addition sets the level order of the segmentation tree: the first index is
        // the root and the last one holds the values.
        names.add(name);
        return true;
    }
    
    /**
     * Returns index names in the order which they were added.
     * 
     * @return order of indexes in this index.
     */
    public List<String> getIndexNames() {
        // The live list is returned; DataSegmentation reads it to build and walk its levels.
        return names;
    }
    
    /**
     * An unknown name throws NullPointerException.
     */
    public int getSegmentsByName(String name) {
        return indexes.get(name).length;
    }
    
    /**
     * Creates a new query object. See inner class DataQuery.
     * 
     * @return new query object related to this outer class.
     */
    public DataQuery createQuery() {
        return new DataQuery();
    }
    
    /**
     * Returns segment identifier for specified query.
     * @param name name of the index.
     * @param segment segment of the index.
     * @return segment for the query.
     */
    protected String getSegmentForQuery(String name, int segment) {
        return indexes.get(name)[segment];
    }
    
}
