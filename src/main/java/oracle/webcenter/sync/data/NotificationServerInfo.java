package oracle.webcenter.sync.data;

public class NotificationServerInfo
{
  /**
   * Both flags are fixed at construction. A configured server with a failed init gives true and
   * false, and the getter's doc advises polling again later in that case.
   */
  private final boolean isNotificationServerConfigured;
  private final boolean isNotificationInitSuccess;

  public NotificationServerInfo(boolean isNotificationServerConfigured, boolean isNotificationInitSuccess)
  {
    this.isNotificationServerConfigured = isNotificationServerConfigured;
    this.isNotificationInitSuccess = isNotificationInitSuccess;
  }

  /**
   * Returns true if notifications are configured in the environment.
   * @return True if notification is enabled for this environment, false otherwise
   */
  public boolean getIsNotificationServerConfigured()
  {
    return this.isNotificationServerConfigured;
  }

  /**
   * Returns true if the internal notification-service subscription was set up successfully.
   * When this method returns false it is recommended to poll again in a reasonable amount of time.
   *
   * @return True if the notification subscription was set up successfully, false otherwise
   */
  public boolean getIsNotificationInitSuccess()
  {
    return this.isNotificationInitSuccess;
  }
}
