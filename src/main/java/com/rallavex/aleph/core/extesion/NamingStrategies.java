/*
 * Converts a Java field name to a column name.
 */
package com.rallavex.aleph.core.extesion;

/**
 * Turns a model's field name into its column name.
 */
public enum NamingStrategies {
    /**
     * nickName becomes nick_name.
     */
    SNAKE_CASE {
        @Override
        public String translate(String fieldName) {
            // The extra capacity leaves room for a few underscores.
            final StringBuilder column = new StringBuilder(fieldName.length() + 4);
            for (char c : fieldName.toCharArray()) {
                if (Character.isUpperCase(c)) {
                    // A leading capital gets no underscore, so Name becomes name; each capital in
                    // a run gets its own, so userID becomes user_i_d.
                    if (column.length() > 0) {
                        column.append('_');
                    }
                    column.append(Character.toLowerCase(c));
                } else {
                    column.append(c);
                }
            }
            return column.toString();
        }
    };

    public abstract String translate(String fieldName);
}
