/*
 * Holds the notification connection ID, the poll result link and the wait before polling. All
 * three are fixed once in the constructor and only read afterwards.
 */
package oracle.webcenter.sync.data;

public class NotificationConnection
{
  private final String notificationConnectionId;
  private final String notificationPollResultLink;
  private final int waitTimeBeforePolling;

  public NotificationConnection(String notificationConnectionId, String notificationPollResultLink, int waitTimeBeforePolling)
  {
    this.notificationConnectionId = notificationConnectionId;
    this.notificationPollResultLink = notificationPollResultLink;
    // A negative wait is clamped to 0, so -5 is stored as 0 and getWaitTimeBeforePolling never
    // returns a negative value.
    if (waitTimeBeforePolling < 0)
    {
      this.waitTimeBeforePolling = 0;
    }
    else
    {
      this.waitTimeBeforePolling = waitTimeBeforePolling;
    }
  }

  public String getNotificationConnectionId()
  {
    return notificationConnectionId;
  }

  public String getNotificationPollResultLink()
  {
    return notificationPollResultLink;
  }

  public int getWaitTimeBeforePolling()
  {
    return waitTimeBeforePolling;
  }
}
