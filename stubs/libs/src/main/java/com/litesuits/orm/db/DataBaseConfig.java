// Stand-in for LiteOrm 1.9 (com.litesuits.orm), never published to a registry: where the database lives.
package com.litesuits.orm.db;

import android.content.Context;

public class DataBaseConfig {
    public final Context context;
    public final String dbName;
    /** Logs every SQL statement. */
    public boolean debugged;

    public DataBaseConfig(Context context, String dbName) {
        this.context = context;
        this.dbName = dbName;
    }
}
