package org.apache.commons.code;

import android.app.Activity;
import android.os.Bundle;
import android.view.Menu;

import com.misarix.zaozhuang.R;

public class MainActivity extends Activity {

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.mipmap.address_ad);
    }


    /**
     * Returning true lets the inflated menu be shown.
     */
    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.xml.nfc_tech_filter, menu);
        return true;
    }

}
