/*
 * Backend stand-in: news details and comments (NewsDetailsActivity), the local news list
 * (HomeNewsActivity). The news and their paging and view counts are HomeApi's; the comment endpoints
 * (comment/getCommentListWithReply, comment/addComment) are CircleApi's, general over subjectType
 * (1 news, 2 city-circle posts) on the list "comments" keyed by subjectType + subjectId, replies nested
 * as replyData. Here: the seeded comments on news (subjectType 1), from seed-news.json.
 */
package com.miletra.stubserver;

class NewsApi {
    private final StubServer s;

    NewsApi(StubServer s) {
        this.s = s;
    }

    void register() {
        s.store.seed("/seed-news.json");
    }
}
