package oracle.webcenter.sync.impl;

import java.util.Collection;
import java.util.Collections;

import oracle.stellent.ridc.IdcClientException;
import oracle.webcenter.sync.client.FavoritesService;
import oracle.webcenter.sync.exception.InvalidIdException;
import oracle.webcenter.sync.exception.ResourceNotFoundException;

import org.apache.commons.lang.StringUtils;

/**
 * Favorites are changed on the content server first and then in a local table. Subclasses supply
 * the two IDC service names and the local table update.
 */
public abstract class AbstractFavoritesService extends BaseService implements FavoritesService
{
    protected final IdMapper idMapper;
    protected final ItemsServiceImpl documentManager;

    protected AbstractFavoritesService(SyncClientImpl syncClient)
    {
        super(syncClient);
        this.idMapper = syncClient.idMapper;
        this.documentManager = syncClient.getItemsService();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void addFavorite(String id)
            throws InvalidIdException, ResourceNotFoundException
    {
        // Single ids go through the batch path, so validation, the server call and the local
        // update behave the same as for a list.
        addFavorites(Collections.singletonList(id));
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void addFavorites(Collection<String> ids)
            throws InvalidIdException, ResourceNotFoundException
    {
        // The local set is updated only after the server call returns. A failed call throws here,
        // so the local table is left unchanged.
        maintainFavorites(getAddFavoritesServiceName(), ids, "Error favoriting items");
        updateFavoritesSet(ids, true);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void removeFavorite(String id)
            throws InvalidIdException, ResourceNotFoundException
    {
        removeFavorites(Collections.singletonList(id));
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void removeFavorites(Collection<String> ids)
            throws InvalidIdException, ResourceNotFoundException
    {
        maintainFavorites(getDeleteFavoritesServiceName(), ids, "Error unfavoriting items");
        updateFavoritesSet(ids, false);
    }

    /**
     * Executes the specified favorites editing service.
     *
     * @param idcServiceName     Name of the IDC service that modifies the set of favorites.
     * @param ids                The ids being added to or removed from the set of favorites.
     * @param errorMessage       Error message to use if an IDC client exception is thrown.
     */
    protected void maintainFavorites(final String idcServiceName,
                                               final Collection<String> ids, final String errorMessage)
    {
        // Hook that subclasses can override. By default the ids are treated as item ids.
        maintainItemFavorites(idcServiceName, ids, errorMessage);
    }

    /**
     * Executes the specified favorites service against the set of items identified by the given ids.
     *
     * @param idcServiceName     Name of the IDC service that modifies the set of favorites.
     * @param ids                The ids being added to or removed from the set of favorites.
     * @param errorMessage       Error message to use if an IDC client exception is thrown.
     */
    protected void maintainItemFavorites(final String idcServiceName,
                                               final Collection<String> ids, final String errorMessage)
    {
        // This only skips the server call. addFavorites and removeFavorites still pass the same
        // null or empty ids on to updateFavoritesSet.
        if (ids == null || ids.size() < 1)
        {
            return;
        }
        //Validate all ids
        for(String id: ids) {
            // All ids are checked before any request is built, so one rejected id means nothing is
            // sent for the batch.
            idMapper.validateId(id);
        }
        
        //content server only accepts comma separated list 
        String serializedIds = StringUtils.join(ids, ',');

        try
        {
            IdcRequestBuilder builder = idcPOST(idcServiceName);
            builder.param("items", serializedIds);
            builder.executeSimple();
        }
        catch (IdcClientException e)
        {
            // Only IdcClientException is wrapped with the caller's message; other exceptions
            // propagate unchanged.
            throw exceptionMapper.createSyncException(errorMessage, e);
        }
    }

    /**
     * Returns the name of the IDC service that adds items to the set of favorites.
     *
     * @return Name of the IDC service to add favorites.
     */
    protected abstract String getAddFavoritesServiceName();

    /**
     * Returns the name of the IDC service that removes items from the set of favorites.
     *
     * @return Name of the IDC service to delete favorites.
     */
    protected abstract String getDeleteFavoritesServiceName();

    /**
     * Updates the local table of favorites.
     *
     * @param ids        IDs of items to set as favorites, or unset.
     * @param isFavorite Whether the items are now favorites or not.
     */
    protected abstract void updateFavoritesSet(Collection<String> ids, boolean isFavorite);
}
