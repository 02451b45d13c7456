/*
 * Builds metadata forms and metadata profile lists from content server responses. Profiles come
 * from GET_DOCPROFILES and are cached with a fetch timestamp; `getProfiles`, `getProfile` and
 * `getProfileTriggerField` each refresh that cache when it is older than their own time-to-live.
 * The public form methods each start a GET_DISPLAY_FIELDS request through `startGetDisplayFields`,
 * add action-specific parameters and pass it to `getForm` with a form-type bit. `getForm` turns
 * the field rows into `Field` objects, attaches value lists or marks them read-only, gathers
 * grouped fields into `FieldGroup`s and sorts everything by order.
 */
package oracle.webcenter.sync.impl;

import java.math.BigDecimal;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import oracle.stellent.ridc.IdcClientException;
import oracle.stellent.ridc.model.DataBinder;
import oracle.stellent.ridc.model.impl.DataObjectEncodingUtils;
import oracle.webcenter.sync.client.FormService;
import oracle.webcenter.sync.data.AccessControlList;
import oracle.webcenter.sync.data.File;
import oracle.webcenter.sync.data.Folder;
import oracle.webcenter.sync.data.form.Field;
import oracle.webcenter.sync.data.form.FieldGroup;
import oracle.webcenter.sync.data.form.FieldType;
import oracle.webcenter.sync.data.form.Form;
import oracle.webcenter.sync.data.form.FormElement;
import oracle.webcenter.sync.data.form.ListOfValues;
import oracle.webcenter.sync.data.form.MetadataProfile;

import org.apache.commons.lang.StringUtils;

public final class FormServiceImpl extends BaseService implements FormService
{
  private static final long MINUTE = 60 * 1000L;
  private static final long HOUR = 60 * MINUTE;
  
  /**
   * Fields whose values are access lists. `parseField` types them as ACL whatever type the server
   * reports, and `parseFieldValue` picks the list kind from the name.
   */
  private static final Set<String> ACL_FIELDS = new HashSet<String>(Arrays.asList(
    "xClbraUserList",
    "xClbraRoleList",
    "xClbraAliasList",
    "fClbraUserList",
    "fClbraRoleList",
    "fClbraAliasList"
  ));
 
  /**
   * Set together with `profiles` under `profilesFetchLock`, and read only after `updateProfiles`
   * has run.
   */
  private String profileTriggerField;
  private List<MetadataProfile> profiles;
  /**
   * -1 means never fetched; `updateProfiles` treats any value not above zero as stale. The field
   * is volatile so the check before the lock sees a time written by another thread.
   */
  private volatile long profilesFetchTime = -1L;
  private final Object profilesFetchLock = new Object();

  /**
   * Bit flags for `getForm`; only one is passed per call, and the code tests them with `&`.
   */
  private final int READ_ONLY_FORM = 0x01;
  private final int UPLOAD_FORM = 0x02;
  private final int SEARCH_FORM = 0x04;
  private final IdMapper idMapper;
  
  public FormServiceImpl(SyncClientImpl syncClientImpl)
  {
    super(syncClientImpl);
    this.idMapper =  syncClientImpl.idMapper;
  }
  
  /**
   * Returns the name of the profile trigger field, refreshing
   * the profiles from the server when they are older than two hours.
   */
  String getProfileTriggerField()
  {
    updateProfiles(2 * HOUR);
    return profileTriggerField;
  }
  
  /**
   * Picks the profile whose trigger value equals the document's trimmed value in the trigger
   * field. A blank or missing value matches a profile with a null trigger value, because
   * `StringUtils.equals(null, null)` is true. `toProfiles` puts the first such profile at the
   * front of the list. Returns null when nothing matches.
   */
  MetadataProfile getProfile(IdcDataObjectWrapper document)
  {
    updateProfiles(2 * HOUR);
    String triggerValue = StringUtils.trimToNull(document.getString(profileTriggerField));
    for(MetadataProfile profile : profiles)
    {
      if ( StringUtils.equals(triggerValue, profile.getTriggerValue()) )
      {
        return profile;
      }
    }    
    return null;
  }

