package oracle.webcenter.sync.data.form;

import java.io.Serializable;

/**
 * A metadata profile of the server. A document belongs to the profile whose trigger value
 * matches the document's value of the profile trigger field.
 */
public class MetadataProfile implements Serializable {
    private static final long serialVersionUID = 1L;

    private String name;
    private String label;
    private String description;
    private String triggerValue;

    public MetadataProfile() {
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getTriggerValue() {
        return triggerValue;
    }

    public void setTriggerValue(String triggerValue) {
        this.triggerValue = triggerValue;
    }
}
