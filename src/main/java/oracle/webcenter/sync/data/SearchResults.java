package oracle.webcenter.sync.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A page of search hits, with the drill-down facets the server offers for narrowing the search.
 */
public class SearchResults extends ItemList {
    private static final long serialVersionUID = 1L;

    private final List<SearchFacet> drillDowns = new ArrayList<SearchFacet>();

    public SearchResults(List<Item> items, int offset, int limit, int total) {
        super(items, offset, limit, total);
    }

    /**
     * The list itself, so facets are added through it.
     */
    public List<SearchFacet> getDrillDowns() {
        return drillDowns;
    }

    /**
     * A field the results can be narrowed by, with the values found for it. Active when the
     * search already filters on the field.
     */
    public static class SearchFacet implements Serializable {
        private static final long serialVersionUID = 1L;

        private String field;
        private String name;
        private boolean active;
        private final List<SearchFacetValue> values = new ArrayList<SearchFacetValue>();

        public SearchFacet() {
        }

        public String getField() {
            return field;
        }

        public void setField(String field) {
            this.field = field;
        }

        public void setName(String name) {
            this.name = name;
        }

        public boolean isActive() {
            return active;
        }

        public void setActive(boolean active) {
            this.active = active;
        }

        /**
         * The list itself, so values are added through it.
         */
        public List<SearchFacetValue> getValues() {
            return values;
        }
    }

    /**
     * One value of a facet and the number of hits that have it.
     */
    public static class SearchFacetValue implements Serializable {
        private static final long serialVersionUID = 1L;

        private String value;
        private String name;
        private int count;

        public SearchFacetValue() {
        }

        public String getValue() {
            return value;
        }

        public void setValue(String value) {
            this.value = value;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setCount(int count) {
            this.count = count;
        }
    }
}
