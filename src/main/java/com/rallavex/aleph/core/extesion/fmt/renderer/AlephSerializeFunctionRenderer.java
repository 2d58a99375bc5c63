/*
 * Renders a serializable function as its mapped column name. It extracts the lambda's metadata and
 * resolves the column through the base class, ignoring the format string and locale.
 */
package com.rallavex.aleph.core.extesion.fmt.renderer;

import com.rallavex.aleph.core.extesion.func.SerializableFunction;
import com.rallavex.aleph.core.extesion.lambda.LambdaMeta;

import java.util.Locale;

public class AlephSerializeFunctionRenderer extends AlephRenderer<SerializableFunction> {

    @Override
    public String toString(SerializableFunction o, String formatString, Locale locale) {
        return columnToString(LambdaMeta.extract(o));
    }

}
