/*
 * Subclass of com.ixvotec.articles.ArticleDetailActivity that adds only an unused TAG field.
 */
package com.talvatix.sellinam;

public class ArticleDetailActivity extends com.ixvotec.articles.ArticleDetailActivity {
    @SuppressWarnings("unused")
    private final String TAG = ArticleDetailActivity.class.getSimpleName();
}
