/*
 * Hosts the React Native root component "amphibole" and sends activity results that carry the
 * picker's request code on to ImageChooseModule's static handler.
 */
package com.velvania.amphibole;

import android.content.Intent;

import com.facebook.react.ReactActivity;
import com.velvania.amphibole.module.ImageChooseModule;

public class MainActivity extends ReactActivity {

    @Override
    protected String getMainComponentName() {
        return "amphibole";
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The base call runs for every result, so React Native's own handling still happens for
        // the picker's request too.
        super.onActivityResult(requestCode, resultCode, data);
        // The picker's result goes back to the module that opened it.
        if (requestCode == ImageChooseModule.REQUEST_CODE_CHOOSE) {
            ImageChooseModule.onActivityResult(requestCode, resultCode, data);
        }
    }
}
