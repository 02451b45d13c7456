// Stand-in for the vendor's HTTPClient library (a fork no registry serves): a name/value pair.
package HTTPClient;

public class NVPair {
    private final String name;
    private final String value;

    public NVPair(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }
}
