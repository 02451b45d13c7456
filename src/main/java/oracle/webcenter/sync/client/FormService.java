package oracle.webcenter.sync.client;

import java.util.List;

import oracle.webcenter.sync.data.File;
import oracle.webcenter.sync.data.Folder;
import oracle.webcenter.sync.data.form.Form;
import oracle.webcenter.sync.data.form.MetadataProfile;

/**
 * Builds forms from metadata profiles. getDisplayPropertiesForm works on the File passed as its
 * first argument. getUploadForm bases its defaults and validation on the user's profile when no
 * folder is set.
 */
public interface FormService {

    /**
     *  Generates the advanced search form for the specified metadata profile.
     *
     * @param profile
     *          Metadata profile.
     *
     */
    public Form getAdvancedSearchForm(final MetadataProfile profile);

    /**
     *  Generates the properties form for the specified file.
     *
     */
    public Form getDisplayPropertiesForm(final File currentUser, final boolean isReadOnly);

    /**
     *  Generates properties form for a folder to be used to preset the form IDs in Messages properties to some non-default values
     *  Default values are taken from the user's profile.
     *  This method is expected to be used from folder context menu to set folder as library via the uploaded form defaulting.
     *
     * @param assetId
     *          Unique file ID.
     *
     */
    public Form getDisplayFolderMetadataDefaultsForm(final String assetId);

    /**
     * Retrieve a list of metadata profiles supported by Oracle Documents Cloud Service.
     *
     */
    List<MetadataProfile> getProfiles();

    /**
     *  Generates the upload form for the specified metadata profile and folder.
     *
     * @param profile
     *          Name of the custom metadata profile.
     * @param folder
     *          Name of the file's parent folder. If not set, the form defaults and validation are based on the user's profile.
     */
    public Form getUploadForm(final MetadataProfile profile, final Folder folder);

}
