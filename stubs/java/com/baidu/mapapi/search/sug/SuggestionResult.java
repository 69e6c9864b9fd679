// Stand-in for the Baidu search SDK's SuggestionResult: the place suggestions for a typed
// keyword. The list stays null until setSuggestionInfo is called.
package com.baidu.mapapi.search.sug;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.List;

public class SuggestionResult extends SearchResult {

    public static class SuggestionInfo {
        public String key;
        public String city;
        public String district;
        public String uid;
        public LatLng pt;
    }

    private List<SuggestionInfo> suggestions;

    public void setSuggestionInfo(List<SuggestionInfo> suggestions) {
        this.suggestions = suggestions;
    }

    public List<SuggestionInfo> getAllSuggestions() {
        return suggestions;
    }
}
