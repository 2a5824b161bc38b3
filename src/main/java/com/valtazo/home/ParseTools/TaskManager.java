/*
 * Holds one process-wide static task counter, starting at zero.
 */
package com.valtazo.home.ParseTools;

public class TaskManager {
    public static int taskCounter;

}
