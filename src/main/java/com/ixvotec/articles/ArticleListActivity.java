/*
 * Chooses between the product list and the article list from the content_type extra: the value
 * products selects the product title and layout, and any other value the article ones, after the
 * settings object checks for an old app version.
 */
package com.ixvotec.articles;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.talvatix.sellinam.R;
import com.ixvotec.settings.IxvotecSettings;

public class ArticleListActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        IxvotecSettings settings = new IxvotecSettings(ArticleListActivity.this);
        settings.checkAndAlertOldAppVersion();

        String contentType = getIntent().getStringExtra("content_type");
        if (contentType.equals("products")) {
            this.setTitle(getString(R.string.settings_screen_products));
            setContentView(R.layout.activity_product_list);
        } else {
            this.setTitle(getString(R.string.settings_screen_articles));
            setContentView(R.layout.activity_article_list);
        }
    }
}
