/*
 * Generic host activity that shows a debug page chosen by its class. startWith stores the page
 * class in the intent as a Serializable extra. It adds FLAG_ACTIVITY_NEW_TASK so the activity can
 * be started from a context that is not an activity. onCreate reads the class back and hands it to
 * showContent from BaseActivity.
 */
package com.torsavex.awesome.wvcache.tools;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.torsavex.awesome.wvcache.tools.base.BaseActivity;
import com.torsavex.awesome.wvcache.tools.base.DebugContentPage;

public class CommonActivity extends BaseActivity {


    private static final String CLASSNAME = "className";

    public static void startWith(Context context, Class<? extends DebugContentPage> clazz) {
        Intent starter = new Intent(context, CommonActivity.class);
        starter.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        starter.putExtra(CLASSNAME, clazz);
        context.startActivity(starter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        // Without extras there is no page to show, so the activity closes at once.
        if (getIntent().getExtras() == null) {
            finish();
            return;
        }

        Class<? extends DebugContentPage> className = (Class<? extends DebugContentPage>) getIntent().getSerializableExtra(CLASSNAME);

        showContent(className);


    }
}
