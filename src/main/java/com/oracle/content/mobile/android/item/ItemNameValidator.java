/*
 * Checks an item name against the sync SDK's naming rules and turns each kind of failure into a
 * string resource id. attach reads once whether accessibility is enabled. When it is off, the
 * validator listens to the field and shows errors inline on every edit. When it is on, no listener
 * is added, so the caller must call validate, which shows the error as a Toast. validateName is
 * static, so it can be used without a field.
 */
package com.oracle.content.mobile.android.item;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.accessibility.AccessibilityManager;
import android.widget.TextView;
import android.widget.Toast;

import com.oracle.content.mobile.R;
import com.oracle.content.mobile.android.application.ContentApplication;

import oracle.webcenter.sync.client.SyncClientUtils;
import oracle.webcenter.sync.exception.InvalidNameException;
import oracle.webcenter.sync.exception.InvalidNameException.InvalidNameCauseEnum;

import org.apache.commons.lang.StringUtils;

/**
 * Helper class to stay updated with name validation rules of the sync-client SDK
 */
public final class ItemNameValidator implements TextWatcher
{

   private final TextView nameField;
   private final boolean accessible;
   private final boolean isFolder;

   /**
    * The accessibility mode is fixed here; if accessibility is turned on or off later, the
    * validator keeps the mode it started with.
    */
   public static ItemNameValidator attach(TextView itemName, boolean isFolder)
   {
      AccessibilityManager manager = (AccessibilityManager)itemName.getContext().getSystemService(Context.ACCESSIBILITY_SERVICE);
      boolean accessible = manager.isEnabled();
      ItemNameValidator itemNameValidator = new ItemNameValidator(itemName, isFolder, accessible);
      if(!accessible)
      {
         itemName.addTextChangedListener(itemNameValidator);
      }
      return itemNameValidator;
   }

   private ItemNameValidator(TextView itemName, boolean isFolder, boolean accessible)
   {
      this.nameField = itemName;
      this.isFolder = isFolder;
      this.accessible = accessible;
   }

   @Override
   public void afterTextChanged(Editable arg0)
   {
      // Typing passes false, so only too-long names, invalid characters and leading spaces flag
      // errors while editing; empty names and internal words do not.
      validate(false);
   }

   @Override
   public void beforeTextChanged(CharSequence s, int start, int count, int after)
   {
      // No-op
   }

   @Override
   public void onTextChanged(CharSequence s, int start, int before, int count)
   {
      // No-op
   }

   /**
    * Validated item name as per the rules in SDK.
    *
    * @param validateAll true to also report errors - EMPTY, INTERNAL_WORD
    * @return true if validation passed
    */
   public boolean validate(boolean validateAll)
   {
      String name = nameField.getText().toString();
      int errorMsgId = validateName(name, validateAll, isFolder);
      // validateName returns -1 on success; Android resource ids are positive, so any non-negative
      // value is an error id.
      boolean hasError = errorMsgId >= 0;
      if(!accessible)
      {
         // Passing null to setError clears any error left on the field by an earlier edit.
         String error = hasError ? nameField.getResources().getString(errorMsgId) : null;
         nameField.setError(error);
      }
      else
      {
         if(hasError)
         {
            // Only the invalid-characters message has a separate screen-reader wording; every
            // other error id is shown as it is.
            if(errorMsgId == R.string.invalid_name_error_invalid_chars){
               errorMsgId = R.string.screen_reader_invalid_name_error_invalid_chars;
            }
            Toast.makeText(nameField.getContext(), errorMsgId, Toast.LENGTH_SHORT).show();
         }
      }
      return !hasError;
   }

   /**
    * Validated item name as per the rules in SDK.
    *
    * @param validateAll true to also report errors - EMPTY, INTERNAL_WORD
    * @param isFolder  true if item to be validated is a folder
    * @return id of the error string else -1 in case of success
    */
   public static int validateName(String name, boolean validateAll, boolean isFolder)
   {
      try
      {
         // Remove all leading and trailing whitespace.
         name = StringUtils.strip(name);
         // The SDK signals a bad name by throwing InvalidNameException, so reaching the next line
         // means the name passed.
         SyncClientUtils.validateItemName(ContentApplication.appCtx().isCloud(), name, isFolder);
         return -1;
      }
      catch (InvalidNameException e)
      {
         InvalidNameCauseEnum errorCauseEnum = e.getInvalidNameIssue();

         int errorMsgId;
         if (errorCauseEnum == InvalidNameCauseEnum.INVALID_NAME_TOO_LONG)
         {
            errorMsgId = R.string.invalid_name_error_too_long;
         }
         else if (errorCauseEnum == InvalidNameCauseEnum.INVALID_NAME_INVALID_CHARS)
         {
            errorMsgId = R.string.invalid_name_error_invalid_chars;
         }
         else if (errorCauseEnum == InvalidNameCauseEnum.INVALID_NAME_START_WITH_SPACE)
         {
            errorMsgId = R.string.invalid_name_error_start_space;
         }
         else if (!validateAll)
         {
            return -1;
         }
         else if (errorCauseEnum == InvalidNameCauseEnum.INVALID_NAME_INTERNAL_WORD)
         {
            errorMsgId = R.string.invalid_name_error_internal_word;
         }
         else if (errorCauseEnum == InvalidNameCauseEnum.INVALID_NAME_EMPTY)
         {
            // Folders get the create-folder blank message and files get the rename blank message.
            if (isFolder)
            {
               errorMsgId = R.string.create_new_folder_blank_error;
            }
            else
            {
               errorMsgId = R.string.file_rename_blank_error;
            }
         }
         else
         {
            // Any other cause, known or not, is reported as success.
            return -1;
         }
         return errorMsgId;
      }
   }
}
