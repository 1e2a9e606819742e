// Stands in for the Smaato SDK: internal.extensions.Extension, a named extension of a VAST answer with its settings.
package com.smaato.soma.internal.extensions;

import java.util.Map;

public interface Extension {
    String getName();

    Map<String, String> getConf();
}
