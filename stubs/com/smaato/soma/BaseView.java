// Stands in for the Smaato SDK: BaseView, the view group an ad shows in and that downloads it.
package com.smaato.soma;

import android.content.Context;
import android.widget.FrameLayout;

public class BaseView extends FrameLayout implements AdDownloaderInterface {
    public BaseView(Context context) {
        super(context);
    }
}
