/*
 * Contract for the advanced search screen: the presenter loads the wish and theme filter lists,
 * then runs a search filtered by the chosen values.
 */
package com.ia.cinepolisklic.presenters.search;

import com.ia.cinepolisklic.model.movie.SearchResponse;
import com.ia.cinepolisklic.model.movie.ThemesResponse;
import com.ia.cinepolisklic.model.movie.WishesResponse;

import java.util.List;

public interface SearchAdvancedContract {

    interface SearchListener{
        void wishes();
        void themes();
        /**
         * Takes the selected wish and theme values as strings; results arrive through
         * showSendSearch or showSearchError.
         */
        void searchAdvance(String wishes, String themes);
        void onDestroy();
    }

    interface View{
        void showProgressIndicator(boolean isShowProgress);
        void showSendWishes(List<WishesResponse.Wishe> listWishes);
        void showSendThemes(List<ThemesResponse.Theme> listThemes);
        void showSendSearch(List<SearchResponse.Contents> listContents);
        void showSearchError(String msg);
    }
}
