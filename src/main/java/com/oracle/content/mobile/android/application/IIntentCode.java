package com.oracle.content.mobile.android.application;

/**
 * Android intent actions, categories and extras used by the application
 */
public interface IIntentCode
{
  // Extra -- the content item
  String EXTRA_CONTENT_ITEM = "oracle.wcc.intent.extra.CONTENT_ITEM";

  // Action -- Show product tour
  String ACTION_PRODUCT_TOUR = "oracle.wcc.intent.action.PRODUCT_TOUR";

  // Action -- open the app to log in
  String ACTION_EXECUTE_LOGIN = "oracle.wcc.intent.action.EXECUTE_LOGIN";

  // Extra -- the account ID
  String EXTRA_ACCOUNT_ID = "oracle.wcc.intent.extra.ACCOUNT_ID";

  // Extra -- the path of a downloaded file
  String EXTRA_OFFLINE_PATH = "oracle.wcc.intent.extra.OFFLINE_PATH";

  // Extra -- the URI of a thumbnail for a downloaded file
  String EXTRA_OFFLINE_THUMBNAIL_URI = "oracle.wcc.intent.extra.OFFLINE_THUMBNAIL_URI";

  // Extra -- the RequestContext that should be used for a particular file or item
  String EXTRA_REQUEST_CONTEXT = "oracle.wcc.intent.extra.REQUEST_CONTEXT";

  // Extra -- the conversation
  String EXTRA_CONVERSATION = "oracle.wcc.intent.extra.CONVERSATION";

  // Extra -- the conversation ID
  String EXTRA_CONVERSATION_ID = "oracle.wcc.intent.extra.CONVERSATION_ID";

  // Extra -- the notification ID
  String EXTRA_NOTIFICATION_ID = "oracle.wcc.intent.extra.NOTIFICATION_ID";


  /**
   * Used to pass a {@link oracle.webcenter.sync.data.File}'s id as an Intent extra value.
   */
  String EXTRA_ITEM_ID = "oracle.wcc.intent.extra.ITEM_ID";
  /**
   * Used to indicate that an Activity was opened in offline mode.
   */
  String EXTRA_OFFLINE_MODE = "oracle.wcc.intent.extra.OFFLINE_MODE";

  // Extra -- the item id of the public link
  String EXTRA_PUBLIC_LINK_ITEM_ID = "oracle.wcc.intent.extra.PUBLIC_LINK_ITEM_ID";

  // Extra -- the password of the public link
  String EXTRA_PUBLIC_LINK_PASSWORD = "oracle.wcc.intent.extra.PUBLIC_LINK_PASSWORD";
  // Extra -- the id of the public link
  String EXTRA_PUBLIC_LINK_ID = "oracle.wcc.intent.extra.PUBLIC_LINK_ID";

  // Extra -- the flag that requested a switch user flow
  String EXTRA_SWITCH_ACCOUNT = "oracle.wcc.intent.extra.SWITCH_ACCOUNT";

  // Extra -- the tab to show first in the item details
  String EXTRA_PROPERTIES_INITIAL_TAB_ID = "oracle.wcc.intent.extra.PROPERTIES_INITIAL_TAB_ID";

  // Intent Category for intents that start help
  String CATEGORY_HELP = "oracle.wcc.intent.category.HELP";

  /**
   * Extra -- the folder path as an ArrayList of Folder. It is left out when the folder is a
   * shortcut, so readers must accept its absence.
   */
  String EXTRA_FOLDER_PATH = "oracle.wcc.intent.extra.FOLDER_PATH";

  /**
   * Extra -- the account. Like every key here, the string is part of the intent contract, so
   * renaming it breaks intents that were built with the old value.
   */
  String EXTRA_ACCOUNT = "oracle.wcc.intent.extra.ACCOUNT";
}
