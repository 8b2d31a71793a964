package com.evvenex.dating.Models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * The "find_alias" reply. The found users arrive under the key "id".
 */
public class SearchResultsResponse {

    @SerializedName("res")
    @Expose
    private Integer res;

    @SerializedName("id")
    @Expose
    private List<SearchResult> searchResults = null;

    /**
     * Never null: a reply without the list gives an empty one.
     */
    public List<SearchResult> getSearchResults() {
        if (searchResults == null)
            searchResults = new ArrayList<>();
        return searchResults;
    }
}