  @Override
  public List<MetadataProfile> getProfiles()
  {
    // Uses a shorter ten-minute lifetime than the two hours used for trigger lookups, so a listed
    // profile set is refreshed more often.
    updateProfiles(10 * MINUTE);
    return profiles;
  }
  
  private void updateProfiles(long ttl)
  {
    long now = System.currentTimeMillis();
    
    // Fast path without locking. With a 10-minute ttl and a fetch at t, any `now` before t+600000
    // ms returns here.
    if ( profilesFetchTime > 0
      && (profilesFetchTime + ttl > now) )
    {
      return; // already valid
    }

    // Double-checked locking: only one thread fetches, and threads that were waiting re-test the
    // timestamp the winner set.
    synchronized(profilesFetchLock)
    {
      // another thread might update while we are blocked
      if ( profilesFetchTime > 0
        && (profilesFetchTime + ttl > now) )
      {
        return; // already valid
      }
      
      try
      {
        IdcRequestBuilder requestBuilder = idcGET("GET_DOCPROFILES");
        requestBuilder.param("blFieldTypes", "dpDisplayLabel message");

        DataBinder response = requestBuilder.executeSimple();
        
        profileTriggerField = new IdcDataObjectWrapper(response).getString("dpTriggerField");

        Iterable<IdcDataObjectWrapper> rowsList = IdcDataObjectWrapper.getResultSetRows(response, "DocumentProfiles");

        profiles = toProfiles(rowsList);
        // Stamped only after both fields are assigned, so a failed request leaves the old
        // timestamp and the next call tries again.
        profilesFetchTime = now;
      } 
      catch(IdcClientException e)
      {
        throw exceptionMapper.createSyncException("GET_USERDOCPROFILES error", e);
      }
    }
  }
  
  /**
   * @param rowSet list of DocumentProfiles records from DataResultSet
   */
  private List<MetadataProfile> toProfiles(Iterable<IdcDataObjectWrapper> rowSet)
  {
    // Keeps server order, except that the first profile with a null trigger value is moved to the
    // front. For example, rows A("x"), B(null), C(null) give [B, A, C]; C stays in place because
    // only one profile is moved.
    List<MetadataProfile> result = new ArrayList<MetadataProfile>();

    MetadataProfile withoutTriggerValue = null;
    
    for(IdcDataObjectWrapper profileItem : rowSet)
    {
      MetadataProfile profile = new MetadataProfile();
      profile.setName(profileItem.getString("dpName"));
      profile.setLabel(profileItem.getString("dpDisplayLabel"));
      profile.setDescription(profileItem.getString("dpDescription"));
      profile.setTriggerValue(profileItem.getString("dpTriggerValue"));
      
      if ( withoutTriggerValue == null
        && profile.getTriggerValue() == null )
      {
        withoutTriggerValue = profile;
      }
      else
      {
        result.add(profile);
      }
    }
    
    if(withoutTriggerValue != null)
    {
      result.add(0, withoutTriggerValue);
    }
    
    return result;
  }

  @Override
  public Form getDisplayPropertiesForm(File file, boolean avoidValues)
  {
    // Without `avoidValues`, the file's own profile trigger is sent so the server returns that
    // profile's fields. With it, or when the file has no profile, an empty trigger is sent.
    String revisionId = idMapper.validateRevision(file.getRevisionId(), false);

    IdcRequestBuilder requestBuilder = startGetDisplayFields("Info");
    requestBuilder.param("dID", revisionId);
    
    MetadataProfile mp = file.getDocumentMetadata().getProfile();
    String profileTriggerValue = (mp != null) ? mp.getTriggerValue() : "";
    requestBuilder.param("dpTriggerValue", !avoidValues ? profileTriggerValue : "");

    return getForm(requestBuilder, READ_ONLY_FORM);
  }

  @Override
  public Form getDisplayFolderMetadataDefaultsForm(String folderId)
  {
    // Folder metadata defaults are requested by folder GUID instead of by revision. The form is
    // read-only like the properties form.
    String folderGUID = syncClient.idMapper.toFolderGUID(folderId);
    
    IdcRequestBuilder requestBuilder = startGetDisplayFields("FLDMetadataInfo");
    requestBuilder.param("fFolderGUID", folderGUID);
    
    return getForm(requestBuilder, READ_ONLY_FORM);
  }

