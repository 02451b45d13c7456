// Stand-in for the vendor's web service policy manager model: a reference to a policy by URI.
package oracle.wsm.policy.model;

public interface IPolicyReference {
    String getPolicyURI();
}
