/*
 * Checks how the map search layer builds a suggestion query and turns raw JSON replies for
 * suggestions and share links into result objects that carry an error code. Every reply goes
 * through the reply helper. It assigns a collecting method reference to the handler's field a,
 * feeds the text in, and requires exactly one result before casting it to the caller's type. The
 * suggestion test first asserts the encoded query, then walks status codes and malformed text. The
 * share test covers two handlers, and each is given the share search type before any reply.
 */
package com.baidu.platform.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.core.SearchResult.ERRORNO;
import com.baidu.mapapi.search.share.ShareUrlResult;
import com.baidu.mapapi.search.sug.SuggestionResult;
import com.baidu.mapapi.search.sug.SuggestionSearchOption;
import com.baidu.platform.base.SearchType;
import com.baidu.platform.domain.b;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SdkReplyTest {

    /** Passes the reply to the handler and returns the one result it hands on. */
    private static <T extends SearchResult> T reply(com.baidu.platform.base.c handler, String json) {
        // Results are gathered in a list rather than one slot, so the size check can catch a
        // handler that hands on none or several.
        List<SearchResult> got = new ArrayList<>();
        handler.a = got::add;
        handler.a(json);
        // Exactly one result per reply is required: zero means the reply was swallowed, and two
        // would hide which one the caller reads.
        assertEquals(1, got.size());
        // The cast to T is erased at run time, so a wrong T surfaces only at the caller as a
        // ClassCastException.
        @SuppressWarnings("unchecked") T result = (T) got.get(0);
        return result;
    }

    @Test
    public void suggestionQueryAndReplies() {
        b service = new b("https://api.map.baidu.com/place/v2/suggestion");
        SuggestionSearchOption option = new SuggestionSearchOption().keyword("西单").city("北京")
                .location(new LatLng(39.9, 116.4)).citylimit(true);
        // The keyword and city appear as percent-encoded UTF-8 bytes, and the location as latitude
        // then longitude with the comma as %2C. The full parameter order is asserted, so
        // reordering the query breaks this.
        assertEquals(service.d() + "?q=%E8%A5%BF%E5%8D%95&region=%E5%8C%97%E4%BA%AC"
                        + "&location=39.9%2C116.4&city_limit=true&from=android_map_sdk&output=json",
                new com.baidu.platform.core.f.d(option).b(service));
        com.baidu.platform.core.f.d plain =
                new com.baidu.platform.core.f.d(new SuggestionSearchOption().keyword("a").city("b"));
        // Without a location the parameter map has no location entry, while an unset citylimit
        // still appears as the text false.
        assertNull(plain.a.get("location"));
        assertEquals("false", plain.a.get("city_limit"));

        com.baidu.platform.core.f.c handler = new com.baidu.platform.core.f.c();
        // Status 0 with one row is the success path; the row's name comes back as key and its
        // location as pt.
        SuggestionResult found = reply(handler, "{\"status\":0,\"result\":[{\"name\":\"西单\","
                + "\"city\":\"北京市\",\"district\":\"西城区\",\"uid\":\"u1\","
                + "\"location\":{\"lat\":39.91,\"lng\":116.37}}]}");
        assertEquals(ERRORNO.NO_ERROR, found.error);
        SuggestionResult.SuggestionInfo info = found.getAllSuggestions().get(0);
        assertEquals("西单|北京市|西城区|u1", info.key + "|" + info.city + "|" + info.district + "|" + info.uid);
        assertEquals(new LatLng(39.91, 116.37), info.pt);

        // An empty result array with status 0 counts as not found and leaves the suggestion list
        // null, not empty.
        SuggestionResult empty = reply(handler, "{\"status\":0,\"result\":[]}");
        assertEquals(ERRORNO.RESULT_NOT_FOUND, empty.error);
        assertNull(empty.getAllSuggestions());
        // Status 1 maps to a server error and 2 to an option error; other codes such as 5, and
        // text that is not JSON, fall to not found.
        assertEquals(ERRORNO.SEARCH_SERVER_INTERNAL_ERROR, reply(handler, "{\"status\":1}").error);
        assertEquals(ERRORNO.SEARCH_OPTION_ERROR, reply(handler, "{\"status\":2}").error);
        assertEquals(ERRORNO.RESULT_NOT_FOUND, reply(handler, "{\"status\":5}").error);
        assertEquals(ERRORNO.RESULT_NOT_FOUND, reply(handler, "<html>").error);
    }

    @Test
    public void shareUrlReplies() {
        com.baidu.platform.core.e.d shortUrl = new com.baidu.platform.core.e.d();
        // The type is set before replying because getType on the result must equal this type's
        // ordinal.
        shortUrl.a(SearchType.SHARE_URL_SEARCH);
        // This handler reads status_sdk and shorturl. Status 0 gives the link; any other status,
        // text that is not JSON, and null all give not found.
        ShareUrlResult made = reply(shortUrl, "{\"status_sdk\":0,\"shorturl\":\"http://j.map/x1\"}");
        assertEquals(ERRORNO.NO_ERROR, made.error);
        assertEquals("http://j.map/x1", made.getUrl());
        assertEquals(SearchType.SHARE_URL_SEARCH.ordinal(), made.getType());
        assertEquals(ERRORNO.RESULT_NOT_FOUND, reply(shortUrl, "{\"status_sdk\":3}").error);
        assertEquals(ERRORNO.RESULT_NOT_FOUND, reply(shortUrl, "oops").error);
        assertEquals(ERRORNO.RESULT_NOT_FOUND, reply(shortUrl, null).error);

        com.baidu.platform.core.e.f resolved = new com.baidu.platform.core.e.f();
        resolved.a(SearchType.SHARE_URL_SEARCH);
        // The second handler reads state and url instead, and only state success yields the URL.
        ShareUrlResult url = reply(resolved, "{\"state\":\"success\",\"url\":\"http://map/poi?uid=1\"}");
        assertEquals(ERRORNO.NO_ERROR, url.error);
        assertEquals("http://map/poi?uid=1", url.getUrl());
        assertEquals(SearchType.SHARE_URL_SEARCH.ordinal(), url.getType());
        // On fail the url field is dropped even though present, so getUrl is null.
        ShareUrlResult failed = reply(resolved, "{\"state\":\"fail\",\"url\":\"http://x\"}");
        assertEquals(ERRORNO.RESULT_NOT_FOUND, failed.error);
        assertNull(failed.getUrl());
        assertEquals(ERRORNO.RESULT_NOT_FOUND, reply(resolved, "oops").error);
        assertEquals(ERRORNO.RESULT_NOT_FOUND, reply(resolved, null).error);
    }
}
