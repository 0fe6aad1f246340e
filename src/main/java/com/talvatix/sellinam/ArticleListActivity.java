/*
 * Subclass of com.ixvotec.articles.ArticleListActivity that adds only an unused TAG field.
 */
package com.talvatix.sellinam;

public class ArticleListActivity extends com.ixvotec.articles.ArticleListActivity {
    @SuppressWarnings("unused")
    private final String TAG = ArticleListActivity.class.getSimpleName();
}
