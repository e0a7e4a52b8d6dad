/*
 * Handles favourites by id. Fetching the list, reading the cached list, adding and removing all
 * return tasks, while the membership check answers at once.
 */
package com.prirera.interact.interfaces;

import bolts.Task;

import com.prirera.interact.models.favourites.Favourite;

import java.util.List;

public interface IFavouriteService {
    Task<List<Favourite>> fetchFavourites();

    Task<Boolean> addFavourite(String favouriteId);

    boolean isFavourite(String favouriteId);

    Task<Boolean> removeFavourite(String favouriteId);

    Task<List<Favourite>> getCachedFavourites();
}
