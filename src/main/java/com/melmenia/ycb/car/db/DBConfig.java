/*
 * Holds the car database file name, schema version and local directory name.
 */
package com.melmenia.ycb.car.db;

public interface DBConfig {
    String DB_NAME = "ycb_car.db";
    int DB_VERSION = 1;
    String LOCAL_DIR = "ycb_car";
}