  @Override
  public Form getUploadForm(MetadataProfile profile, Folder targetFolder)
  {
    IdcRequestBuilder requestBuilder = startGetDisplayFields("CheckinNew");
    
    // Either branch sends dpTriggerValue, so an upload without a profile explicitly asks for no
    // profile. `fParentGUID` is added only when the target folder maps to a GUID.
    if(profile != null)
    {
      String triggerValue = (profile != null) ? profile.getTriggerValue() : "";
      requestBuilder.param("dpTriggerValue", triggerValue);
    }
    else
    {
      requestBuilder.param("dpTriggerValue", "");
    }
    
    String parentFolderGUID = (targetFolder != null) ? syncClient.idMapper.toFolderGUID(targetFolder.getId()) : null;
    if ( parentFolderGUID != null )
    {
      requestBuilder.param("fParentGUID", parentFolderGUID);
    }

    return getForm(requestBuilder, UPLOAD_FORM);
  }

  @Override
  public Form getAdvancedSearchForm(MetadataProfile profile)
  {
    IdcRequestBuilder requestBuilder = startGetDisplayFields("Search");

    // Unlike upload, search leaves out dpTriggerValue entirely when there is no profile trigger.
    String triggerValue = (profile != null) ? profile.getTriggerValue() : null;
    if(triggerValue != null)
    {
      requestBuilder.param("dpTriggerValue", triggerValue);
    }
    
    return getForm(requestBuilder, SEARCH_FORM);
  }
  
  /**
   * Creates and initializes request which
   * gets fields for specified action.
   */
  private IdcRequestBuilder startGetDisplayFields(String action)
  {
    // Shared start of every form request: the action selects which screen's field set the server
    // describes.
    IdcRequestBuilder requestBuilder = idcGET("GET_DISPLAY_FIELDS");
    requestBuilder.param("dpAction", action);
    // skips the option list for dDocAuthor (user names)
    requestBuilder.param("dDocAuthor:isSkipOptions", true);

    return requestBuilder;
  }
  
  private Form getForm(IdcRequestBuilder requestBuilder, int formType)
  {
    try
    {
      // Reads the DisplayFieldInfo rows first, because grouping in the DisplayGroupInfo pass looks
      // fields up by name in `fieldMap`.
      DataBinder response = requestBuilder.executeSimple();

      // collecting fields by name
      Map<String,Field> fieldMap = new HashMap<String,Field>();

      // parsing fields
      Iterable<IdcDataObjectWrapper> displayFieldRows = IdcDataObjectWrapper.getResultSetRows(response, "DisplayFieldInfo");
      for(IdcDataObjectWrapper item : displayFieldRows)
      {
        Field field = parseField(item);
        if(field == null)
        {
          continue; // omit field
        }
        // Keyed by name, so a repeated field name keeps only the last row's field.
        fieldMap.put(field.getName(), field);
        
        // Read-only forms get no value lists and every field is forced read-only. Editable forms
        // keep the row's read-only flag and get a list when the row has one.
        if ( (formType & READ_ONLY_FORM) == 0 )
        {
          // set the list of values (if available)
          ListOfValues lov = getListOfValues(item, field, response);
          // Search forms force single selection, even for lists the server marks as multi-valued.
          if ( lov != null && (formType & SEARCH_FORM) != 0 )
          {
            lov.setMultiple(false);
          }
          field.setListOfValues(lov);
        }
        else
        {
          field.setReadOnly(true);
        }
      }
      
      // Upload forms don't require a title.
      if ( (formType & UPLOAD_FORM) != 0 )
      {
        Field titleField = fieldMap.get("dDocTitle");
        if ( titleField != null )
        {
          titleField.setRequired(false);
        }
      }

      // creating form
      Form form = new Form();

      // parsing groups
      Iterable<IdcDataObjectWrapper> displayGroupRows = IdcDataObjectWrapper.getResultSetRows(response, "DisplayGroupInfo");
      for(IdcDataObjectWrapper item : displayGroupRows)
      {
        // `parseGroup` removes its member fields from `fieldMap`, so fields added to the root
        // below are only those left ungrouped.
        FieldGroup group = parseGroup(item, fieldMap);
        if ( group != null )
        {
          form.add(group);
        }
      }
      
      // adding remaining fields to root form
      form.addAll(fieldMap.values());
      
      // Groups and loose fields are sorted together; a group sorts at its parent field's order.
      Collections.sort(form, FormElement.ORDER_COMPARATOR);
      
      return form;
    } 
    catch (IdcClientException e)
    {
      throw exceptionMapper.createSyncException("getForm error", e);
    }
  }
  
