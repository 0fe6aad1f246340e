/*
 * Adapts the library activity: hands it story text from the launching intent, stops and releases
 * the media player on back, and supplies an ad unit ID.
 */
package com.talvatix.sellinam

import android.os.Bundle
import com.talvatix.solvanlib.SolvanLibActivity

public class SolvanActivity : SolvanLibActivity(){

    override fun onCreate(savedInstanceState: Bundle?) {
        val str = intent.getStringExtra("STORY_CONTENT")

        if (str != null && str.length > 0) {
            sharedtext = stripHtmlInString(str)
        }

        // Called only after sharedtext is set, so the base setup can read it.
        super.onCreate(savedInstanceState)
    }

    override fun onBackPressed() {

        mPlayer.stop()
        mPlayer.reset()
        mPlayer.release()
        super.onBackPressed()
   }

    override fun getAdUnitId(): String {
        val AD_UNIT_ID = "ca-app-pub-0000000000000000/0000000000"
        return AD_UNIT_ID
    }

}
