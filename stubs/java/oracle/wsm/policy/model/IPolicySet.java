// Stand-in for the vendor's web service policy manager model: a set of policy attachments.
package oracle.wsm.policy.model;

import java.util.List;

public interface IPolicySet {
    List<IPolicyAttachment> getPolicyAttachments();
}
