/*
 * Records one action taken on a document revision within a workflow step: the workflow and step
 * names, timestamp, action as both enum and raw string, message and the users involved. Users
 * arrive as one comma-separated string and are split into an array, both on construction and
 * through setUsers. toString renders a multi-line report, formatting the timestamp and listing the
 * users.
 */
package oracle.webcenter.sync.data;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.apache.commons.lang.StringUtils;

/**
 * An action taken on a revision of a document.
 * 
 * @see WorkflowStepDetail
 */
public class WorkflowAction extends SyncDTO {

    private static final long serialVersionUID = 1L;

    private String[] users;
    private String wfName;
    private String stepName;
    private Calendar actionTs;
    private WorkflowActionEnum action;
    /**
     * Raw action name kept as given; the constructor stores it unchanged beside the enum and never
     * derives one from the other.
     */
    private String actionString;
    private String message;

    public WorkflowAction(String wfName, String stepName, Calendar actionTs, String actionName,
            WorkflowActionEnum action, String message, String users) {
        WorkflowActionEnum wae = WorkflowActionEnum.UNKNOWN;
        this.wfName = wfName;
        this.stepName = stepName;
        this.actionTs = actionTs;
        this.action = action;
        this.actionString = actionName;
        this.message = message;
        setUsers(users);
    }

    public String getWfName() {
        return wfName;
    }

    public void setWfName(String wfName) {
        this.wfName = wfName;
    }

    public String getStepName() {
        return stepName;
    }

    public void setStepName(String stepName) {
        this.stepName = stepName;
    }

    public Calendar getActionTs() {
        return actionTs;
    }

    public void setActionTs(Calendar actionTs) {
        this.actionTs = actionTs;
    }

    public WorkflowActionEnum getAction() {
        return action;
    }

    public void setAction(WorkflowActionEnum action) {
        this.action = action;
    }

    public void setActionString(String actionString) {
        this.actionString = actionString;
    }

    public String getActionString() {
        return actionString;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    /**
     * @return array of users.
     */
    public String[] getUsers() {
        return users;
    }

    /**
     * @param users usernames
     */
    public void setUsers(String users) {
        // Commons-lang split treats adjacent commas as one separator and yields no empty tokens,
        // so "a,,b" becomes ["a","b"]; a null input leaves users null.
        this.users = StringUtils.split(users, ",");
    }

    @Override
    public String toString() {
        // A new SimpleDateFormat is built per call because that class is not thread-safe; actionTs
        // must be set before calling, since its time is formatted unconditionally.
        SimpleDateFormat df = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
        String ts = df.format(actionTs.getTime());
        StringBuilder res = new StringBuilder();
        res.append("\n      Action details:");
        res.append("\n        dWfName     = ").append(wfName);
        res.append("\n        dWfStepName = ").append(stepName);
        res.append("\n        wfActionTs  = ").append(ts);
        res.append("\n        wfAction    = ").append(action);
        res.append("\n        wfMessage   = ").append(message).append("\n");
        if (users != null) {
            res.append("        wfUsers     = ");
            // Every user, including the last, is followed by a comma, so ["a","b"] prints "a,b,".
            for (String u : users) {
                res.append(u).append(",");
            }
        } else {
            res.append("        wfUsers     = null (service doesn't return them)");
        }

        return res.toString();
    }
}