  /**
   * Parses one field from DisplayFieldInfo result set row and creates 
   * appropriate instance of Field.
   */  
  private Field parseField(IdcDataObjectWrapper item)
  {
    String fieldName  = item.getString("fieldName");
    String fieldType  = item.getString("fieldType");
    
    // Omitted rows return null, and `getForm` skips them before they reach the map.
    if ( omitField(fieldName, fieldType) )
    {
      return null;
    }
    
    Field result = new Field();
    result.setName(fieldName);
    result.setLabel(item.getString("fieldLabel"));
    // Missing order defaults to 0, which sorts such fields together with any others at 0.
    result.setOrder(item.getInteger("order", 0));

    // set field type
    FieldType fieldTypeParsed;
    // ACL is tested before the reported type, so collaboration list fields are never parsed as
    // plain text. `fieldType` cannot be null here because `omitField` rejected it.
    if ( ACL_FIELDS.contains(fieldName) )
    {
      fieldTypeParsed = FieldType.ACL;
    }
    else if ( fieldType.equals("Text") || fieldType.equals("BigText") || fieldType.equals("Memo") )
    {
      fieldTypeParsed = FieldType.STRING;
    }
    else if ( fieldType.equals("Int") )
    {
      fieldTypeParsed = FieldType.INTEGER;
    }
    else if ( fieldType.equals("Decimal") )
    {
      fieldTypeParsed = FieldType.DECIMAL;
      result.setDecimalScale(item.getInteger("decimalScale", 0));
    }
    else if ( fieldType.equals("Date") )
    {
      fieldTypeParsed = FieldType.DATE;
    }
    else
    {
      // anyway, keep unknown type as String
      fieldTypeParsed = FieldType.STRING;
    }
    result.setFieldType(fieldTypeParsed);
    
    result.setLength(item.getInteger("fieldLength", 0));
    result.setHidden(item.getBoolean("isHidden", false));
    result.setReadOnly(item.getBoolean("isReadOnly", false));
    result.setUsername(item.getBoolean("isUserName", false));
    result.setRequired(item.getBoolean("isRequired", false));
    // Runs after `setFieldType` because `parseFieldValue` converts according to the field type.
    result.setDisplayValue(parseFieldValue(item.getString("displayValue"), result));
    result.setDefaultValue(parseFieldValue(item.getString("defaultValue"), result));
    
    return result;
  }

  /**
   * Returns null when the row is not an option list. Option types other than the four handled ones
   * leave the list's multiple and ad-hoc flags at their defaults.
   */
  private static ListOfValues getListOfValues(IdcDataObjectWrapper item, Field field, DataBinder response)
  {
    boolean isOptionList = item.getBoolean("isOptionList", false);
    if ( !isOptionList )
      return null;

    ListOfValues lov = new ListOfValues();

    String optionListType = item.getString("optionListType");

    switch( optionListType )
    {
      case "multi2": 
        lov.setMultiple(true);
        lov.setAllowAdHocValue(false);
        break;

      case "multi": 
        lov.setMultiple(true);
        lov.setAllowAdHocValue(true);
        break;

      case "combo": 
        lov.setMultiple(false);
        lov.setAllowAdHocValue(true);
        break;

      case "choice": 
        lov.setMultiple(false);
        lov.setAllowAdHocValue(false);
        break;
    }

    // The row names the result set that holds the options, and each option value is converted to
    // the field's type.
    List<ListOfValues.Value> values = processOptionList(response, item.getString("optionList"), field);

    lov.setValues(values);

    return lov;
  }

