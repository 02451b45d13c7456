package oracle.webcenter.sync.data;

/**
 * Represents a common interface for the different types of links
 */
public interface Link
{
/**
   * Get the public link URL
   *
   * @return the public link URL
   */
  String getURL();
}
