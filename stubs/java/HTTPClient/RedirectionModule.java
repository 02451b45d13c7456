// Stand-in for the vendor's HTTPClient library (a fork no registry serves): while added to a connection, redirects are followed.
package HTTPClient;

public class RedirectionModule {
}