  /**
   * @param resultSetName name of the result set holding
   *    the option list items
   */
  private static List<ListOfValues.Value> processOptionList(DataBinder response, String resultSetName, Field field)
  {
    List<ListOfValues.Value> result = new ArrayList<ListOfValues.Value>();

    Iterable<IdcDataObjectWrapper> optionListRows = IdcDataObjectWrapper.getResultSetRows(response, resultSetName);
    for(IdcDataObjectWrapper item : optionListRows)
    {
      ListOfValues.Value option = new ListOfValues.Value();
      
      // If present, "dDescription" should be visible to user.
      // "dOption" column contains the internal value.

      option.setLabel(item.getString("dDescription", "dOption"));
      // Options are converted like field values, so an Int field's option "5" becomes `Long` 5 and
      // a blank option becomes null.
      option.setValue(parseFieldValue(item.getString("dOption"), field));
      result.add(option);
    }

    return result;
  }
  
  /**
   * Tells whether a field is left out of the form: fields without
   * name or type, file fields and xParentFolders.
   */
  private static boolean omitField(String fieldName, String type)
  {
    return fieldName == null 
        || type == null 
        || type.equals("File")
        || fieldName.equals("xParentFolders");
  }
  

  /**
   * Parses plain text value and converts it to value depending on field's type.
   */
  private static Object parseFieldValue(String text, Field field)
  {
    // Blank or whitespace-only text becomes null for every type, so empty server values never
    // reach the number parsers.
    text = StringUtils.trimToNull(text);
    if( text == null )
    {
      return null;
    }
    
    switch( field.getFieldType() )
    {
      // `Long.valueOf` and `new BigDecimal` throw NumberFormatException on non-numeric text; only
      // DATE failures are caught.
      case INTEGER: return Long.valueOf(text);
      case DECIMAL: return new BigDecimal(text);
      case STRING:  return text;
      
      case DATE: 
        try 
        {
          // An unparsable date becomes null instead of failing the whole form.
          return DataObjectEncodingUtils.decodeDate(text);
        } 
        catch(ParseException e)
        {
          return null;
        }
      
      case ACL: 

        AccessControlList.Type aclType;

        // The `x` and `f` name variants map to the same list kind. Reaching the default means the
        // field was typed ACL without being in `ACL_FIELDS`.
        switch( field.getName() )
        {
          case "xClbraUserList":
          case "fClbraUserList":
            aclType = AccessControlList.Type.USER;
            break;

          case "xClbraRoleList":
          case "fClbraRoleList":
            aclType = AccessControlList.Type.ROLE;
            break;

          case "xClbraAliasList":
          case "fClbraAliasList":
            aclType = AccessControlList.Type.ALIAS;
            break;

          default:
            throw new IllegalArgumentException("Not an ACL field: "+field.getName());
        }

        return new AccessControlList(aclType, text);

      default: // not-supported (not parsed) type
        return null;
    }
  }
  
  /**
   * Parses one group from DisplayGroupInfo result set row and creates 
   * appropriate instance of FieldGroup.
   */
  private FieldGroup parseGroup(IdcDataObjectWrapper item, Map<String,Field> fieldMap)
  {
    // the group takes its order from the parent field;
    // groups without a parent field are omitted.
    
    String parentFieldName = item.getString("parentField");
    // A group whose parent field is missing, omitted, or already taken into an earlier group is
    // dropped. Its listed fields then stay in `fieldMap` and appear at the root.
    Field parentField = fieldMap.get(parentFieldName);
    if (parentField == null)
    {
      return null; // omit group
    }

    List<Field> groupChildren = new ArrayList<Field>();
    
    // all fields which are in the group must be removed from fieldMap.
    // at the end, only not-grouped fields are in this map.
    
    String[] groupFields = StringUtils.split(item.getString("groupFieldList"), ',');
    for(String resultFieldName : groupFields)
    {
      resultFieldName     = resultFieldName.trim();
      // Names not in the map, or already claimed by an earlier group, are skipped, so a field
      // belongs to at most one group.
      Field resultField = fieldMap.remove(resultFieldName);
      
      if ( resultField != null )
      {
        groupChildren.add(resultField);
      }
    }

    FieldGroup group = new FieldGroup();
    group.setOrder(parentField.getOrder());
    group.setFields(groupChildren);
    group.setLabel(item.getString("groupHeader"));
    // The server's defaultHide flag is inverted; a missing flag means the group starts disclosed.
    group.setInitiallyDisclosed(!item.getBoolean("defaultHide", false));

    return group;
  }
}
