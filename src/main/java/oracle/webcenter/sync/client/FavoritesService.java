package oracle.webcenter.sync.client;

import java.util.Collection;

import oracle.webcenter.sync.data.Item;
import oracle.webcenter.sync.data.ItemList;
import oracle.webcenter.sync.exception.InvalidIdException;
import oracle.webcenter.sync.exception.ResourceNotFoundException;

/**
 * Manages the current user's favorites by item ID.
 */
public interface FavoritesService {

    /**
     * Retrieves a paged list of the user's favorites.
     *
     * @param request
     *            Browse request holding the filters, ordering and pagination.
     */
    public ItemList getFavorites(final FolderBrowseRequest request) throws InvalidIdException, ResourceNotFoundException;

    /**
     * Adds a set of items IDs to the user's favorites.
     *
     * @param fileIDs
     *            A list of unique file IDs to add to the user's favorites.
     */
    public void addFavorites(final Collection<String> fileIDs) throws InvalidIdException, ResourceNotFoundException;

    /**
     * Removes a set of IDs and declares the same exceptions as addFavorites.
     */
    public void removeFavorites(final Collection<String> fileIDs) throws InvalidIdException, ResourceNotFoundException;

    /**
     * Adds a file to the user's favorites.
     *
     * @param fileID
     *            The unique file ID in Oracle Documents ISS.
     */
    void addFavorite(String fileID) throws InvalidIdException, ResourceNotFoundException;

    /**
     * Removes a file from the user's favorites.
     *
     * @param fileID
     *            The unique file ID in Oracle Documents ISS.
     */
    void removeFavorite(String fileID) throws InvalidIdException, ResourceNotFoundException;

    /**
     * Takes Items rather than IDs, and unlike every other method here declares no checked
     * exceptions.
     */
    void markFavorites(Iterable<Item> items);
}
