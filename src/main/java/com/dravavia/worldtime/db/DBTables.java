/*
 * Holds the table and column names used by the database code. world_city holds the city catalogue;
 * user_data lists chosen cities by world_city_id (a world_city _id) and sequence_no. _id comes
 * from BaseColumns.
 */
package com.dravavia.worldtime.db;

import android.provider.BaseColumns;

public class DBTables implements BaseColumns {

	public static final String WORLD_CITY_TABLE_NAME = "world_city";
	public static final String USER_DATA_TABLE_NAME = "user_data";
	private DBTables() {}

    public static class WorldCity{
        public static final String COUNTRY = "country";
        public static final String OFFSET = "gmt_offset";
        public static final String CITY = "city";
        public static final String DST_START = "dst_start";
        public static final String DST_END = "dst_end";

    }
    
    public static class UserData{
    	public static final String WORLD_CITY_ID = "world_city_id";
    	public static final String SEQUENCE_NO = "sequence_no";

    }

}
