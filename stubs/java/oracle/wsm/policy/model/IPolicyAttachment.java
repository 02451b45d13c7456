// Stand-in for the vendor's web service policy manager model: one policy attachment.
package oracle.wsm.policy.model;

import java.util.List;

public interface IPolicyAttachment {
    List<IPolicyReference> getPolicyReferences();
}
